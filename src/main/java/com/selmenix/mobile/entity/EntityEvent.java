/*
 * Marker interface with no methods, held as an array by each entity provider.
 */
package com.selmenix.mobile.entity;

public interface EntityEvent {

}

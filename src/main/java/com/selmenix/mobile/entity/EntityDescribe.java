/*
 * Marker interface that declares no methods and is not referenced here.
 */
package com.selmenix.mobile.entity;

public interface EntityDescribe {
}

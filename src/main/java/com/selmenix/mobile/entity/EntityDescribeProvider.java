/*
 * Marker interface with no methods; the engine passes it to loaders unchanged.
 */
package com.selmenix.mobile.entity;

public interface EntityDescribeProvider {

}

/*
 * Marker interface with no members that types every describe object.
 */
package com.selmenix.mobile.serialization;

public abstract interface SerializationDescribe
{
}

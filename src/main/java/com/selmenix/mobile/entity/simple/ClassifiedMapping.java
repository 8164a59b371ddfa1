/*
 * Adds a kind column and paired kind names and classes to an entity mapping, for picking each
 * row's class.
 */
package com.selmenix.mobile.entity.simple;

import com.selmenix.mobile.entity.EntityMapping;

public interface ClassifiedMapping extends EntityMapping {
	String getKindMappingName(Class entityType);
	Class getKindType(Class entityType, String kindName);
	String[] getKindsName(Class entityType);
	Class[] getKindsType(Class entityType);
}

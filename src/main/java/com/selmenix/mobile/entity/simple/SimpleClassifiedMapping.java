/*
 * Holds a plain table mapping plus a kind column name and two parallel arrays, where kindsName[i]
 * selects class kindsType[i]. getKindType scans the names in order and returns the class at the
 * first equal name, or null when none matches. None of the methods uses its entityType argument.
 */
package com.selmenix.mobile.entity.simple;

public class SimpleClassifiedMapping extends SimpleEntityMapping implements ClassifiedMapping {
	private String kindMappingName;
	private String[] kindsName;
	private Class[] kindsType;
	public SimpleClassifiedMapping(String tableName, String[] uniqueKeyNames, 
			String[] propertyNames, String[] mappingNames, 
			String kindMappingName, String[] kindsName, Class[] kindsType) {
		super(tableName, uniqueKeyNames, propertyNames, mappingNames);
		this.kindMappingName = kindMappingName;
		this.kindsName = kindsName;
		this.kindsType = kindsType;
	}
	@Override
	public Class getKindType(Class entityType, String kindName) {
		// Example: names {"A","B"} with classes {X,Y}: "B" matches at index 1 and gives Y, while a
		// null kindName matches nothing and gives null.
		for (int i = 0; i < kindsName.length; i++) {
			if (kindsName[i].equals(kindName)) {
				return kindsType[i];
			}
		}
		return null;
	}
	@Override
	public String[] getKindsName(Class entityType) {
		return this.kindsName;
	}
	@Override
	public Class[] getKindsType(Class entityType) {
		return this.kindsType;
	}
	@Override
	public String getKindMappingName(Class entityType) {
		return this.kindMappingName;
	}

}

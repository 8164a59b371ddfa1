/*
 * Maps one entity type to a table through parallel arrays, where propertyNames[i] is stored in
 * column mappingNames[i]. Lookups in either direction use getPropIndex to find the first equal
 * entry and return null when nothing matches. Property types are always reported as String, and no
 * method uses its entityType argument.
 */
package com.selmenix.mobile.entity.simple;

import com.selmenix.mobile.entity.EntityMapping;

public class SimpleEntityMapping implements EntityMapping {
    protected String tableName;//表名
    protected String[] uniqueKeyNames;//实体类主键映射对象列表
    protected String[] propertyNames;//属性名
    protected String[] mappingNames;//映射字段
    
    public SimpleEntityMapping() {
    }
    public SimpleEntityMapping(String tableName, String[] uniqueKeyNames, String[] propertyNames, String[] mappingNames){
        this.tableName = tableName;
        this.uniqueKeyNames = uniqueKeyNames;
        this.propertyNames = propertyNames;
        this.mappingNames = mappingNames;
    }
    
	@Override
	public String getTableName(Class entityType) {
		return tableName;
	}

	@Override
	public String[] getUniqueKeys(Class entityType) {
		return uniqueKeyNames;
	}
	protected int getPropIndex(String[] source, String value){
		for (int i = 0; i < source.length; i++) {
			if(source[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}
	@Override
	public String getPropertyName(Class entityType, String mappingName) {
		// Example: properties {"id","name"} with columns {"ID","NAME"}: "NAME" is found at index
		// 1, giving "name".
		int index = getPropIndex(mappingNames, mappingName);
		return (index!=-1) ? propertyNames[index] : null;
	}

	@Override
	public String getMappingName(Class entityType, String propertyName) {
		int index = getPropIndex(propertyNames, propertyName);
		return (index!=-1) ? mappingNames[index] : null;
	}

	@Override
	public Class getPropertyType(Class entityType, String propertyName) {
		// Every property is reported as String, which is the type the loader passes to convertTo
		// and compares against when picking update fields.
		return String.class;
	}
	@Override
	public String[] getMappingNames(Class entityType) {
		return mappingNames;
	}
	@Override
	public String[] getPropertyNames(Class entityType) {
		return propertyNames;
	}

}

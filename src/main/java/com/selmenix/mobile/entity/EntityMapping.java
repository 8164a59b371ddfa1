/*
 * Per-class lookups of a table name, unique keys, property and mapping names, translation between
 * the two name forms, and property types.
 */
package com.selmenix.mobile.entity;

public interface EntityMapping {
    
    public String getTableName(Class entityType);
    
    public String[] getUniqueKeys(Class entityType);
    
    public String[] getPropertyNames(Class entityType);
    
    public String[] getMappingNames(Class entityType);
    
    public String getPropertyName(Class entityType, String mappingName);

    public String getMappingName(Class entityType, String propertyName);
    
    public Class getPropertyType(Class entityType, String propertyName);

}

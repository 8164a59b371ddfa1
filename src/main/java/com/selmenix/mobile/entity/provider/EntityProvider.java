/*
 * Bundles a loader, a mapping and events under an entity type name; EntityProviderManager stores
 * these bundles and resolves them for classes.
 */
package com.selmenix.mobile.entity.provider;

import com.selmenix.mobile.entity.EntityEvent;
import com.selmenix.mobile.entity.EntityLoader;
import com.selmenix.mobile.entity.EntityMapping;

public class EntityProvider {
    
    private String entityTypeName;
    /**
     * Not set by the constructor, so it stays null until setEntityType is called.
     */
    private Class entityType;
    private EntityLoader loader;
    private EntityMapping mapping;
    /**
     * The array is stored as given, not copied, so later changes to it by the caller show through
     * getEvents.
     */
    private EntityEvent[] events;
    
    
    /**
     * The type name is the key EntityProviderManager files this provider under.
     */
    public EntityProvider(String entityTypeName, EntityLoader loader, EntityMapping mapping, EntityEvent[] events) {
        this.entityTypeName = entityTypeName;
        this.loader = loader;
        this.mapping = mapping;
        this.events = events;
    }

    public String getEntityTypeName() {
        return entityTypeName;
    }
    
    public void setEntityTypeName(String entityTypeName) {
        this.entityTypeName = entityTypeName;
    }
    
    public Class getEntityType() {
        return entityType;
    }
    
    public void setEntityType(Class entityType) {
        this.entityType = entityType;
    }
    
    public EntityLoader getLoader() {
        return loader;
    }
    
    public void setLoader(EntityLoader loader) {
        this.loader = loader;
    }
    
    public EntityMapping getMapping() {
        return mapping;
    }
    
    public void setMapping(EntityMapping mapping) {
        this.mapping = mapping;
    }
    
    public EntityEvent[] getEvents() {
        return events;
    }
    
    public void setEvents(EntityEvent[] events) {
        this.events = events;
    }

}

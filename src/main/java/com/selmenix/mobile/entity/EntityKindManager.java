/*
 * Process-wide registry that maps an entity class plus a kind string to another class. It keeps
 * one EntityKind bucket per entity class, each holding its own kind-to-class map, so each kind
 * string is looked up within its entity class.
 */
package com.selmenix.mobile.entity;

import java.util.HashMap;
import java.util.Map;

public class EntityKindManager {

    private static EntityKindManager _instance = null;

    private Map<Class, EntityKind> kindMap = new HashMap<Class, EntityKind>();

    public static synchronized EntityKindManager getInstance() {
        if (_instance == null)
            _instance = new EntityKindManager();
        return _instance;
    }

    /**
     * Creates the bucket on the first registration for an entity class. Registering an existing
     * kind again replaces its class.
     */
    public void registerKindType(Class entityType, String kind, Class type) {
        EntityKind ek = kindMap.get(entityType);
        if (ek == null) {
            ek = new EntityKind(entityType);
            kindMap.put(entityType, ek);
        }
        ek.addKindType(kind, type);
    }

    /**
     * Gives null both when the entity class has no bucket and when the kind is unknown within it.
     */
    public Class getKindType(Class entityType, String kind) {
        EntityKind ek = kindMap.get(entityType);
        return ek != null ? ek.getKindType(kind) : null;
    }
    
    /**
     * True once any kind has been registered for the class.
     */
    public boolean isExistKind(Class entityType) {
        return kindMap.containsKey(entityType);
    }

    private static class EntityKind {

        private Class entityType;
        private Map<String, Class> kindMap = new HashMap<String, Class>();

        public EntityKind(Class entityType) {
            this.entityType = entityType;
        }

        public void addKindType(String flag, Class type) {
            kindMap.put(flag, type);
        }

        public Class getKindType(String flag) {
            return kindMap.get(flag);
        }
        
        public String[] getKinds() {
            return kindMap.keySet().toArray(new String[]{});
        }

    }

}

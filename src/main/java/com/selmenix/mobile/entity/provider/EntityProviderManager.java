/*
 * Process-wide registry of entity providers keyed by fully qualified class name. A class resolves
 * to a provider by its own name first, then through its interfaces and superclasses, with a
 * provider registered under the name of Object as the final fallback for classes. getLoader,
 * getMapping and getEvents all run this resolution and read one part of the provider found, so the
 * engine only needs a provider registered for a supertype.
 */
package com.selmenix.mobile.entity.provider;

import com.selmenix.mobile.entity.EntityEvent;
import com.selmenix.mobile.entity.EntityLoader;
import com.selmenix.mobile.entity.EntityMapping;

import java.util.HashMap;

public class EntityProviderManager {
    
    private static EntityProviderManager _instance = null;

    /**
     * Keys are class names as Class.getName() gives them, so registrations must use fully
     * qualified names.
     */
    private HashMap<String,EntityProvider> providerCache = new HashMap<String, EntityProvider>();
    
    public static synchronized EntityProviderManager getInstance() {
        if (_instance == null)
            _instance = new EntityProviderManager();
        return _instance;
    }
    
    public void registerEntity(String entityTypeName, String loaderTypeName, String mappingTypeName, String[] eventTypeName) {
        
    }
    
    public void registerEntity(String entityTypeName, EntityLoader loader, EntityMapping mapping, EntityEvent[] events) {
        addEntityProvider(entityTypeName, new EntityProvider(entityTypeName, loader, mapping, events));
    }
    
    public void addEntityProvider(String entityTypeName, EntityProvider ep) {
        // A later registration under the same name replaces the earlier provider.
        providerCache.put(entityTypeName, ep);
    }
    
    public EntityProvider getEntityProvider(String entityTypeName) {
        return providerCache.get(entityTypeName);
    }
    
    // Looks up by name, then through the interfaces, then the superclass chain, falling back to Object.
    private EntityProvider getEntityProvider(Class entityType) {
        EntityProvider ep = getEntityProvider(entityType.getName());
        if (ep == null) {
            Class[] ifs = entityType.getInterfaces();
            // A class's interfaces are tried first; its superclasses when none of them matches.
            if (ifs.length != 0) {
                for (int i=0;i<ifs.length;i++) {
                    // An interface takes no Object fallback, so an unmatched interface leaves the
                    // search to the superclasses.
                    ep = getEntityProvider(ifs[i]);
                    if (ep != null)
                        break;
                }
            }
            if (ep == null) {
                Class supcls = entityType.getSuperclass();
                while (supcls != null) {
                    // Each superclass is resolved recursively, so its interfaces are tried as well
                    // as its name.
                    ep = getEntityProvider(supcls);
                    if (ep != null)
                        break;

                    supcls = supcls.getSuperclass();
                }
                if (supcls == null && !entityType.isInterface())
                    ep = getEntityProvider(Object.class.getName());
            }
        }
        return ep;
    }
    
    public EntityLoader getLoader(Class entityType) {
    	// When no provider resolves, getEntityProvider returns null and this dereference throws
    	// NullPointerException; the same holds for getMapping and getEvents.
    	return getEntityProvider(entityType).getLoader();
    }
    
    public EntityMapping getMapping(Class entityType) {
    	return getEntityProvider(entityType).getMapping();
    }
    
    public EntityEvent[] getEvents(Class entityType) {
    	return getEntityProvider(entityType).getEvents();
    }

}

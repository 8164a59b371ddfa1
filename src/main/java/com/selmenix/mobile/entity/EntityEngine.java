/*
 * Entry point for database and entity operations over one database file. It opens a single
 * DBConnection lazily and reuses it, so calls made between beginTransaction and commit or rollback
 * share one transaction. Entity operations are not done here: each picks the loader registered for
 * the entity's class through EntityProviderManager and passes this engine in, so the loader runs
 * its SQL on the same cached connection.
 */
package com.selmenix.mobile.entity;

import com.selmenix.mobile.database.DBConnection;
import com.selmenix.mobile.database.DBUtils;
import com.selmenix.mobile.database.ResultSet;
import com.selmenix.mobile.entity.provider.EntityProviderManager;

import java.util.List;

public class EntityEngine {
    
    private DBConnection connection;
    /**
     * Path handed to DBUtils.getConnection when the first connection is opened.
     */
    private String connectionName;//dbfilepath
    
    
    /**
     * Leaves the path null, so setConnection must supply a connection before any call that needs
     * the database.
     */
    public EntityEngine() {
        
    }
    
    public EntityEngine(String connectionName) {
        this.connectionName = connectionName;
    }
    
    /**
     * Opens the connection on first use and caches it; every later call reuses the same one.
     */
    public DBConnection getConnection() throws Exception {
        if (connection == null)
            connection = DBUtils.getConnection(connectionName);
        return connection;
    }
    
    public void setConnection(DBConnection connection) {
        this.connection = connection;
    }
    
    public void beginTransaction() throws Exception {
        getConnection().beginTransaction();
    }

    public void commit() throws Exception {
        getConnection().commit();
    }

    public void rollback() throws Exception {
        getConnection().rollbak();
    }

    /**
     * Closes the cached connection but keeps the reference, so later calls get the same closed
     * connection.
     */
    public void close() throws Exception {
        getConnection().close();
    }

    public ResultSet executeQuery(String sql, Object[] params) throws Exception {
        return getConnection().executeQuery(sql,params);
    }
    public boolean executeUpdate(String sql, Object[] params) throws Exception {
        return getConnection().executeUpdate(sql, params);
    }
    
    public List<Entity> loadEntities(Class entityType, String filter, Object[] params, EntityDescribeProvider provider) throws Exception {
        // Loader selection here uses the requested type, while the methods that take an entity use
        // its runtime class.
        return getLoader(entityType).loadEntities(this, entityType, filter, params, provider);
    }

    public Entity loadEntity(Entity entity, EntityDescribeProvider provider) throws Exception {
        return getLoader(entity.getClass()).loadEntity(this, entity, provider);
    }
    
    public void createEntity(Entity entity, EntityDescribeProvider provider) throws Exception {
        getLoader(entity.getClass()).createEntity(this, entity, provider);
    }
    
    public void updateEntity(Entity entity, EntityDescribeProvider provider) throws Exception {
        getLoader(entity.getClass()).updateEntity(this, entity, provider);
    }

    public void deleteEntity(Entity entity, EntityDescribeProvider provider) throws Exception {
        getLoader(entity.getClass()).deleteEntity(this, entity, provider);
    }
    
    /**
     * Resolution falls back through interfaces and superclasses in EntityProviderManager.
     */
    protected EntityLoader getLoader(Class entityType) {
        return EntityProviderManager.getInstance().getLoader(entityType);
    }
    
}

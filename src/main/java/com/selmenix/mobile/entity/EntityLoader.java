/*
 * Strategy that performs loading, creation, update and deletion for one family of entity classes.
 * The engine passes itself in, so implementations can run SQL through its shared connection and
 * transaction.
 */
package com.selmenix.mobile.entity;

import java.util.List;

public interface EntityLoader {
	
	/**
	 * The filter SQL and its parameters select which rows become entities of the given type.
	 */
	public List<Entity> loadEntities(EntityEngine engine, Class entityType, String filterSql, Object[] params, EntityDescribeProvider provider) throws Exception;

	public Entity loadEntity(EntityEngine engine, Entity entity, EntityDescribeProvider provider) throws Exception;

	public void createEntity(EntityEngine engine, Entity entity, EntityDescribeProvider provider) throws Exception;

	public void updateEntity(EntityEngine engine, Entity entity, EntityDescribeProvider provider) throws Exception;

	public void deleteEntity(EntityEngine engine, Entity entity, EntityDescribeProvider provider) throws Exception;

}

/*
 * Serializable type for objects the entity engine loads and stores, with a clone(Entity) hook.
 */
package com.selmenix.mobile.entity;

import java.io.Serializable;

public interface Entity extends Serializable {
    
	public void clone(Entity entity);

}

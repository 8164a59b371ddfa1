/*
 * Implements load, create, update and delete for mapped entities. It builds SQL text from the
 * table, key and column names that EntityProviderManager supplies for the entity's class, and
 * passes it with positional parameters to the EntityEngine. Separate methods build column lists
 * and parameter lists in the same order: for inserts, key columns first and then the other mapped
 * properties; for updates, set values first and then key values. Reads copy each result column
 * into the property mapped to it, and writes read property values through PropertyFieldUtils.
 * Protected hooks such as createUniqueKeyValue, convertTo and the create-variable SQL let
 * subclasses change parts of each statement.
 */
package com.selmenix.mobile.entity.simple;

import com.selmenix.mobile.database.ResultSet;
import com.selmenix.mobile.entity.Entity;
import com.selmenix.mobile.entity.EntityDescribeProvider;
import com.selmenix.mobile.entity.EntityEngine;
import com.selmenix.mobile.entity.EntityLoader;
import com.selmenix.mobile.entity.EntityMapping;
import com.selmenix.mobile.entity.provider.EntityProviderManager;
import com.selmenix.mobile.utils.PropertyFieldDescriptor;
import com.selmenix.mobile.utils.PropertyFieldUtils;

import java.util.ArrayList;
import java.util.List;

public class SimpleEntityLoader implements EntityLoader {
	/**
	 * Creates one instance per row through the type's no-argument constructor and sets each
	 * property whose column is mapped and whose value is non-null; other fields keep what the
	 * constructor gave them. A null result set yields an empty list.
	 */
	@Override
	public List<Entity> loadEntities(EntityEngine engine, Class entityType, 
								String filterSql, Object[] filterParams,
								EntityDescribeProvider describeProvider) throws Exception{
        String sql = getLoadSql(entityType, "*", filterSql);//获得查询语句
        // With no entity given, getLoadParameter returns filterParams unchanged, null included.
        Object[] param = getLoadParameter(null, filterParams);//获得查询参数
        ArrayList<Entity> list = new ArrayList<Entity>();
        //查询数据
        ResultSet rs = engine.executeQuery(sql, param);
        if (rs != null) {
            while (rs.next()) {
                Entity entity = (Entity)entityType.newInstance();
                for (int i = 0; i < rs.getMetaData().getColumnCount(); ++i) {
                    String columnName = rs.getMetaData().getColumenName(i);
                    String propName = getPropertyName(entity.getClass(), columnName);
                    Object propValue = rs.getObject(i);
                    if (propName != null && propValue != null) {
                        PropertyFieldUtils.setProperty(entity, propName, propValue);
                    }
                }
                list.add(entity);
            }
        }
        return list;
	}
	
	/**
	 * Filters by the entity's key columns and returns the first row found, or null when no row
	 * matches.
	 */
	@Override
	public Entity loadEntity(EntityEngine engine, Entity entity, EntityDescribeProvider describeProvider) throws Exception {
		List<Entity> entities = this.loadEntities(engine, entity.getClass(), this.getLoadFilterSql(entity), 
				this.getLoadFilterParameter(entity), describeProvider);
		return (entities != null && entities.size() != 0) ? entities.get(0) : null;				
	}
	
	/**
	 * Example: table USERS with filter "ID=? " gives " select * from USERS where ID=? "; a null or
	 * blank filter drops the where clause.
	 */
	protected String getLoadSql(Class entityType, String fieldSql, String filterSql) {
        //使用动态Sql
        StringBuilder sb = new StringBuilder();
        sb.append(" select ");
        //查询的字段名称
        sb.append(fieldSql);
        sb.append(" from ");
        sb.append(this.getTableName(entityType));
        if (filterSql != null && filterSql.trim().length() > 0) {
            sb.append(" where ");
            sb.append(filterSql);
        }
        return sb.toString();
    }

	/**
	 * When filterParams is null and an entity is given, the parameters become the entity's
	 * non-null String values that have a non-empty mapping, in field order; any given filterParams
	 * are returned as they are.
	 */
	protected Object[] getLoadParameter(Entity entity, Object[] filterParams) {
        if(filterParams == null) {
            if(entity != null){
            	filterParams = getUpdateValueSql(entity, null);
            }
            else{
            	filterParams = null;
            }
        }
        return filterParams;
    }

    /**
     * Example: keys {"ID","CODE"} give "ID=? and CODE=? "; no keys give an empty string.
     */
    protected String getLoadFilterSql(Entity entity) {
        //使用动态sql
        StringBuilder sb = new StringBuilder();
        String[] uniqueKeys = getUniqueKeys(entity.getClass());
        for (int i = 0; uniqueKeys != null && i < uniqueKeys.length; i++) {
            sb.append(uniqueKeys[i]);
            sb.append("=");
            sb.append("? ");
            if (i < uniqueKeys.length - 1) {
                sb.append("and ");
            }
        }
        return sb.toString();
    }
    /**
     * Reads the property mapped to each key column, in key order, to match the placeholders from
     * getLoadFilterSql. Null values are not added, and a failed read is printed and skipped.
     */
    protected Object[] getLoadFilterParameter(Entity entity) {
    	//获得参数，条件为主键所作的查询
    	ArrayList<Object> list = new ArrayList<Object>();
        //主键、字符串
        String[] uniqueKeys = getUniqueKeys(entity.getClass());
        for (int i = 0; uniqueKeys != null && i < uniqueKeys.length; i++) {
            String propertyName = getPropertyName(entity.getClass(), uniqueKeys[i]);
            Object propertyValue;
			try {
				propertyValue = PropertyFieldUtils.getProperty(entity, propertyName);
				if (propertyValue != null) {
	                list.add(propertyValue);
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return list.toArray();
    }
    
    /**
     * The statement is wrapped as "declare ... begin ... insert ...; end;" only when the hooks
     * return text; begin and end depend on the init SQL alone, so a declare part can appear
     * without them.
     */
    @Override
	public void createEntity(EntityEngine engine, Entity entity, EntityDescribeProvider describeProvider) throws Exception {
		StringBuilder sb = new StringBuilder();
		//声明变量
		String declareVariableSql = this.getCreateDeclareVariableSql(entity);
		if(declareVariableSql != null && declareVariableSql.trim().length() > 0) {
			sb.append("declare ");
			sb.append(declareVariableSql);
		}
		//初始化变量
		String initVariableSql = this.getCreateInitVariableSql(entity);
		if(initVariableSql != null && initVariableSql.trim().length() > 0) {
			sb.append(" begin ");
			sb.append(initVariableSql);
		}
		sb.append(" insert into ");
		sb.append(getTableName(entity.getClass()));
		sb.append("(");
		sb.append(this.getCreateFieldSql(entity));
		sb.append(") ");
		String valueSql = this.getCreateValueSql(entity);
		// A value part that starts with select, as an override might return, makes an insert ...
		// select; the default "?,?" list is wrapped in values(...).
		if(valueSql.trim().toLowerCase().startsWith("select")) {
			sb.append(valueSql);
		} else {
			sb.append("values");
			sb.append("(");
			sb.append(valueSql);
			sb.append(")");
		}
		if(initVariableSql != null && initVariableSql.trim().length() > 0) {
			sb.append("; ");
			sb.append("end");
			sb.append("; ");
		}
		Object[] param = this.getCreateParameter(entity);
		engine.executeUpdate(sb.toString(), param);
	 }
	/* 
	 *   该方法可以实现，需要时，重写接口
	 */
	protected String getCreateDeclareVariableSql(Entity entity) {
		//取得声明变量的Sql语句
		return null;
	}
	/* 
	 *  该方法可以实现，需要时，重写接口
	 */
	protected String getCreateInitVariableSql(Entity entity) {
		//返回变量的初始化Sql语句
		return null;
	}
	/**
	 * Lists key columns first, then each property column that has a mapping and is not a key;
	 * getCreateValueSql and getCreateParameter walk the same order. Example: key "ID" with
	 * properties id->ID and name->NAME gives "ID,NAME".
	 */
	protected String getCreateFieldSql(Entity entity) {
		//获取添加列
    	String[] propertyNames = getMapping(entity.getClass()).getPropertyNames(entity.getClass());
    	StringBuilder sb = new StringBuilder();
        String[] uniqueKeys = getUniqueKeys(entity.getClass());
        for(int i=0;uniqueKeys != null && i<uniqueKeys.length;i++){
        	sb.append(uniqueKeys[i]);
        	sb.append(",");
        }
        for(int i=0;i<propertyNames.length;i++){
	    	String mappingName = getMappingName(entity.getClass(),propertyNames[i]);
	    	if(mappingName==null || (mappingName!=null&&isUniqueKey(entity.getClass(),mappingName))){
	    		continue;
	    	}
	    	else
	    	{
	    	   sb.append(mappingName);
	    	   sb.append(",");
	    	}
    	}
    	//去除最后的","
    	if(sb.length()>0)
    	sb.setLength(sb.length()-1);
    	return sb.toString();
	}
	
	/**
	 * Emits one "?" per column under the same skip rule as getCreateFieldSql, so the counts line
	 * up; the example there gives "?,?".
	 */
	protected String getCreateValueSql(Entity entity) {
    	String[] propertyNames = getMapping(entity.getClass()).getPropertyNames(entity.getClass());
    	StringBuilder sb = new StringBuilder();
    	String[] uniqueKeys = getUniqueKeys(entity.getClass());
        for(int i=0;uniqueKeys != null && i<uniqueKeys.length;i++){
        		sb.append("?");
        		sb.append(",");
        }
    	for(int i=0;i<propertyNames.length;i++){
    		//属性是否为映射主键，属性---》列---》主键？
	    	String mappingName = getMappingName(entity.getClass(),propertyNames[i]);
	    	if(mappingName==null || (mappingName!=null&&isUniqueKey(entity.getClass(),mappingName))){
	    		continue;
	    	}
	    	else{
	    		sb.append("?");
	    		sb.append(",");
	    	}
    	}
    	if(sb.length()>0)
    	sb.setLength(sb.length()-1);
    	return sb.toString();
	}
    /**
     * For each key, uses the property's current value as text, or createUniqueKeyValue when that
     * property is null; then adds each non-key mapped property read by reflection. Every value
     * passes through convertTo with the mapping's property type.
     */
    protected Object[] getCreateParameter(Entity entity) {
    	ArrayList<Object> param = new ArrayList<Object>();
    	String[] uniqueKeys = getUniqueKeys(entity.getClass());
        for(int i=0;uniqueKeys != null && i<uniqueKeys.length;i++) {
        	String unique = null;
        	String propertyName = getPropertyName(entity.getClass(),uniqueKeys[i]);
        	
        	//先得到需要映射的属性
        	String []values = getUpdateValueSql(entity, propertyName);
        	if(values!=null&&values.length>0){
        		unique = values[0];
        	}
        	//属性没有保存，则进行主键序列化
        	if(unique == null) {
        		unique = this.createUniqueKeyValue(entity.getClass(),uniqueKeys[i]);
        	}
        	//进行属性主键的判断
    		Class propType = getPropertyType(entity.getClass(), propertyName);
            Object value = convertTo(unique, propType);
            param.add(value);
    	}
    	String[] propertyNames = getMapping(entity.getClass()).getPropertyNames(entity.getClass());
    	for(int i=0;i<propertyNames.length;i++){
    		String propertyName = propertyNames[i];
	    	String mappingName = getMappingName(entity.getClass(),propertyNames[i]);
	    	if((mappingName==null)||(mappingName!=null&&isUniqueKey(entity.getClass(),mappingName)))
	    		continue;
	    	else{
		    	Object value = getPropertyValue(entity,propertyName);
                Class propType = getPropertyType(entity.getClass(), propertyNames[i]);
                param.add(convertTo(value, propType));
	    	}
    	}

    	return param.toArray();
    }
    //默认获取变量值，反射机制
    protected Object getPropertyValue(Object entity,String propertyName){
		// Any reflection failure becomes null, so an unreadable property is bound as null.
		try {
			return PropertyFieldUtils.getProperty(entity, propertyName);
		} catch(Exception e){
			return null;
		}
    }
    /**
     * Column names are compared with equals, so case and spelling must match the key list exactly.
     */
    protected boolean isUniqueKey(Class entityType, String mappingName) {
    	String[] uniqueKeys = this.getUniqueKeys(entityType);
    	if(uniqueKeys!=null){
    		for(int i=0;i<uniqueKeys.length;i++) {
    			String key = uniqueKeys[i];
    	    	if(key.equals(mappingName)){
    	    		return true;
    	    	}
        	}
    	}
    	return false;
    }
    
    /**
     * Supplies the key text when a key property is null at insert; subclasses override it to
     * generate values per column.
     */
    protected String createUniqueKeyValue(Class entityType, String mappingName) {
    	return "";
    }


    /**
     * Example: String fields NAME and CODE with key ID give "update T set NAME=?,CODE=? where ID=?
     * " and parameters name, code, id, with set values before key values.
     */
    @Override
	public void updateEntity(EntityEngine engine, Entity entity, EntityDescribeProvider describeProvider) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("update ");
		sb.append(getTableName(entity.getClass()));
		sb.append(" set ");
		
		String[] fields = this.getUpdateFieldSql(entity);
		String[] values = this.getUpdateValueSql(entity, null);
		ArrayList<Object> params = new ArrayList<Object>();
        // Both arrays come from the same field filter, so fields[i] and values[i] belong to the
        // same property.
        for (int i = 0; i <  Math.min(fields.length, values.length); i++) {
            sb.append(fields[i]);
            sb.append("=");
            sb.append("?");
            params.add(values[i]);
            if((i>=0) && i < Math.min(fields.length, values.length) - 1){
            	sb.append(",");
            }
        }
		sb.append(" where ");
		sb.append(this.getUpdateFilterSql(entity));
		
		//更新值在前，条件参数在后
		Object[] filterParams = this.getUpdateParameter(entity);
		for (int i = 0; filterParams != null && i < filterParams.length; i++) {
			params.add(filterParams[i]);
		}
        engine.executeUpdate(sb.toString(), params.toArray());
	}
	/**
	 * Keeps fields whose value is non-null, whose type is String and whose mapping is non-empty,
	 * in the order PropertyFieldUtils reports them.
	 */
	protected String[] getUpdateFieldSql(Entity entity) {
		PropertyFieldUtils util = new PropertyFieldUtils(entity);
		PropertyFieldDescriptor[] fields = util.getFieldDescriptor();
		ArrayList<String> fieldNames = new ArrayList<String>();
        for (int i = 0; i < fields.length; i++) {
            //只修改有值的字段(过滤掉直接赋值的字段、没有映射的属性)
            if (fields[i].get(entity) != null  && fields[i].getPropertyType().equals(String.class)) {
            	String mappingName = getMappingName(entity.getClass(), fields[i].getPropertyName());
            	if((mappingName!=null) && (!("").equals(mappingName))){
            		fieldNames.add(mappingName);
            	}
            } 
        }

        return fieldNames.toArray(new String[0]);
	}
	protected String[] getUpdateValueSql(Entity entity, String propertyName) {
		PropertyFieldUtils util = new PropertyFieldUtils(entity);
		PropertyFieldDescriptor[] fields = util.getFieldDescriptor();
		//计算参数，只添加有值的字段
        ArrayList<String> fieldValues = new ArrayList<String>();
        for (int i = 0; i < fields.length; i++) {
        	//有值，切值为所需参数，返回要修改的值
        	if(propertyName!=null) {
        		if (fields[i].get(entity) != null && fields[i].getPropertyName().equals(propertyName)) {
                	fieldValues.add(fields[i].get(entity).toString());
                }
        	}
        	else {
        		//只修改有值的字段
                if (fields[i].get(entity) != null  && fields[i].getPropertyType().equals(String.class)) {
                	String mappingName = getMappingName(entity.getClass(), fields[i].getPropertyName());
                	if((mappingName!=null) && (!("").equals(mappingName))){
                		fieldValues.add((String)fields[i].get(entity));
                	}
                } 
        	}
        }
        return fieldValues.toArray(new String[0]);
	}
    protected String getUpdateFilterSql(Entity entity) {
        return this.getLoadFilterSql(entity);
    }
    protected Object[] getUpdateParameter(Entity entity) {
        return this.getLoadFilterParameter(entity);
    }

    @Override
	public void deleteEntity(EntityEngine engine, Entity entity, EntityDescribeProvider describeProvider) throws Exception {
		//获取表名
		String tableName = this.getTableName(entity.getClass());
		String filterSql = this.GetDeleteFilterSql(entity);
		// Every unique key's value is bound, in key order, so each key must be set.
		String[] uniqueKeys = this.getUniqueKeys(entity.getClass());
		Object[] parameters = new Object[uniqueKeys.length];
		for (int i = 0; i < uniqueKeys.length; i++) {
			String uniqueKey = this.getPropertyName(entity.getClass(), uniqueKeys[i]);
			
			PropertyFieldUtils util = new PropertyFieldUtils(entity.getClass());
			PropertyFieldDescriptor propDesc = util.getFieldDescriptor(uniqueKey);
			
			// Each key value passes through convertTo and is then bound as its toString text.
			String propValue = this.convertTo(propDesc.get(entity), propDesc.getPropertyType()).toString();
			parameters[i] = propValue;
		}
		engine.executeUpdate("delete from " + tableName + " where " + filterSql, parameters);
	}
	protected String GetDeleteFilterSql(Entity entity) {
        return this.getLoadFilterSql(entity);
    }
	protected Object[] GetDeleteParameter(Entity entity) {
        return this.getLoadParameter(entity, null);
    }
	
	/**
	 * Both conversions return the value unchanged; subclasses override them to change how values
	 * are read or bound.
	 */
	protected Object convertFrom(Object value, Class destType) {
    	return value;
    }
    protected Object convertTo(Object value, Class destType) {
    	return value;
    }
    //得到实体类的表名
    protected String getTableName( Class entityType) {
        return getMapping(entityType).getTableName(entityType);
    }
    //获得实体类的主键，用于查询、更新、删除等操作
    protected String[] getUniqueKeys(Class entitytype) {
        return getMapping(entitytype).getUniqueKeys(entitytype);
    }
    //获得属性的映射
    protected String getMappingName(Class entityType, String propertyName) {
        return getMapping(entityType).getMappingName(entityType, propertyName);
    }
    //获得字段的属性
    protected String getPropertyName(Class entityType, String mappingName) {
        return getMapping(entityType).getPropertyName(entityType, mappingName);
    }
    //获得属性的类型
    protected Class getPropertyType(Class entityType, String propertyName) {
        return getMapping(entityType).getPropertyType(entityType, propertyName);
    }
    //获取一个实例的描叙信息
    protected EntityMapping getMapping(Class entityType) {
        // Each helper above fetches the mapping again from the EntityProviderManager singleton
        // instead of keeping it.
        return EntityProviderManager.getInstance().getMapping(entityType);
    }
}

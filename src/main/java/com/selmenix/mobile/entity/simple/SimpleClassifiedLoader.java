/*
 * Loads rows of one table as different entity classes, choosing each row's class from the value in
 * a kind column. The query and parameters are built as in the base loader. For every row it reads
 * the kind value, asks the type's mapping for the matching class, creates an instance and copies
 * each mapped, non-null column into it. The mapping returned for the requested type must be a
 * ClassifiedMapping, or the casts in the helpers below throw.
 */
package com.selmenix.mobile.entity.simple;

import com.selmenix.mobile.database.ResultSet;
import com.selmenix.mobile.entity.Entity;
import com.selmenix.mobile.entity.EntityDescribeProvider;
import com.selmenix.mobile.entity.EntityEngine;
import com.selmenix.mobile.utils.PropertyFieldUtils;

import java.util.ArrayList;
import java.util.List;

public class SimpleClassifiedLoader extends SimpleEntityLoader {

	@Override
	public List<Entity> loadEntities(EntityEngine engine, Class entityType, String filterSql, Object[] filterParams,
			EntityDescribeProvider describeProvider) throws Exception {
		String sql = getLoadSql(entityType, "*", filterSql);//获得查询语句
        Object[] param = getLoadParameter(null, filterParams);//获得查询参数
        ArrayList<Entity> list = new ArrayList<Entity>();
        //查询数据
        String kindMappingName = this.getKindMappingName(entityType);
        ResultSet rs = engine.executeQuery(sql, param);
        if (rs != null) {
            while (rs.next()) {
            	String kindValue = rs.getStringByName(kindMappingName);
            	// A kind value with no matching name gives null here, and the newInstance call on
            	// the next line then fails.
            	Class kindType = getKindType(entityType, kindValue);
                Entity entity = (Entity)kindType.newInstance();
                for (int i = 0; i < rs.getMetaData().getColumnCount(); ++i) {
                    String columnName = rs.getMetaData().getColumenName(i);
                    // Properties are resolved against the row's concrete class, so each kind class
                    // is read through its own mapping.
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
	protected String getKindMappingName(Class entityType) {
		return ((ClassifiedMapping)this.getMapping(entityType)).getKindMappingName(entityType);
	}
	protected Class getKindType(Class entityType, String kindName) {
		return ((ClassifiedMapping)this.getMapping(entityType)).getKindType(entityType, kindName);
	}
}

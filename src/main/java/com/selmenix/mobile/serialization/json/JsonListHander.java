package com.selmenix.mobile.serialization.json;

import com.selmenix.mobile.utils.ListType;

import java.util.List;
import java.util.Vector;

/**
 * json list handler
 */
public class JsonListHander extends JsonArrayHandler {

	public JsonListHander(Class classType) {
		super(classType);
	}

	/**
	 * Create Array Object
	 * 
	 * @param arrayLength
	 *            array length
	 * @return array object
	 */
	protected Object createArrayObject(int arrayLength) {
		// arrayLength is ignored and an empty Vector is returned. setArrayItem uses add(index,
		// item), so items must be set in index order from 0; an index above the current size
		// throws IndexOutOfBoundsException.
		return new Vector();
	}

	/**
	 * get array length
	 * 
	 * @param array
	 *            array object
	 * @return array length
	 */
	protected int getArrayLength(Object array) {
		return ((List) array).size();
	}

	/**
	 * get array item
	 * 
	 * @param array
	 *            array object
	 * @param index
	 *            array item index
	 * @return array item object
	 */
	protected Object getArrayItem(Object array, int index) {
		return ((List) array).get(index);
	}

	/**
	 * set array item
	 * 
	 * @param array
	 *            array item object
	 * @param index
	 *            array item index
	 * @param item
	 *            object
	 */
	protected void setArrayItem(Object array, int index, Object item) {
		((List) array).add(index, item);
	}

	/**
	 * get array item type
	 * 
	 * @return array item type class
	 */
	protected Class getItemClass() {
		// The item type comes only from a ListType subclass, which needs a public no-argument
		// constructor. Any failure is printed and falls back to Object.class.
		if (getSupportClassType() != null
				&& ListType.class.isAssignableFrom(getSupportClassType())) {
			try {
				ListType listType = (ListType) getSupportClassType()
						.newInstance();
				return listType.getComponentType();
			} catch (Exception e) {
				// Can't get component type
				e.printStackTrace();
			}
		}
		return Object.class;
	}

}

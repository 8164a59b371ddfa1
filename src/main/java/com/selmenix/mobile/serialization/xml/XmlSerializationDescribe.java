/*
 * Adds XML naming to a general serialization describe; AbstractXmlHandler.serialize writes
 * getLocalName as root element only when hasTagName returns true.
 */
package com.selmenix.mobile.serialization.xml;

import com.selmenix.mobile.serialization.GeneralSerializationDescribe;

public interface XmlSerializationDescribe extends GeneralSerializationDescribe {

	/**
	 * 默认命名空间
	 */
	public static final String DEFAULT_NAMESPACE = "";
	
	/**
	 * 标签名称
	 */
	public String getLocalName();

	/**
	 * 标签命名空间
	 */
	public String getNamespace();

	/**
	 * 存在标签名
	 * @return 状态
	 */
	public boolean hasTagName();

}

/*
 * Describes how one object is written as XML: a namespace, a local name and a tag-name flag, added
 * on top of the handler name, property names, nested property describes and class type kept by the
 * simple provider base. Every constructor chains to the seven-argument one, and the three XML
 * values can be changed later through their setters. A nested describe for each property must
 * itself be of this class, so XML naming can be given at every level of the tree.
 */
package com.selmenix.mobile.serialization.xml;

import com.selmenix.mobile.serialization.GeneralSerializationDescribe;
import com.selmenix.mobile.serialization.GeneralSerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationDescribe;
import com.selmenix.mobile.serialization.SerializationDescribeProvider;
import com.selmenix.mobile.serialization.SimpleSerializationDescribeProvider;

/**
 * 描述xml序列化属性信息提供类.
 * 
 */
public class XmlSerializationDescribeProvider extends SimpleSerializationDescribeProvider
		implements SerializationDescribeProvider
		,SerializationDescribe
		,GeneralSerializationDescribe
		,GeneralSerializationDescribeProvider
		,XmlSerializationDescribe {
	/**
	 * Neither value is checked in the constructors, so either may be null; the getters return
	 * whatever was last set.
	 */
	private String namespace;
	private String localName;
	/**
	 * Reported through hasTagName() and set either by the constructor or by setHasTagName; it is
	 * false when the three-argument constructor is used.
	 */
	private boolean hasTagName;

	@Override
	public boolean hasTagName() {
		return hasTagName;
	}
	
	/**
	 * 设置是否含有名称.
	 * @param hasTagName
	 */
	public void setHasTagName(boolean hasTagName){
		this.hasTagName = hasTagName;
	}

	/**
	 * 创建XmlSerializationDescribeProvider实例.
	 * @param namespace
	 * @param localName
	 * @param handlerName
	 */
	public XmlSerializationDescribeProvider(String namespace, String localName, String handlerName){	
		// The arguments are reordered here: this constructor takes the namespace first and the
		// handler name last, while the full constructor takes the handler name first. It sets no
		// tag name, no property names, no nested describes and no class type.
		this(handlerName, namespace, localName, false, null, null, null);
	}
	/**
	 * 创建XmlSerializationDescribeProvider实例.
	 * @param handlerName
	 * @param namespace
	 * @param localName
	 * @param hasTagName 是否含有名称属性值
	 * @param propNames
	 * @param propDescribes
	 */
	public XmlSerializationDescribeProvider(String handlerName, String namespace, String localName, 
			boolean hasTagName, String[] propNames, XmlSerializationDescribeProvider[] propDescribes){
		// Same as the full constructor with the class type left null.
		this(handlerName, namespace, localName, hasTagName, propNames, propDescribes, null);
	}
	/**
	 * 创建XmlSerializationDescribeProvider实例.
	 * @param handlerName
	 * @param namespace
	 * @param localName
	 * @param hasTagName
	 * @param propNames
	 * @param propDescribes
	 * @param classType
	 */
	public XmlSerializationDescribeProvider(String handlerName, String namespace, String localName, 
			boolean hasTagName, String[] propNames, XmlSerializationDescribeProvider[] propDescribes, 
			Class classType){
		// The handler name, property names, nested describes and class type are passed to the base
		// class, and only the three XML values are stored here.
		super(handlerName, propNames, propDescribes, classType);
		this.namespace = namespace;
		this.localName = localName;
		this.hasTagName = hasTagName;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}
	
	/**
	 * 设置名字空间值.
	 * @param namespace
	 */
	public void setNamespace(String namespace){
		this.namespace = namespace;
	}

	@Override
	public String getLocalName() {
		return localName;
	}
	
	/**
	 * 设置本地名称值.
	 * @param localName
	 */
	public void setLocalName(String localName){
		this.localName = localName;
	}
	
}

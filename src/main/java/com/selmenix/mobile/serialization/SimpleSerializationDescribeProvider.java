/*
 * Serves as both a describe and its provider. It holds a handler name, property names, a nested
 * provider per property and an optional class. getDescribe(Class) returns this object only for
 * exactly that class.
 */
package com.selmenix.mobile.serialization;

import java.util.HashMap;

public class SimpleSerializationDescribeProvider
  implements GeneralSerializationDescribe, GeneralSerializationDescribeProvider
{
  /**
   * Keyed by property name; filled by the constructor.
   */
  protected HashMap<String, SimpleSerializationDescribeProvider> propProviderMap = new HashMap();

  protected String handlerName = null;
  protected String[] propNames = null;

  protected Class supportClass = null;

  public SimpleSerializationDescribeProvider(String handlerName, String[] propNames, SimpleSerializationDescribeProvider[] propDescProviders, Class supportClass)
  {
    this.handlerName = handlerName;
    this.propNames = propNames;

    // Pairs names and providers by index, and runs only when both arrays are set. Names {a,b} with
    // {p,q} map a to p and b to q. A shorter provider array throws ArrayIndexOutOfBoundsException,
    // and a repeated name keeps the last provider.
    for (int i = 0; (propNames != null) && (propDescProviders != null) && (i < propNames.length); i++) {
      this.propProviderMap.put(propNames[i], propDescProviders[i]);
    }

    this.supportClass = supportClass;
  }

  public SimpleSerializationDescribeProvider(String[] propNames) {
    this(propNames, null);
  }

  public SimpleSerializationDescribeProvider(String[] propNames, SimpleSerializationDescribeProvider[] propDescProviders) {
    this(SerializationFormatter.DEFAULT_HANDLER_NAME, propNames, propDescProviders);
  }

  public SimpleSerializationDescribeProvider(String handlerName, String[] propNames, SimpleSerializationDescribeProvider[] propDescProviders)
  {
    // Without a supported class, getDescribe(Class) returns null for every class.
    this(handlerName, propNames, propDescProviders, null);
  }

  public String getHandlerName()
  {
    return this.handlerName;
  }

  public void setHandlerName(String handlerName)
  {
    this.handlerName = handlerName;
  }

  public String[] getPropertyNames()
  {
    return this.propNames;
  }

  public void setPropertyNames(String[] propNames)
  {
    // Replacing the names does not rebuild the per-property map.
    this.propNames = propNames;
  }

  public SerializationDescribe getDescribe(Class classType)
  {
    return ((this.supportClass == null) || (!this.supportClass.equals(classType))) ? null : this;
  }

  public GeneralSerializationDescribe getDescribe(String propName) {
    // Names without a nested provider give null.
    return this.propProviderMap.get(propName);
  }
}

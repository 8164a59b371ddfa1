/*
 * Holds a Class that names the element type of a list; it can be replaced after construction.
 */
package com.selmenix.mobile.utils;

/**
 * 列表类型
 * 
 */
public class ListType {

  private Class componentType;

  @SuppressWarnings("rawtypes")
  public ListType(Class componentType) {
    this.componentType = componentType;
  }

  public Class getComponentType() {
    return componentType;
  }

  public void setComponentType(Class componentType) {
    this.componentType = componentType;
  }

}

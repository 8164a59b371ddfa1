/*
 * Fixes the component type of a ListType to Map.
 */
package com.selmenix.mobile.utils;

import java.util.Map;

/**
 * 列表Map类型
 * 
 */
public class ListMapType extends ListType {

  public ListMapType() {
    super(Map.class);
  }

}

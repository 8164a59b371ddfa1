/*
 * Converts a value to a primitive or wrapper type by parsing value.toString(), and returns it
 * unchanged for any other target type.
 */
package com.selmenix.mobile.utils;

/**
 * 转换工具类
 * 
 */
public class ConvertUtils {

  /**
   * 使用给定的类型来转换对象value
   * 
   * @param value
   * @param toType
   * @return
   * @throws Exception
   */
  @SuppressWarnings("rawtypes")
  public static Object convertTo(Object value, Class toType) throws Exception {
    Object result = null;
    // Because these classes are final, each isAssignableFrom test is true only for that exact
    // class. For example, "12" with Integer.class or int.class gives the Integer 12.
    if (float.class.isAssignableFrom(toType) || Float.class.isAssignableFrom(toType)) {
      String temp = value.toString();
      // For every parsed target, a null value throws NullPointerException, and parse errors such
      // as "3.5" for int propagate as NumberFormatException.
      result = Float.parseFloat(temp);
    } else if (byte.class.isAssignableFrom(toType) || Byte.class.isAssignableFrom(toType)) {
      String temp = value.toString();
      result = Byte.parseByte(temp);
    } else if (int.class.isAssignableFrom(toType) || Integer.class.isAssignableFrom(toType)) {
      String temp = value.toString();
      result = Integer.parseInt(temp);
    } else if (long.class.isAssignableFrom(toType) || Long.class.isAssignableFrom(toType)) {
      String temp = value.toString();
      result = Long.parseLong(temp);
    } else if (char.class.isAssignableFrom(toType) || Character.class.isAssignableFrom(toType)) {
      String temp = value.toString();
      char[] ca = temp.toCharArray();
      // Keeps only the first character, so "abc" gives 'a', and an empty string leaves the result
      // null.
      if (ca != null && ca.length > 0) {
        result = ca[0];
      }
    } else if (double.class.isAssignableFrom(toType) || Double.class.isAssignableFrom(toType)) {
      String temp = value.toString();
      result = Double.parseDouble(temp);
    } else if (boolean.class.isAssignableFrom(toType) || Boolean.class.isAssignableFrom(toType)) {
      String temp = value.toString();
      // Yields true only for "true" in any letter case; every other text gives false.
      result = Boolean.parseBoolean(temp);
    } else {
      // All other types, and a null value with such a type, are returned as passed.
      result = value;
    }
    return result;
  }

}

/*
 * Converts host-language values into XPathObject implementations and maps type codes to and from
 * their names. The typed create overloads pick the concrete class from the argument's static type,
 * while create(Object) dispatches on the runtime type, so a Double passed as Object still becomes
 * an XNumber. asNumber and asString reuse these wrappers to apply their conversions.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.org.apache.xpath.objects.XBoolean;
import com.raldevik.org.apache.xpath.objects.XNumber;
import com.raldevik.org.apache.xpath.objects.XSequence;
import com.raldevik.org.apache.xpath.objects.XString;

import java.util.List;

public final class XPathObjectFactory{

  private XPathObjectFactory(){}

  public static XPathObject create(String string){
    return new XString(string);
  }

  public static XPathObject create(double number){
    return new XNumber(number);
  }

  public static XPathObject create(Number number){
    return new XNumber(number.doubleValue());
  }

  public static XPathObject create(boolean value){
    return new XBoolean(value);
  }

  public static XPathObject create(Boolean value){
    return new XBoolean(value.booleanValue());
  }

  public static XPathObject create(List objects){
    return new XSequence(objects);
  }

  //unrecognized types are converted via their string form
  public static XPathObject create(Object value){
    if(value instanceof String)
      return create((String)value);
    if(value instanceof Number)
      return create((Number)value);
    if(value instanceof Boolean)
      return create((Boolean)value);
    if(value instanceof List)
      return create((List)value);
    return create(value.toString());
  }

  /**
   * A code outside the six handled ones, such as XPATH_OBJECT_MAX_SCALAR (9), falls to default and
   * gets "unknown", the same name as XPATH_OBJECT_UNKNOWN.
   */
  public static String getTypeName(int typecode){
    String result;
    switch(typecode){
      case XPathObjectTypes.XPATH_OBJECT_UNKNOWN:
        result = "unknown";
      break;

      case XPathObjectTypes.XPATH_OBJECT_BOOLEAN:
        result = "boolean";
      break;

      case XPathObjectTypes.XPATH_OBJECT_NUMBER:
        result = "number";
      break;

      case XPathObjectTypes.XPATH_OBJECT_STRING:
        result = "string";
      break;

      case XPathObjectTypes.XPATH_OBJECT_NODE_SET:
        result = "node-set";
      break;

      case XPathObjectTypes.XPATH_OBJECT_SEQUENCE:
        result = "sequence";
      break;

      default:
        result = "unknown";
      break;
    }

    return result;
  }

  //returns XPathObjectTypes.XPATH_OBJECT_UNKNOWN if the type isn't found
  public static int getTypeCode(String name){
    int result;
    // Matching is exact and case-sensitive, so "Boolean" maps to XPATH_OBJECT_UNKNOWN. For the
    // five named types, this method and getTypeName are inverses.
    if("boolean".equals(name)){
      result = XPathObjectTypes.XPATH_OBJECT_BOOLEAN;
    }
    else if("number".equals(name)){
      result = XPathObjectTypes.XPATH_OBJECT_NUMBER;
    }
    else if("string".equals(name)){
      result = XPathObjectTypes.XPATH_OBJECT_STRING;
    }
    else if("node-set".equals(name)){
      result = XPathObjectTypes.XPATH_OBJECT_NODE_SET;
    }
    else if("sequence".equals(name)){
      result = XPathObjectTypes.XPATH_OBJECT_SEQUENCE;
    }
    else {
      result = XPathObjectTypes.XPATH_OBJECT_UNKNOWN;
    }

    return result;
  }

  /**
   * Wraps the text in an XString and uses that class's string-to-number conversion.
   */
  public static double asNumber(String str)
  {
    XPathObject xobj = create(str);
    return xobj.asNumber();
  }

  public static String asString(double d)
  {
    XPathObject xobj = create(d);
    return xobj.asString();
  }

  public static XPathObject getEmptyNodeset()
  {
    return XPathObjectSupport.emptyNodeset();
  }

}

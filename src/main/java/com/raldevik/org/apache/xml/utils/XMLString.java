package com.raldevik.org.apache.xml.utils;

/**
 * <meta name="usage" content="general"/>
 * A string value of the XPath engine.
 */
public interface XMLString
{
  /**
   * @return The number of characters of the string.
   */
  public int length();
}

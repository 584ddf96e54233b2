package com.raldevik.org.apache.xml.utils;

/**
 * <meta name="usage" content="general"/>
 * Makes the XMLString values of the XPath engine.
 */
public abstract class XMLStringFactory
{
  /**
   * Make an XMLString holding a string.
   *
   * @param string The string the value holds.
   */
  public abstract XMLString newstr(String string);
}

package com.raldevik.org.apache.xpath.objects;

import com.raldevik.org.apache.xml.utils.XMLString;
import com.raldevik.org.apache.xml.utils.XMLStringFactory;

/**
 * <meta name="usage" content="internal"/>
 * Makes XString values.
 */
public class XMLStringFactoryImpl extends XMLStringFactory
{
  /** The shared factory. */
  private static XMLStringFactory m_xstringfactory = new XMLStringFactoryImpl();

  /**
   * @return The shared factory.
   */
  public static XMLStringFactory getFactory()
  {
    return m_xstringfactory;
  }

  public XMLString newstr(String string)
  {
    return new XString(string);
  }
}

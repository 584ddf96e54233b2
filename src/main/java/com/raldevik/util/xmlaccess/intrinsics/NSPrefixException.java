package com.raldevik.util.xmlaccess.intrinsics;

import javax.xml.transform.TransformerException;

/**
 *  An exception that indicates the a namespace prefix used in an XPath
 expression is undefined.
 *
 */
 
 
public class NSPrefixException extends TransformerException  {
 
  private static boolean _apDoNotTranslate;
  private String m_prefix;

  public NSPrefixException (String message, String prefix)
  {
    super (message);
    // The undefined prefix is kept apart from the message so callers can read it without parsing
    // text.
    m_prefix = prefix;
  }

  public String getPrefix ()
  {
    return m_prefix;
  }
}

package com.raldevik.org.apache.xpath.res;

import java.util.ListResourceBundle;

/**
 * The default messages of the XPath engine. No message is looked up by key, so the table is
 * empty.
 */
public class XPATHErrorResources extends ListResourceBundle
{
  protected Object[][] getContents()
  {
    return new Object[0][];
  }
}

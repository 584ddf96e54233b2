package com.raldevik.org.apache.xpath.objects;

import com.raldevik.org.apache.xml.utils.XMLString;

/**
 * <meta name="usage" content="general"/>
 * An XPath string.
 */
public class XString extends XObject implements XMLString
{
  /**
   * @param val The string.
   */
  public XString(String val)
  {
    super(val);
  }

  /**
   * @param val A value, held as its string form.
   */
  public XString(Object val)
  {
    super(String.valueOf(val));
  }

  public int getType()
  {
    return CLASS_STRING;
  }

  public String getTypeString()
  {
    return "#STRING";
  }

  /**
   * XPath's number(): the string, less leading and trailing whitespace, read as a decimal
   * number with an optional minus sign; anything else is NaN.
   */
  public double num()
  {
    String s = str().trim();
    if (!s.matches("-?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)"))
      return Double.NaN;
    return Double.parseDouble(s);
  }

  /**
   * @return True if the string is not empty.
   */
  public boolean bool()
  {
    return length() > 0;
  }

  public XString xstr()
  {
    return this;
  }

  public int length()
  {
    return str().length();
  }

  public String toString()
  {
    return str();
  }
}

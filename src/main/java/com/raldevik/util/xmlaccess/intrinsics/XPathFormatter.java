package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.org.apache.xpath.objects.XNumber;

/**
 * XPathFormatter is the final class for converting a variety of XPath
 * return types to a human-readable string.
 */
public final class XPathFormatter
{
  /**
   * This private constructor prevents instantiation.
   */
  private XPathFormatter () {}

  /**
   * A <code>boolean</code> value is converted to a readable string
   * with the value <code>true</code> or <code>false</code>.
   *
   * @param b <code>boolean</code> value
   * @return String of the form "true" or "false"
   */
  public static String formatAsText (boolean b)
  {
    return b ? "true" : "false";
  }

  /**
   * A <code>String</code> is just a <code>String</code>.
   *
   * @param s <code>String</code> 
   * @return same as input <code>String</code>
   */
  public static String formatAsText (String s)
  {
    return s;
  }

  /**
   * A <code>double</code> value is converted to a readable string
   * in XPath format
   *
   * @param d <code>double</code> value
   * @return String in XPath format
   */
  public static String formatAsText (double d)
  {
    // Uses XPath number formatting rather than Double.toString, e.g. 1.0 gives "1".
    XNumber x = new XNumber (d);
    return x.str ();
  }

  /**
   * An <code>int</code> value is converted to a readable string in
   * XPath format
   *
   * @param i <code>int</code> value
   * @return String in XPath format
   */
  public static String formatAsText (int i)
  {
    // Integers need no XPath conversion; plain decimal form already matches XPath output.
    return Integer.toString (i);
  }

  /**
   * A <code>long</code> value is converted to a readable string
   * in XPath format
   *
   * @param l <code>long</code> value
   * @return String in XPath format
   */
  public static String formatAsText (long l)
  {
    // Same as the int case; the decimal digits are emitted unchanged.
    return Long.toString (l);
  }
}

package com.raldevik.org.apache.xpath.objects;

/**
 * <meta name="usage" content="general"/>
 * An XPath boolean.
 */
public class XBoolean extends XObject
{
  /** The shared true value. */
  public static final XBoolean S_TRUE = new XBoolean(true);

  /** The shared false value. */
  public static final XBoolean S_FALSE = new XBoolean(false);

  /** The boolean. */
  private boolean m_val;

  /**
   * @param b The boolean.
   */
  public XBoolean(boolean b)
  {
    m_val = b;
  }

  public int getType()
  {
    return CLASS_BOOLEAN;
  }

  public String getTypeString()
  {
    return "#BOOLEAN";
  }

  /**
   * @return 1 for true, 0 for false.
   */
  public double num()
  {
    return m_val ? 1.0 : 0.0;
  }

  public boolean bool()
  {
    return m_val;
  }

  /**
   * @return "true" or "false".
   */
  public String str()
  {
    return m_val ? "true" : "false";
  }

  public Object object()
  {
    return Boolean.valueOf(m_val);
  }
}

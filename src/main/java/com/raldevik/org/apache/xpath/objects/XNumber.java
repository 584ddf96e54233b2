package com.raldevik.org.apache.xpath.objects;

import java.math.BigDecimal;

/**
 * <meta name="usage" content="general"/>
 * An XPath number.
 */
public class XNumber extends XObject
{
  /** The number. */
  private double m_val;

  /**
   * @param d The number.
   */
  public XNumber(double d)
  {
    m_val = d;
  }

  public int getType()
  {
    return CLASS_NUMBER;
  }

  public String getTypeString()
  {
    return "#NUMBER";
  }

  public double num()
  {
    return m_val;
  }

  /**
   * @return False for 0 and NaN, true for any other number.
   */
  public boolean bool()
  {
    return !Double.isNaN(m_val) && m_val != 0.0;
  }

  /**
   * The number as XPath writes it: "NaN", "Infinity" or "-Infinity", else in decimal with no
   * exponent, no trailing zeros and no ".0" on an integer; negative zero is "0".
   */
  public String str()
  {
    if (Double.isNaN(m_val))
      return "NaN";
    if (Double.isInfinite(m_val))
      return (m_val > 0) ? "Infinity" : "-Infinity";
    return BigDecimal.valueOf(m_val).stripTrailingZeros().toPlainString();
  }

  public Object object()
  {
    return Double.valueOf(m_val);
  }
}

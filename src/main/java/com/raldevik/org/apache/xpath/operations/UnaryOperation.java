package com.raldevik.org.apache.xpath.operations;

import com.raldevik.org.apache.xpath.Expression;
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XObject;

import java.util.Vector;

import javax.xml.transform.TransformerException;

/**
 * <meta name="usage" content="advanced"/>
 * The base of operations on one operand.
 */
public abstract class UnaryOperation extends Expression
{
  /** The operand. */
  protected Expression m_right;

  /**
   * @param r The operand.
   */
  public void setRight(Expression r)
  {
    m_right = r;
  }

  public void fixupVariables(Vector vars, int globalsSize)
  {
    m_right.fixupVariables(vars, globalsSize);
  }

  /**
   * Evaluate the operand, then apply the operation to its value.
   */
  public XObject execute(XPathContext xctxt) throws TransformerException
  {
    return operate(m_right.execute(xctxt));
  }

  /**
   * Apply the operation.
   *
   * @param right The value of the operand.
   * @return The result.
   *
   * @throws TransformerException
   */
  public abstract XObject operate(XObject right) throws TransformerException;
}

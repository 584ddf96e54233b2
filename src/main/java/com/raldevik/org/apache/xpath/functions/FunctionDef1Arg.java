package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xml.utils.XMLString;
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XNodeSet;
import com.raldevik.org.apache.xpath.objects.XObject;

import javax.xml.transform.TransformerException;

/**
 * <meta name="usage" content="advanced"/>
 * The base of functions that take none or one argument; without one, the current node
 * stands in for it.
 */
public abstract class FunctionDef1Arg extends FunctionOneArg
{
  public void checkNumberArgs(int argNum) throws WrongNumberArgsException
  {
    if (argNum > 1)
      throw new WrongNumberArgsException("0-1");
  }

  /**
   * @return The value of the argument, or else the current node as a node-set (empty when
   * there is no current node).
   */
  private XObject getArg0(XPathContext xctxt) throws TransformerException
  {
    if (null == m_arg0)
      return new XNodeSet(xctxt.getCurrentNode(), xctxt);
    return m_arg0.execute(xctxt);
  }

  /**
   * @return The argument as a number, or else the number of the current node's string-value.
   *
   * @throws TransformerException
   */
  protected double getArg0AsNumber(XPathContext xctxt) throws TransformerException
  {
    return getArg0(xctxt).num();
  }

  /**
   * @return The argument as a string, or else the current node's string-value; an XString.
   *
   * @throws TransformerException
   */
  protected XMLString getArg0AsString(XPathContext xctxt) throws TransformerException
  {
    return getArg0(xctxt).xstr();
  }
}

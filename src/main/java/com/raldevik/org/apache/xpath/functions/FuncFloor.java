package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XNumber;
import com.raldevik.org.apache.xpath.objects.XObject;

/**
 * <meta name="usage" content="advanced"/>
 * Execute the floor() function.
 */
public class FuncFloor extends FunctionOneArg
{
  /**
   * Execute the function.  The function must return
   * a valid object.
   * @param xctxt The current execution context.
   * @return A valid XObject.
   *
   * @throws javax.xml.transform.TransformerException
   */
  public XObject execute(XPathContext xctxt)
    throws javax.xml.transform.TransformerException
  {
    return new XNumber(Math.floor(m_arg0.execute(xctxt).num()));
  }
}

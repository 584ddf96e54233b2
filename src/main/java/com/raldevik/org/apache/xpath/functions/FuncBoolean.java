package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XBoolean;
import com.raldevik.org.apache.xpath.objects.XObject;

/**
 * <meta name="usage" content="advanced"/>
 * Execute the Boolean() function.
 */
public class FuncBoolean extends FunctionOneArg
{
  /**
   * Execute the function.  The function must return
   * a valid object.
   * @param xctxt The current execution context.
   * @return A valid XObject.
   *
   * @throws javax.xml.transform.TransformerException
   */
  public XObject execute(XPathContext xctxt) throws javax.xml.transform.TransformerException
  {
    // Returns the shared XBoolean constants rather than a new object; truth comes from the
    // argument's own bool() conversion.
    return m_arg0.execute(xctxt).bool() ? XBoolean.S_TRUE : XBoolean.S_FALSE;
  }
}

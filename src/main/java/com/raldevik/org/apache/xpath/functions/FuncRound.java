package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XNumber;
import com.raldevik.org.apache.xpath.objects.XObject;

/**
 * <meta name="usage" content="advanced"/>
 * Execute the round() function.
 */
public class FuncRound extends FunctionOneArg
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
    // Adding 0.5 before flooring rounds halves upward: 2.5 gives 3 and -2.5 gives -2. NaN stays
    // NaN.
    return new XNumber(Math.floor(m_arg0.execute(xctxt).num() + 0.5));
  }
}

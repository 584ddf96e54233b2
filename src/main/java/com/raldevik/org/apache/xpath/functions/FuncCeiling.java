package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XNumber;
import com.raldevik.org.apache.xpath.objects.XObject;

/**
 * <meta name="usage" content="advanced"/>
 * Execute the ceiling() function.
 */
public class FuncCeiling extends FunctionOneArg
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
    // Math.ceil rounds toward positive infinity, so 1.2 gives 2 and -1.5 gives -1; NaN and
    // infinities pass through.
    return new XNumber(Math.ceil(m_arg0.execute(xctxt).num()));
  }
}

package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XNumber;
import com.raldevik.org.apache.xpath.objects.XObject;

/**
 * <meta name="usage" content="advanced"/>
 * Execute the Number() function.
 */
public class FuncNumber extends FunctionDef1Arg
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
    // Numeric conversion is left to the inherited getArg0AsNumber; the result is wrapped in a new
    // XNumber.
    return new XNumber(getArg0AsNumber(xctxt));
  }
}

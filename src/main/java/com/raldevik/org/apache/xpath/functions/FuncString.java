package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XObject;
import com.raldevik.org.apache.xpath.objects.XString;

/**
 * <meta name="usage" content="advanced"/>
 * Execute the String() function.
 */
public class FuncString extends FunctionDef1Arg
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
    // The cast requires getArg0AsString to return an XString; any other type throws
    // ClassCastException here.
    return (XString)getArg0AsString(xctxt);
  }
}

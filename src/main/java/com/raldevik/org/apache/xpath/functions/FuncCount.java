package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.Expression;
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XNumber;
import com.raldevik.org.apache.xpath.objects.XObject;

/**
 * <meta name="usage" content="advanced"/>
 * Execute the Count() extension function.
 */
public class FuncCount extends FunctionOneArg
{

  /**
   * Counts the items produced by the argument.
   *
   * @param xctxt The current execution context.
   * @return The number of items as an XNumber.
   * @throws javax.xml.transform.TransformerException
   */
  public XObject execute(XPathContext xctxt)
    throws javax.xml.transform.TransformerException
  {
    Expression.XPathObjectIterator iter = m_arg0.asXPathObjectIterator(xctxt, xctxt.getCurrentNode());
    int i = 0;
    while(iter.hasNext()) {
      // Every item is counted, null ones included, unlike sum and avg, which skip nulls; next() is
      // still needed to advance.
      iter.next();
      i++;
    }
    
    return new XNumber(i);
  }
}

/*
 * Adds up the numeric values of all non-null items from the argument's iterator, evaluated against
 * the current node. NaN values are not skipped, so a single NaN item makes the whole sum NaN.
 */
package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.Expression;
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XNumber;
import com.raldevik.org.apache.xpath.objects.XObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;

import javax.xml.transform.TransformerException;

/**
 * <meta name="usage" content="advanced"/>
 * Implementation of the XPath SUM function.
 */
public class FuncSum extends FunctionOneArg
{
      
      public XObject execute(XPathContext xctxt) throws TransformerException
      {
      	  Expression.XPathObjectIterator iter = m_arg0.asXPathObjectIterator(xctxt, xctxt.getCurrentNode());
          double sum = 0.0;
          while(iter.hasNext()) {
	          XPathObject s = iter.next();
	          if (null != s) {                
	              sum += s.asNumber();
	          }
          }
          // An empty iteration yields 0.0.
          return new XNumber(sum);
      }
      
}

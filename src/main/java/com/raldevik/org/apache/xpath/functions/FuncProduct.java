package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.Expression;
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XNumber;
import com.raldevik.org.apache.xpath.objects.XObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;

import javax.xml.transform.TransformerException;

/**
* <meta name="usage" content="advanced"/>
* Implementation of the XPath PROD function.
* Returns the product of the nodeset; if the nodeset is empty, returns 0
*/
public class FuncProduct extends FunctionOneArg
{

public XObject execute(XPathContext xctxt) throws TransformerException
{
	Expression.XPathObjectIterator iter = m_arg0.asXPathObjectIterator(xctxt, xctxt.getCurrentNode());
  // Starts at 0, so an empty or all-null sequence yields 0, not 1.
  double product = 0;
  boolean first = true;
  while(iter.hasNext()) {
	XPathObject s = iter.next();
	if (null != s) {
	   // The first item seeds the product, since multiplying into 0 would always give 0: 2, 3, 4
	   // gives 24.
	   if(first) {
		  product = s.asNumber();
		  first = false;
	   } else {
		  product *= s.asNumber();
	   }
	}
  }
  
  return new XNumber(product);
}

}

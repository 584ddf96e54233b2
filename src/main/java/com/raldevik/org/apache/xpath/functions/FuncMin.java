package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.Expression;
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XNumber;
import com.raldevik.org.apache.xpath.objects.XObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;

import javax.xml.transform.TransformerException;

/**
* <meta name="usage" content="advanced"/> 
* Implementation of the XPath MIN function. 
* Returns the minimum value of he passed-in node set or NaN 
*/ 
public class FuncMin extends FunctionOneArg {

    public XObject execute(XPathContext xctxt) throws TransformerException {
    	  Expression.XPathObjectIterator iter = m_arg0.asXPathObjectIterator(xctxt, xctxt.getCurrentNode());
        // NaN stands for no value yet; with no non-null items the result stays NaN.
        double min = Double.NaN;
        while(iter.hasNext()) {
	        XPathObject s = iter.next();
	        if (null != s) {
	        	  // A NaN item never compares smaller, so it is passed over once a number is held:
	        	  // 5, NaN, 3 gives 3.
	        	  double d = s.asNumber();
	        	  // If first time in, or min is greater than current number, replace it with current number
	            if(Double.isNaN(min) || (d < min)) {
	                  min = d;
	            }
	        }
        }
        return new XNumber(min);
    }

}

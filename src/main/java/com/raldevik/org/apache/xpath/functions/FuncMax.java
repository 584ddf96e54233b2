package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.Expression;
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XNumber;
import com.raldevik.org.apache.xpath.objects.XObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;

import javax.xml.transform.TransformerException;

/**
* <meta name="usage" content="advanced"/>
* Implementation of the XPath MAX function.
* Returns the maximum value of he passed-in node set or NaN
*/
public class FuncMax extends FunctionOneArg {

    public XObject execute(XPathContext xctxt) throws TransformerException {
    	  Expression.XPathObjectIterator iter = m_arg0.asXPathObjectIterator(xctxt, xctxt.getCurrentNode());
        // NaN stands for no value yet; with no non-null items the result stays NaN.
        double max = Double.NaN;
        while(iter.hasNext()) {
	        XPathObject s = iter.next();
	        if (null != s) {
	        	  // A NaN item never compares greater, so it is passed over once a number is held:
	        	  // 3, NaN, 5 gives 5.
	        	  double d = s.asNumber();
	        	  // If first time in, or max is less than current number, replace it with current number
	            if(Double.isNaN(max) || (d > max)) {
	                  max = d;
	            }
	        }
        }
        return new XNumber(max);
    }

}

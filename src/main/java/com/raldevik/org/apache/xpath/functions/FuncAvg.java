/*
 * Computes the arithmetic mean of the items from the single argument's iterator, evaluated from
 * the current node. Null items and items whose numeric value is NaN are skipped, so they add to
 * neither the sum nor the divisor.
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
* Implementation of the XPath AVG function.
*/
public class FuncAvg extends FunctionOneArg {

    public XObject execute(XPathContext xctxt) throws TransformerException {

        Expression.XPathObjectIterator iter = m_arg0.asXPathObjectIterator(xctxt, xctxt.getCurrentNode());
        double sum = 0.0;
        int count = 0;
        
        while(iter.hasNext()) {
	        XPathObject s = iter.next();
	        if (null != s) {
	              
	            double d = s.asNumber();
	            if (!Double.isNaN(d)) {
	                  sum += d;
	                  count++;
	            }
	        }
        }
        
        // With no usable items the result is NaN instead of a division by zero; for values 2, NaN,
        // 4 the sum is 6, the count 2, and the mean 3.
        return new XNumber((0 == count) ? Double.NaN : sum/count);
    }

}

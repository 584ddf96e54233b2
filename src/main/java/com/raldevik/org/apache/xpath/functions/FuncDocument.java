/*
 * Evaluates both arguments and asks the context's document finder for a DTM keyed by the first as
 * a URI and the second as a local string. The result is a node set holding that DTM's document
 * node. With no finder, or when no DTM is returned, the result is an empty node set.
 */
package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xml.dtm.DTM;
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XNodeSet;
import com.raldevik.org.apache.xpath.objects.XObject;
import com.raldevik.util.xmlaccess.intrinsics.JavaDocumentFinder;

/**
 * <meta name="usage" content="advanced"/>
 * Implementation of the document() function.
 */
public class FuncDocument extends Function2Args
{
  public XObject execute(XPathContext xctxt) throws javax.xml.transform.TransformerException
  {
	  int result = DTM.NULL;

	  XObject uri = m_arg0.execute(xctxt);
	  XObject local = m_arg1.execute(xctxt);

	  JavaDocumentFinder finder = xctxt.getDocumentFinder();
	  if(finder != null) {
  		// A first argument of type CLASS_NULL is passed to the finder as null rather than
  		// converted to a string.
  		String uriString = (uri.getType() == XObject.CLASS_NULL)?null:uri.asString();
  		String localString = local.asString();
  		DTM resultDTM = finder.getDTM(uriString, localString);
  		if(resultDTM != null) {
  			result = resultDTM.getDocument();
  		}
	  }
	  
	  XNodeSet nodes;
      if (result == DTM.NULL) {
  		nodes = new XNodeSet(xctxt.getDTMManager());
	  } else {
  	    nodes = new XNodeSet(result, xctxt.getDTMManager());
	  }

	   return nodes;
	}
  
  /**
   * Returns true because the selected document node can lie outside the current node's subtree.
   */
  public boolean canTraverseOutsideSubtree(){
      return true;
  }

  public int getAxis() {
	  return 19;	//java 'document' axis id
  }

}

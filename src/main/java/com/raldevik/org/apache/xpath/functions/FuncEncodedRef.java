/*
 * Builds a node set from the current node's element children whose names match the arguments. With
 * one argument this is a node name; with two, a namespace URI plus local name; "*" matches any
 * name. A matching childless element whose href attribute starts with '#' is replaced by the node
 * the document finder resolves for the rest of the value. Matches that resolve to DTM.NULL are
 * dropped.
 */
package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xml.dtm.DTM;
import com.raldevik.org.apache.xpath.NodeSetDTM;
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XNodeSet;
import com.raldevik.org.apache.xpath.objects.XObject;
import com.raldevik.util.xmlaccess.intrinsics.JavaDocumentFinder;

/**
 * <meta name="usage" content="advanced"/>
 * Implementation of the encoded-reference extension function: selects the
 * matching child elements, following "#id" href references where present.
 */
public class FuncEncodedRef extends FunctionMultiArgs {

  public XObject execute(XPathContext xctxt) throws javax.xml.transform.TransformerException {
	
	// A second argument switches matching to namespace URI plus local name.
	boolean isQualified = m_arg1 != null;

	XObject nodes = new XNodeSet(xctxt.getDTMManager());
	
	NodeSetDTM nodeSet = nodes.mutableNodeset();
	
  JavaDocumentFinder finder = xctxt.getDocumentFinder();
  String uri;
  String local;
  if(isQualified)
	{
		uri    = m_arg0.execute(xctxt).asString();
		local  = m_arg1.execute(xctxt).asString();
	} else {
		uri = null;
		local = m_arg0.execute(xctxt).asString();
	}
	boolean wild = local.equals("*");


    int current = xctxt.getCurrentNode();
    // If there is no current node, the empty set is returned.
    if ( DTM.NULL != current)
    {
    	DTM dtm = xctxt.getDTM(current);
		
		for(int child = dtm.getFirstChild(current); DTM.NULL != child; child = dtm.getNextSibling(child))
		{

			if(dtm.getNodeType(child) == DTM.ELEMENT_NODE)
			{
				boolean thisOne;
				if(isQualified) {
					// The namespace URI must match exactly even for the wildcard; uri "u" with
					// local "*" selects any child element in namespace "u".
					thisOne = (uri.equals(dtm.getNamespaceURI(child)) && (wild || (dtm.getLocalName(child).equals(local))));
				} else {
					thisOne = wild || dtm.getNodeName(child).equals(local);
				}
				if(thisOne)
				{

				  	int target = child;
					int attr;
					// Only a childless element with an href, and only when a finder exists, is
					// treated as a reference; otherwise the element itself is added.
					if(finder != null && !dtm.hasChildNodes(child) && (attr=dtm.getAttributeNode(child, "", "href")) != DTM.NULL) {
						String refval = dtm.getNodeValue(attr);
						if(refval != null && refval.length() > 0 && refval.charAt(0) == '#') {
							// An href of "#a1" looks up ID "a1"; an href without a leading '#'
							// leaves the element itself as the target.
							target = finder.lookupID(dtm, refval.substring(1));
						}
					}
					if(DTM.NULL != target)
					{
						
						// Inserting in document order keeps the set sorted, since resolved targets
						// need not follow child order.
						nodeSet.addNodeInDocOrder(target, false, xctxt);
					}
				}
			}
		}


  }
  return nodes;
  }

	public boolean canTraverseOutsideSubtree()
  {
      return true;
  }
}

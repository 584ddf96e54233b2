/*
 * Extends the document finder with DTM lookup, ID resolution and XPath context access;
 * setNamespaceContext takes an XPathContext and returns one.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.org.apache.xml.dtm.DTM;
import com.raldevik.org.apache.xpath.XPathContext;

import org.w3c.dom.Document;

public interface JavaDocumentFinder extends DocumentFinder
{
    boolean _apDoNotTranslate = true;

    int lookupID (DTM dtm, String ID);

    DTM getDTM (String baseURI, String name);
    DTM getDTM (Document doc);

    XPathContext getXPathContext ();
    int getTopNodeHandle ();

    XPathContext setNamespaceContext  (XPathContext ctx);
}

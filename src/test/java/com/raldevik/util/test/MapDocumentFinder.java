/*
 * Serves in-memory DOM documents to the XPath engine by name and finds elements by their "id"
 * attribute. Every DTM and node handle it returns comes from the XPathContext it holds, so a test
 * builds it with the context its functions run in. getDTM(String, String) records the base URI it
 * is given, so a test can check what document() passed on.
 */
package com.raldevik.util.test;

import com.raldevik.org.apache.xml.dtm.DTM;
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.util.xmlaccess.intrinsics.JavaDocumentFinder;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A document finder as a caller writes one: documents by name, ids by attribute "id", node
 * handles from its XPathContext.
 */
public class MapDocumentFinder implements JavaDocumentFinder
{
   private XPathContext m_ctx;
   /**
    * Maps a name to a Document. An unknown name gives null from getDocument, and getDTM passes
    * that on as a null DTM.
    */
   private Map m_docs = new HashMap();
   /** The base URI of the last getDTM(String, String). */
   public String lastBaseURI;

   public MapDocumentFinder(XPathContext ctx)
   {
      m_ctx = ctx;
   }

   public void put(String name, Document doc)
   {
      m_docs.put(name, doc);
   }

   public Document getDocument(String operation, String param)
   {
      return (Document) m_docs.get(param);
   }

   public DTM getDTM(String baseURI, String name)
   {
      lastBaseURI = baseURI;
      Document doc = getDocument(null, name);
      return (doc == null) ? null : getDTM(doc);
   }

   public DTM getDTM(Document doc)
   {
      return m_ctx.getDTM(m_ctx.getDTMHandleFromNode(doc));
   }

   public int lookupID(DTM dtm, String id)
   {
      // Walks every element of the DTM's document in document order. Returns the handle of the
      // first one whose id attribute equals the id, or DTM.NULL when none does.
      NodeList all = ((Document) dtm.getNode(dtm.getDocument())).getElementsByTagName("*");
      for (int i = 0; i < all.getLength(); i++)
      {
         if (id.equals(((Element) all.item(i)).getAttribute("id")))
            return m_ctx.getDTMHandleFromNode(all.item(i));
      }
      return DTM.NULL;
   }

   public XPathContext getXPathContext()
   {
      return m_ctx;
   }

   public int getTopNodeHandle()
   {
      return DTM.NULL;
   }

   public XPathContext setNamespaceContext(XPathContext ctx)
   {
      XPathContext old = m_ctx;
      // Handles returned after this call come from the new context; the old one is returned to the
      // caller.
      m_ctx = ctx;
      return old;
   }

   public Object getOwner()
   {
      return this;
   }

   public String getNamespaceForPrefix(String prefix)
   {
      return null;
   }
}

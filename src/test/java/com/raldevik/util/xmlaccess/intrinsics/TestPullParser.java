/*
 * Drives PullParser, a cursor over XMLScanner, through one document event by event. It checks the
 * names, namespaces resolved from in-scope declarations, attributes and merged text reported at
 * each position. getNextEvent moves the cursor and the getters describe the current event, so each
 * getter is checked right after its event. Reading past END_DOCUMENT should throw SAXException,
 * and a prefix with no declaration on an element or attribute should throw DOMException with
 * NAMESPACE_ERR.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.util.xmlaccess.scanner.XMLScanner;

import java.io.StringReader;

import junit.framework.TestCase;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Tests for PullParser, the cursor over XMLScanner's events.
 */
public class TestPullParser extends TestCase
{
   private static PullParser parser(String xml) throws Exception
   {
      return new PullParser(new XMLScanner(new StringReader(xml)));
   }

   public void testCursor() throws Exception
   {
      PullParser p = parser("<?xml version='1.0'?>"
         + "<r:root xmlns:r='urn:r' xmlns='urn:d' a='1' r:b='2'>text<![CDATA[ & more]]>"
         + "<inner xmlns='urn:i' x='y'/>tail</r:root>");

      assertEquals(XmlCursorProvider.START_DOCUMENT, p.getNextEvent());

      assertEquals(XmlCursorProvider.START_ELEMENT, p.getNextEvent());
      assertEquals("r:root", p.getName());
      assertEquals(Node.ELEMENT_NODE, p.getNodeType());
      assertEquals("root", p.getLocalName());
      assertEquals("urn:r", p.getNamespaceUri());
      // The unprefixed attribute is looked up with a null namespace; the prefixed one needs the
      // URI its prefix is bound to.
      assertEquals("1", p.getAttr(null, "a"));
      assertEquals("2", p.getAttr("urn:r", "b"));
      // Four attributes: the two xmlns declarations count along with a and r:b.
      assertEquals(4, p.getAllAttrs().getLength());
      // A null prefix asks for the default namespace in scope, here urn:d.
      assertEquals("urn:d", p.getNamespace(null));

      // Text and CDATA next to each other come as one TEXT event.
      assertEquals(XmlCursorProvider.TEXT, p.getNextEvent());
      assertEquals("text & more", p.getValue());
      assertEquals(Node.TEXT_NODE, p.getNodeType());

      assertEquals(XmlCursorProvider.START_ELEMENT, p.getNextEvent());
      assertEquals("inner", p.getName());
      assertEquals("urn:i", p.getNamespaceUri());
      // The empty string also works as the no-namespace URI; the default namespace urn:i does not
      // apply to the unprefixed attribute x.
      assertEquals("y", p.getAttr("", "x"));
      assertEquals(XmlCursorProvider.END_ELEMENT, p.getNextEvent());
      // An END_ELEMENT event still reports an element node type.
      assertEquals(Node.ELEMENT_NODE, p.getNodeType());
      // The inner declaration ends with its element.
      assertEquals("urn:d", p.getNamespace(null));

      assertEquals(XmlCursorProvider.TEXT, p.getNextEvent());
      assertEquals("tail", p.getValue());
      assertEquals(XmlCursorProvider.END_ELEMENT, p.getNextEvent());
      assertEquals(XmlCursorProvider.END_DOCUMENT, p.getNextEvent());
      try
      {
         p.getNextEvent();
         fail("Read past END_DOCUMENT");
      }
      catch (SAXException e)
      {
      }
   }

   public void testUnboundPrefix() throws Exception
   {
      // One unbound prefix on an element name and one on an attribute name; both fail once the
      // start tag is read, just after START_DOCUMENT.
      String[] docs = { "<x:a/>", "<a x:b='1'/>" };
      for (int i = 0; i < docs.length; i++)
      {
         PullParser p = parser(docs[i]);
         assertEquals(XmlCursorProvider.START_DOCUMENT, p.getNextEvent());
         try
         {
            p.getNextEvent();
            fail("No error for " + docs[i]);
         }
         catch (DOMException e)
         {
            assertEquals(DOMException.NAMESPACE_ERR, e.code);
         }
      }
   }
}

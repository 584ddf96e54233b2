/*
 * Checks that DynamicText and DynamicAttr nodes ask a callback for their value on each read
 * instead of storing it. The Counter answers differently on every call, so each expected string
 * shows how many calls came before it. checkDynamicNodes runs the same checks on the scanner's DOM
 * and on a Xerces DocumentImpl. testOtherDOM expects IllegalArgumentException for a document from
 * the platform's default builder.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.util.xmlaccess.scanner.DOMCreator;
import com.raldevik.util.xmlaccess.scanner.XMLScanner;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Text;

/**
 * Tests for DynamicText and DynamicAttr on the scanner's DOM and on a Xerces DOM.
 */
public class TestDynamicNodes extends TestCase
{
   /**
    * Answers each call with a new value, so a value read twice tells whether it was asked for
    * twice.
    */
   static class Counter implements TextCallback, IndexedTextCallback
   {
      /**
       * Count of answers given so far, shared by both callback forms, so text and attribute reads
       * advance one sequence.
       */
      int calls;

      public String returnText()
      {
         return "v" + (++calls);
      }

      public String returnText(int index)
      {
         return "i" + index + "-" + (++calls);
      }
   }

   public void testScannerDOM() throws Exception
   {
      checkDynamicNodes(new DOMCreator(new XMLScanner(new StringReader("<a/>"))).getCompleteDOM());
   }

   public void testXercesDOM() throws Exception
   {
      checkDynamicNodes(new org.apache.xerces.dom.DocumentImpl());
   }

   private void checkDynamicNodes(Document doc)
   {
      Counter c = new Counter();

      // The cast picks the create overload that takes a plain TextCallback.
      Text text = DynamicText.create(doc, (TextCallback) c);
      assertEquals("v1", text.getNodeValue());
      assertEquals("v2", text.getData());
      assertEquals("v3", text.substringData(0, 5));
      // The clone answers v4 twice, so it keeps one value from a single call while the original
      // asks again on every read.
      Text textClone = (Text) text.cloneNode(true);
      assertEquals("v4", textClone.getNodeValue());
      assertEquals("v4", textClone.getNodeValue());
      // The indexed form hands its index, 7, to the callback; this is call 5, giving i7-5.
      assertEquals("i7-5", DynamicText.create(doc, (IndexedTextCallback) c, 7).getNodeValue());
      try
      {
         // The write must fail with NO_MODIFICATION_ALLOWED_ERR; neither it nor getName uses a
         // call, since the next value read is v6.
         text.setData("x");
         fail("Dynamic text was written");
      }
      catch (DOMException e)
      {
         assertEquals(DOMException.NO_MODIFICATION_ALLOWED_ERR, e.code);
      }

      Attr attr = DynamicAttr.create(doc, "name", (TextCallback) c);
      assertEquals("name", attr.getName());
      assertEquals("v6", attr.getValue());
      assertEquals("v7", attr.getNodeValue());
      Attr attrClone = (Attr) attr.cloneNode(true);
      assertEquals("v8", attrClone.getValue());
      assertEquals("v8", attrClone.getValue());

      // Call 9 with index 3 gives i3-9; getNamespaceURI makes no call.
      Attr nsAttr = DynamicAttr.create(doc, "urn:x", "p:n", (IndexedTextCallback) c, 3);
      assertEquals("urn:x", nsAttr.getNamespaceURI());
      assertEquals("i3-9", nsAttr.getValue());
   }

   public void testOtherDOM() throws Exception
   {
      Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
      try
      {
         DynamicText.create(doc, (TextCallback) new Counter());
         fail("Dynamic text made on another DOM");
      }
      catch (IllegalArgumentException e)
      {
      }
      try
      {
         DynamicAttr.create(doc, "a", (TextCallback) new Counter());
         fail("Dynamic attribute made on another DOM");
      }
      catch (IllegalArgumentException e)
      {
      }
   }
}

/*
 * Runs the XPath functions the way the compiler does: each argument goes in through setArg,
 * checkNumberArgs checks the count, then execute runs against m_ctx. setUp scans DOC and pushes
 * its document element as the current node, so each test starts with a new context at the root.
 * Tests that need another current node push it, then pop it again. Node-set arguments come from
 * FuncEncodedRef, which selects among the current node's children. values turns any result into a
 * comma-joined list of its items' string-values, so a failed assertion shows which nodes were
 * chosen.
 */
package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xml.dtm.DTM;
import com.raldevik.org.apache.xpath.Expression;
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XNodeSet;
import com.raldevik.org.apache.xpath.objects.XNumber;
import com.raldevik.org.apache.xpath.objects.XObject;
import com.raldevik.org.apache.xpath.objects.XSequence;
import com.raldevik.org.apache.xpath.objects.XString;
import com.raldevik.org.apache.xpath.operations.String;
import com.raldevik.util.test.MapDocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.DateTime;
import com.raldevik.util.xmlaccess.intrinsics.DynamicText;
import com.raldevik.util.xmlaccess.intrinsics.TextCallback;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.scanner.DOMCreator;
import com.raldevik.util.xmlaccess.scanner.XMLScanner;

import java.io.StringReader;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Tests for the XPath functions, run as the compiler runs them: arguments set with setArg,
 * their count checked, then execute, with the document element of a scanned document as the
 * current node.
 */
public class TestFunctions extends TestCase
{
   /**
    * Root has 12 element children. Four are unprefixed v, and one of those is not a number. Two
    * are in urn:p. Five are ref elements: three point at #a1 (one of them has text), one points at
    * a missing id, and one has no fragment. Last is the target with id a1.
    */
   private static final java.lang.String DOC = "<root xmlns:p='urn:p'>"
      + "<v>2</v><v>3</v><v>x</v><v>4</v><p:v>10</p:v><p:w>20</p:w>"
      + "<ref href='#a1'/><ref href='#missing'/><ref href='plain'/><ref href='#a1'>kept</ref>"
      + "<ref href='#a1'/><target id='a1'>7</target></root>";

   /**
    * Rebuilt by setUp for each test. The top of its current-node stack is what the no-argument
    * forms read, and whose children encoded-ref selects.
    */
   private XPathContext m_ctx;
   /**
    * Elements are looked up here to be pushed as the current node.
    */
   private Document m_doc;

   /**
    * Both DOC and the documents a finder serves go through this scanner-built DOM, so all trees
    * get their handles the same way.
    */
   private static Document scan(java.lang.String xml) throws Exception
   {
      return new DOMCreator(new XMLScanner(new StringReader(xml))).getCompleteDOM();
   }

   protected void setUp() throws Exception
   {
      m_doc = scan(DOC);
      m_ctx = new XPathContext();
      // The document element's handle is pushed, not the Document's, so the child selections below
      // start at root's children.
      m_ctx.pushCurrentNode(m_ctx.getDTMHandleFromNode(m_doc.getDocumentElement()));
   }

   /**
    * Arguments are set in index order before the count is checked. With an empty array no setArg
    * runs, and checkNumberArgs(0) alone accepts or rejects the no-argument form.
    */
   private XObject call(Function f, Expression[] args) throws Exception
   {
      for (int i = 0; i < args.length; i++)
         f.setArg(args[i], i);
      f.checkNumberArgs(args.length);
      return f.execute(m_ctx);
   }

   private XObject call(Function f, Expression arg) throws Exception
   {
      return call(f, new Expression[] { arg });
   }

   /**
    * A literal works as an argument expression because XObject.execute returns the value itself.
    */
   private static Expression str(java.lang.String s)
   {
      return new XString(s);
   }

   private static Expression num(double d)
   {
      return new XNumber(d);
   }

   /**
    * encoded-ref() of the current node's children.
    */
   private FuncEncodedRef refs(java.lang.String[] args) throws Exception
   {
      // Returned without executing it, so it is evaluated against whatever current node m_ctx
      // holds when a function runs it.
      FuncEncodedRef f = new FuncEncodedRef();
      for (int i = 0; i < args.length; i++)
         f.setArg(str(args[i]), i);
      f.checkNumberArgs(args.length);
      return f;
   }

   /**
    * The string-values of a node-set's nodes, joined by commas.
    */
   private static java.lang.String values(XObject nodes) throws Exception
   {
      StringBuffer buffer = new StringBuffer();
      // Each item of a node-set is a one-node XNodeSet, so asString gives that node's
      // string-value.
      Expression.XPathObjectIterator iter = nodes.asXPathObjectIterator();
      while (iter.hasNext())
         buffer.append(',').append(iter.next().asString());
      // Drops the leading comma, so ",2,3" becomes "2,3". At least one item is required: on an
      // empty result the buffer is empty and substring(1) throws.
      return buffer.substring(1);
   }

   public void testAggregatesOverNodes() throws Exception
   {
      Expression v = refs(new java.lang.String[] { "v" });
      Expression p = refs(new java.lang.String[] { "urn:p", "*" });
      assertEquals(4.0, call(new FuncCount(), v).num(), 0.0);
      // The "x" node is NaN: sum and product take it in, avg, min and max pass over it.
      assertTrue(Double.isNaN(call(new FuncSum(), v).num()));
      assertTrue(Double.isNaN(call(new FuncProduct(), v).num()));
      // The NaN item leaves both the total and the count: (2+3+4)/3 = 3, not 9/4.
      assertEquals(3.0, call(new FuncAvg(), v).num(), 0.0);
      assertEquals(2.0, call(new FuncMin(), v).num(), 0.0);
      assertEquals(4.0, call(new FuncMax(), v).num(), 0.0);
      // urn:p with * selects only p:v and p:w: 10+20 = 30 and 10×20 = 200.
      assertEquals(30.0, call(new FuncSum(), p).num(), 0.0);
      assertEquals(200.0, call(new FuncProduct(), p).num(), 0.0);
   }

   public void testAggregateRules() throws Exception
   {
      XPathObject[] items = { new XNumber(Double.NaN), null, new XNumber(5), new XNumber(3) };
      Expression withNulls = new XSequence(items);
      // count() counts every item, including the NaN and the null.
      assertEquals(4.0, call(new FuncCount(), withNulls).num(), 0.0);
      // Expected 4 = (5+3)/2: the NaN and the null item drop out of the average's count.
      assertEquals(4.0, call(new FuncAvg(), withNulls).num(), 0.0);
      assertEquals(3.0, call(new FuncMin(), withNulls).num(), 0.0);
      assertEquals(5.0, call(new FuncMax(), withNulls).num(), 0.0);
      Expression noNaN = new XSequence(new XPathObject[] { new XNumber(2), null, new XNumber(4) });
      assertEquals(6.0, call(new FuncSum(), noNaN).num(), 0.0);
      // 8 = 2×4 shows the null item is passed over; read as 0, it would make the product 0.
      assertEquals(8.0, call(new FuncProduct(), noNaN).num(), 0.0);

      // The test expects 0 for count, sum and product alike on no items, and NaN where nothing is
      // left to average or compare.
      Expression empty = new XNodeSet(m_ctx);
      assertEquals(0.0, call(new FuncCount(), empty).num(), 0.0);
      assertEquals(0.0, call(new FuncSum(), empty).num(), 0.0);
      assertEquals(0.0, call(new FuncProduct(), empty).num(), 0.0);
      assertTrue(Double.isNaN(call(new FuncAvg(), empty).num()));
      assertTrue(Double.isNaN(call(new FuncMin(), empty).num()));
      assertTrue(Double.isNaN(call(new FuncMax(), empty).num()));

      // A value that is not a node-set or a sequence is one item.
      assertEquals(1.0, call(new FuncCount(), num(9)).num(), 0.0);
   }

   public void testNumberStringBoolean() throws Exception
   {
      Expression[] none = new Expression[0];
      // XString.num trims the whitespace before matching the decimal pattern.
      assertEquals(4.5, call(new FuncNumber(), str(" 4.5 ")).num(), 0.0);
      // XNumber.str strips trailing zeros, so 1.0 is written "1".
      assertEquals("1", call(new FuncString(), num(1.0)).str());
      assertEquals(3.0, call(new FuncStringLength(), str("abc")).num(), 0.0);
      // The shared constant is expected, not a fresh XBoolean.
      assertSame(com.raldevik.org.apache.xpath.objects.XBoolean.S_FALSE, call(new FuncBoolean(), str("")));
      assertFalse(call(new FuncBoolean(), num(Double.NaN)).bool());
      assertTrue(call(new FuncBoolean(), refs(new java.lang.String[] { "v" })).bool());

      // Without an argument, the current node's string-value: the text below it.
      m_ctx.pushCurrentNode(m_ctx.getDTMHandleFromNode(m_doc.getElementsByTagName("p:v").item(0)));
      // p:v's only text is "10": its number is 10 and its length is 2.
      assertEquals(10.0, call(new FuncNumber(), none).num(), 0.0);
      assertEquals("10", call(new FuncString(), none).str());
      assertEquals(2.0, call(new FuncStringLength(), none).num(), 0.0);
      m_ctx.popCurrentNode();
      // After the pop the root is current again. Its string-value joins every text below it in
      // document order: 2, 3, x, 4, 10, 20, kept, 7. The empty refs add nothing.
      assertEquals("23x41020kept7", call(new FuncString(), none).str());

      // This String is the unary operation class imported from operations. That is why the file
      // spells java.lang.String out everywhere else. The operand's string form must keep the sign
      // and the leading zero.
      String op = new String();
      op.setRight(num(-0.5));
      assertEquals("-0.5", op.execute(m_ctx).str());
   }

   public void testRounding() throws Exception
   {
      double[] in = { 2.5, -2.5, 2.4, -1.5, 1.2 };
      // Halves go toward positive infinity: 2.5 gives 3, but -2.5 gives -2 and -1.5 gives -1.
      // Rounding half away from zero would give -3 and -2.
      double[] round = { 3, -2, 2, -1, 1 };
      double[] floor = { 2, -3, 2, -2, 1 };
      double[] ceiling = { 3, -2, 3, -1, 2 };
      for (int i = 0; i < in.length; i++)
      {
         assertEquals("round " + in[i], round[i], call(new FuncRound(), num(in[i])).num(), 0.0);
         assertEquals("floor " + in[i], floor[i], call(new FuncFloor(), num(in[i])).num(), 0.0);
         assertEquals("ceiling " + in[i], ceiling[i], call(new FuncCeiling(), num(in[i])).num(), 0.0);
      }
      assertTrue(Double.isNaN(call(new FuncRound(), num(Double.NaN)).num()));
   }

   public void testArgumentCounts() throws Exception
   {
      Function[] functions = { new FuncFloor(), new FuncNumber(), new FuncDocument(), new FuncEncodedRef(), new FuncCurrentTime() };
      int[] wrongCounts = { 0, 2, 1, 0, 1 };
      // The message names the accepted count: exactly one, zero or one, exactly two, one or more,
      // none.
      java.lang.String[] expected = { "1", "0-1", "2", "1+", "0" };
      for (int i = 0; i < functions.length; i++)
      {
         try
         {
            functions[i].checkNumberArgs(wrongCounts[i]);
            fail("No error for " + wrongCounts[i] + " arguments");
         }
         catch (WrongNumberArgsException e)
         {
            assertEquals(expected[i], e.getMessage());
         }
      }
      try
      {
         // Index 2 is a third argument. setArg itself refuses it, with the same message
         // checkNumberArgs gives.
         new FuncDocument().setArg(str("x"), 2);
         fail("A third argument was set");
      }
      catch (WrongNumberArgsException e)
      {
         assertEquals("2", e.getMessage());
      }
   }

   public void testCurrentTime() throws Exception
   {
      // Fixing startTime lets DateTime.getDateTime compute the expected text. The second call must
      // match, so the time is the context's and does not move between calls.
      m_ctx.startTime = 1700000000000L;
      XObject first = call(new FuncCurrentTime(), new Expression[0]);
      assertEquals(DateTime.getDateTime(1700000000000L), first.str());
      assertEquals(first.str(), call(new FuncCurrentTime(), new Expression[0]).str());
   }

   public void testDocument() throws Exception
   {
      Expression[] args = { str("base.xml"), str("other.xml") };
      // With no finder set, document() gives an empty node-set.
      assertEquals(0.0, call(new FuncCount(), call(new FuncDocument(), args)).num(), 0.0);

      MapDocumentFinder finder = new MapDocumentFinder(m_ctx);
      finder.put("other.xml", scan("<other>found</other>"));
      m_ctx.setDocumentFinder(finder);
      // The first argument reaches the finder as the base URI and the second as the name;
      // lastBaseURI records the first.
      XObject found = call(new FuncDocument(), args);
      NodeIterator nodes = found.asNodeSet();
      // The result holds the Document node itself, and nothing else.
      assertEquals(org.w3c.dom.Node.DOCUMENT_NODE, nodes.nextNode().getNodeType());
      assertNull(nodes.nextNode());
      assertEquals("found", found.str());
      assertEquals("base.xml", finder.lastBaseURI);

      // A null first argument reaches the finder as a null URI.
      XObject notFound = call(new FuncDocument(), new Expression[] { new XObject(null), str("none.xml") });
      // none.xml is not in the map, so the finder returns null and the result is an empty, false
      // node-set.
      assertFalse(notFound.bool());
      assertNull(finder.lastBaseURI);
   }

   public void testEncodedRef() throws Exception
   {
      // One argument is a local name in no namespace, so p:v is not selected.
      assertEquals("2,3,x,4", values(refs(new java.lang.String[] { "v" }).execute(m_ctx)));
      // With two arguments, the first is the namespace URI and the second the local name.
      assertEquals("10", values(refs(new java.lang.String[] { "urn:p", "v" }).execute(m_ctx)));
      assertEquals("10,20", values(refs(new java.lang.String[] { "urn:p", "*" }).execute(m_ctx)));
      // * alone matches all 12 children, across namespaces.
      assertEquals(12, refs(new java.lang.String[] { "*" }).execute(m_ctx).mutableNodeset().getLength());
      // Without a finder each ref is itself.
      assertEquals(",,,kept,", values(refs(new java.lang.String[] { "ref" }).execute(m_ctx)));

      // With one, an empty ref with href="#id" is its target, once, in document order; an id
      // not found leaves it out.
      m_ctx.setDocumentFinder(new MapDocumentFinder(m_ctx));
      XObject refs = refs(new java.lang.String[] { "ref" }).execute(m_ctx);
      // In document order: the plain ref stays itself (""), the #missing ref is dropped, the ref
      // with text stays itself ("kept"), and the two empty #a1 refs together give the target once
      // ("7").
      assertEquals(",kept,7", values(refs));
      NodeIterator nodes = refs.asNodeSet();
      assertEquals("plain", ((Element) nodes.nextNode()).getAttribute("href"));
      // Skips the ref that has text.
      nodes.nextNode();
      assertEquals("target", nodes.nextNode().getNodeName());
   }

   public void testTreesChangedByTheCaller() throws Exception
   {
      // A dynamic text whose callback cannot calculate its text adds nothing.
      m_doc = scan("<r><v>1</v><v>2</v></r>");
      Element first = (Element) m_doc.getDocumentElement().getFirstChild();
      // The callback returns null: no text can be calculated.
      first.appendChild(DynamicText.create(m_doc, new TextCallback()
      {
         public java.lang.String returnText()
         {
            return null;
         }
      }));
      m_ctx = new XPathContext();
      m_ctx.pushCurrentNode(m_ctx.getDTMHandleFromNode(first));
      assertEquals("1", call(new FuncString(), new Expression[0]).str());
      m_ctx.pushCurrentNode(m_ctx.getDTMHandleFromNode(m_doc.getDocumentElement()));
      // Only the scanned texts add up: 1+2 = 3.
      assertEquals(3.0, call(new FuncSum(), refs(new java.lang.String[] { "v" })).num(), 0.0);

      // A node added after the tree was numbered has no handle and is passed over.
      Element added = m_doc.createElement("v");
      added.appendChild(m_doc.createTextNode("100"));
      // Added after the context numbered the tree, between the two v children.
      m_doc.getDocumentElement().insertBefore(added, first.getNextSibling());
      assertEquals(2.0, call(new FuncCount(), refs(new java.lang.String[] { "v" })).num(), 0.0);
      assertEquals(3.0, call(new FuncSum(), refs(new java.lang.String[] { "v" })).num(), 0.0);
      // Both the element and its text lack a handle, which is why count and sum above ignore them.
      assertEquals(DTM.NULL, m_ctx.getDTMHandleFromNode(added));
      assertEquals(DTM.NULL, m_ctx.getDTMHandleFromNode(added.getFirstChild()));
   }
}

/*
 * Checks the following: how XPathObjectFactory turns Java values into XPath values with a type
 * code, string, number and boolean; the mapping between type codes and names; parsing strings as
 * XPath numbers; XPathFormatter's text for numbers and booleans; and that XPathObjectSupport's
 * variable scope name is kept per thread. assertValue checks all four views of one value, so each
 * case in testCreate takes one line.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Tests for the XPath values made from Java values, their formatting, and the variable scope
 * name.
 */
public class TestXPathObjects extends TestCase
{
   private static void assertValue(XPathObject value, int typeCode, String string, double number,
      boolean bool)
   {
      assertEquals(typeCode, value.getTypeCode());
      assertEquals(string, value.asString());
      assertEquals(number, value.asNumber(), 0.0);
      assertEquals(bool, value.asBoolean());
   }

   public void testCreate() throws Exception
   {
      // The string keeps its spaces as text, but its number trims them to 12, and a non-empty
      // string is true.
      assertValue(XPathObjectFactory.create(" 12 "), XPathObjectTypes.XPATH_OBJECT_STRING, " 12 ", 12, true);
      assertValue(XPathObjectFactory.create(2.5), XPathObjectTypes.XPATH_OBJECT_NUMBER, "2.5", 2.5, true);
      assertValue(XPathObjectFactory.create(Long.valueOf(3)), XPathObjectTypes.XPATH_OBJECT_NUMBER, "3", 3, true);
      assertValue(XPathObjectFactory.create(true), XPathObjectTypes.XPATH_OBJECT_BOOLEAN, "true", 1, true);
      assertValue(XPathObjectFactory.create(Boolean.FALSE), XPathObjectTypes.XPATH_OBJECT_BOOLEAN, "false", 0, false);
      // The cast to Object selects the general create; a StringBuffer becomes a string value.
      assertValue(XPathObjectFactory.create((Object) new StringBuffer("-4")), XPathObjectTypes.XPATH_OBJECT_STRING, "-4", -4, true);
      // The empty node-set reads as the empty string, NaN and false.
      assertValue(XPathObjectFactory.getEmptyNodeset(), XPathObjectTypes.XPATH_OBJECT_NODE_SET, "", Double.NaN, false);
      assertEquals("number", XPathObjectFactory.create(1).getTypeName());
      assertEquals("node-set", XPathObjectFactory.getEmptyNodeset().getTypeName());

      // A sequence takes its number and string from its first item.
      XPathObject seq = XPathObjectFactory.create(Arrays.asList(new Object[] { "7", XPathObjectFactory.create(8) }));
      assertValue(seq, XPathObjectTypes.XPATH_OBJECT_SEQUENCE, "7", 7, true);
      assertEquals(2, seq.asSequence().size());
      // An empty sequence reads the same as the empty node-set.
      assertValue(XPathObjectFactory.create(Arrays.asList(new Object[0])), XPathObjectTypes.XPATH_OBJECT_SEQUENCE, "", Double.NaN, false);
   }

   public void testTypeNamesAndCodes()
   {
      int[] codes = { XPathObjectTypes.XPATH_OBJECT_BOOLEAN, XPathObjectTypes.XPATH_OBJECT_NUMBER,
         XPathObjectTypes.XPATH_OBJECT_STRING, XPathObjectTypes.XPATH_OBJECT_NODE_SET,
         XPathObjectTypes.XPATH_OBJECT_SEQUENCE };
      for (int i = 0; i < codes.length; i++)
         assertEquals(codes[i], XPathObjectFactory.getTypeCode(XPathObjectFactory.getTypeName(codes[i])));
      // getTypeName(5) is expected to answer "unknown", and an unrecognised name gives
      // XPATH_OBJECT_UNKNOWN.
      assertEquals("unknown", XPathObjectFactory.getTypeName(5));
      assertEquals(XPathObjectTypes.XPATH_OBJECT_UNKNOWN, XPathObjectFactory.getTypeCode("date"));
   }

   public void testNumberOfString()
   {
      assertEquals(-1.5, XPathObjectFactory.asNumber(" -1.5\n"), 0.0);
      assertEquals(0.5, XPathObjectFactory.asNumber(".5"), 0.0);
      // Only an optional minus, digits and one dot, with surrounding whitespace, make a number; an
      // exponent, plus sign, inner space, lone minus or empty string give NaN.
      String[] notNumbers = { "x", "", "1e3", "+1", "1 2", "-" };
      for (int i = 0; i < notNumbers.length; i++)
         assertTrue(notNumbers[i], Double.isNaN(XPathObjectFactory.asNumber(notNumbers[i])));
   }

   public void testFormatter()
   {
      assertEquals("1", XPathFormatter.formatAsText(1.0));
      assertEquals("0.5", XPathFormatter.formatAsText(0.5));
      assertEquals("-12.25", XPathFormatter.formatAsText(-12.25));
      // Negative zero prints as 0, and 1e21 and 1e-7 are written as full decimals with no
      // exponent.
      assertEquals("0", XPathFormatter.formatAsText(-0.0));
      assertEquals("1000000000000000000000", XPathFormatter.formatAsText(1e21));
      assertEquals("0.0000001", XPathFormatter.formatAsText(1e-7));
      assertEquals("NaN", XPathFormatter.formatAsText(Double.NaN));
      assertEquals("Infinity", XPathFormatter.formatAsText(Double.POSITIVE_INFINITY));
      assertEquals("-Infinity", XPathFormatter.formatAsText(Double.NEGATIVE_INFINITY));
      assertEquals("42", XPathFormatter.formatAsText(42));
      // The long overload prints every digit of a value that a double cannot hold exactly.
      assertEquals("9007199254740993", XPathFormatter.formatAsText(9007199254740993L));
      assertEquals("false", XPathFormatter.formatAsText(false));
      assertEquals("2", XPathObjectFactory.asString(2.0));
   }

   public void testVariableScopeName() throws Exception
   {
      assertEquals("<none>", XPathObjectSupport.getVariableScopeName());
      XPathObjectSupport.setVariableScopeName("outer");
      try
      {
         final String[] seen = new String[1];
         Thread other = new Thread()
         {
            public void run()
            {
               seen[0] = XPathObjectSupport.getVariableScopeName();
            }
         };
         other.start();
         other.join();
         assertEquals("<none>", seen[0]);
         assertEquals("outer", XPathObjectSupport.getVariableScopeName());
      }
      finally
      {
         // Clearing with null in finally keeps "outer" from leaking into later tests on this
         // thread.
         XPathObjectSupport.setVariableScopeName(null);
      }
   }
}

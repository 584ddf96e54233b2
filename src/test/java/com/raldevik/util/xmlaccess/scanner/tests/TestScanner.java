package com.raldevik.util.xmlaccess.scanner.tests;

import com.raldevik.util.test.AssertFile;
import com.raldevik.util.xmlaccess.intrinsics.DirectNamespaceLookup;
import com.raldevik.util.xmlaccess.scanner.DOMCreator;
import com.raldevik.util.xmlaccess.scanner.Encoding;
import com.raldevik.util.xmlaccess.scanner.IncrementalDOMException;
import com.raldevik.util.xmlaccess.scanner.XMLScanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.CharBuffer;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
* Tests for XMLScanner and DOMCreator.
*/

public class TestScanner  extends  TestCase  {
   
   /** Input files for this class. */                                            
   private static final String IN_DIR = "src/test/resources/com/raldevik/util/xmlaccess/scanner/tests/input/";
   /** Output files for this class. */                                        
   private static final String OUT_DIR = "src/test/resources/com/raldevik/util/xmlaccess/scanner/tests/output/";

   /**
    * Element names of numberedNodes.xml in document order. Each name's digits extend its parent's
    * name.
    */
   String[] nodeNames = { "node1" 
                              , "node11", "node111", "node112", "node113", "node1131", "node11311", "node114"
                              , "node12", "node121", "node1211", "node12111", "node12112", "node12113", "node121131"
                              , "node13", "node14", "node141", "node1411", "node14111", "node14112", "node14113"
                              , "node141131" };

   /**
    * Bit flags for buildInputFile, which may be combined with |.
    */
   private static final int SKIP_XML_DECL = 1;
   private static final int SKIP_ENCODING_DECL = 2;

   public TestScanner(String name)
   {
      super(name);
   }
   public static void main(String[] argv) throws Exception 
   {
	  // Runs only testEncoding when started from the command line.
	  TestScanner tst = new TestScanner("main");
	  tst.testEncoding();
   }
   
   public static Test suite()
   {
      return new TestSuite(TestScanner.class);
   }

   
   
   /** 
    * The prefix of the input file names.
    *
    */
   public String getFilePrefix()
   {
      return IN_DIR;
   }
   
   public void testIterators() throws Exception
   {
      System.out.println("***** testIterators *****");
      
      DOMCreator scanner = getDOMCreator("numberedNodes.xml");
      Document d = scanner.getIncrementalDOM();
      
      NodeList l;
      Node n;
      
      // test top-level children
      l = d.getDocumentElement().getChildNodes();
      assertEquals("getChildNodes length wrong ", 9, l.getLength());
      int nodeNum = 1;
      // Only the first four children are checked. Non-element children are skipped, and the
      // elements among them must be numbered consecutively from node11.
      for(int i = 1; i <= 4; i++)
      {
         n = l.item(i-1);
         assertNotNull("getChildNodes["+i+"] is null!", n);
         if (n.getNodeType() == Node.ELEMENT_NODE)
         {
            assertEquals("getChildNodes["+i+"] has wrong name!", "node1"+nodeNum, n.getNodeName());
            nodeNum++;
         }
      }

      // test all children
      l = d.getElementsByTagName("*");
      // getElementsByTagName("*") returns elements in document order, which is the order nodeNames
      // is listed in.
      assertEquals("getElementsByTagName('*') length wrong ", nodeNames.length, l.getLength());
      for(int i = 0; i < nodeNames.length; i++)
      {
         n = l.item(i);
         assertNotNull("elemenstByTagName('*')["+i+"] is null!", n);
         assertEquals("elementsByTagName('*')["+i+"] has wrong name!", nodeNames[i], n.getNodeName());
      }
      
      // test one level down, first level
      l = d.getElementsByTagName("node12");
      assertEquals("getElementsByTagName('node12') length wrong ", 1, l.getLength());
      n = l.item(0);
      assertEquals("getElementsByTagName('node12') has wrong name", "node12", n.getNodeName());
      Element e = (Element)n;
      l = e.getElementsByTagName("*");
      assertEquals("getElementsByTagName('node12') length wrong ", 6, l.getLength());
      // List position 0 under node12 corresponds to nodeNames[9], node121, hence the offset of 9.
      for(int i = 9; i < 15; i++)
      {
         n = l.item(i-9);
         assertNotNull("elements of node12["+(i-9)+"] is null!", n);
         assertEquals("elements of node12["+(i-9)+"] has wrong name!", nodeNames[i], n.getNodeName());
      }
      
      // test one level down, last level
      l = e.getElementsByTagName("node12113");
      assertEquals("getElementsByTagName('node12113') length wrong ", 1, l.getLength());
      n = l.item(0);
      assertEquals("getElementsByTagName('node12113') has wrong name", "node12113", n.getNodeName());
      
      // test non-existent node
      l = e.getElementsByTagName("node13");
      assertEquals("getElementsByTagName('node12113') length wrong ", 0, l.getLength());
   }

   public void testText() throws Exception
   {
      System.out.println("***** testText *****");
      
      DOMCreator scanner = getDOMCreator("splitText.xml");
      Document d = scanner.getIncrementalDOM();

      Node n = d.getDocumentElement().getFirstChild();
      assertEquals("Didn't get text node.", Node.TEXT_NODE, n.getNodeType());
      assertEquals("Wrong value in text node.", "This is text", n.getNodeValue());
      // Checked before the split, so the sibling seen later can only have come from splitText.
      assertNull("Text node has sibling before split.", n.getNextSibling());
      
      Text t = (Text)n;
      
      try
      {
         // Offsets outside 0 to the text length must raise INDEX_SIZE_ERR. "This is text" has 12
         // characters, so both -5 and 25 are out of range.
         t.splitText(-5);
         fail("Didn't get exception on splitText(-5)");
      }
      catch (DOMException de)
      {
         assertEquals("Not correct code on splitText(-5)", DOMException.INDEX_SIZE_ERR, de.code);
      }
      try
      {
         t.splitText(25);
         fail("Didn't get exception on splitText(25)");
      }
      catch (DOMException de)
      {
         assertEquals("Not correct code on splitText(25)", DOMException.INDEX_SIZE_ERR, de.code);
      }
      
      // Splitting at 6 leaves "This i" in t and moves "s text" into a new following sibling.
      t.splitText(6);
      
      assertEquals("Wrong value in text node after split.", "This i", t.getNodeValue());
      n = t.getNextSibling();
      assertNotNull("Sibling null after split", n);
      assertEquals("Didn't get text node sibling after split.", Node.TEXT_NODE, n.getNodeType());
      assertEquals("Wrong value in sibling text node after split.", "s text", n.getNodeValue());
      
      // normalize must merge the two adjacent text nodes back into one.
      d.normalize();
      n = d.getDocumentElement().getFirstChild();
      assertNotNull("Document element has no child after normalize.", n);
      assertEquals("Didn't get text node.", Node.TEXT_NODE, n.getNodeType());
      assertEquals("Wrong value in text node.", "This is text", n.getNodeValue());
      assertNull("Text node has sibling after normalize split.", n.getNextSibling());
   }
   
   
	
	public void testDOM() throws Exception
	{
	    
		System.out.println("***** testDOM *****");
		DOMCreator scanner = getDOMCreator("xmlStructures.xml");
		Document d = scanner.getIncrementalDOM();
		// Writes the traversal to an .out file, then compares it with the stored .txt reference.
		traverse(d, outFile("xmlStructures.out"));
		AssertFile.textFileIsSame("xmlStructures.xml - contents wrong"
			, OUT_DIR + "xmlStructures.txt", OUT_DIR + "xmlStructures.out");
        
		scanner = getDOMCreator("entity.xml");
		d = scanner.getIncrementalDOM();
		traverse(d, outFile("entity.out"));
		AssertFile.textFileIsSame("entity.xml - contents wrong"
			,OUT_DIR + "entity.txt", OUT_DIR + "entity.out");
	}
	
	public void testErrs() throws Exception
	{
       System.out.println("***** testErrs *****");
       
       File inDir = new File(IN_DIR);
       File[] files = inDir.listFiles();
       // listFiles returns null when the directory is missing or is not a directory.
       if (files == null)
          fail("No files in IN_DIR");   
       for(int i = 0; i < files.length; i++)
       {
          // Every file whose name starts with "bad" must fail both the complete and the
          // incremental build.
          if (files[i].getName().startsWith("bad"))
          {
             System.out.println("\tfile : " + files[i].getName());
             DOMCreator scanner = getDOMCreator(files[i].getName());
             
             // create a complete dom
             try
             {
                scanner.getCompleteDOM();
                fail("Didn't get exception for " + files[i].getName());
             }
             // Expected exception on bad parse
             catch (IOException e)
             {
             }   
             // Expected exception on bad parse
             catch (SAXException e)
             {
             }
             // Bad to get any other exceptions!
             catch (Exception e)
             {
                fail("Unknown exception " + e + " for " + files[i].getName());
             }
             
             // create an incremental dom
             try
             {
                // A new creator opens a new stream, because the first one has already read its
                // input.
                scanner = getDOMCreator(files[i].getName());
                Document d = scanner.getIncrementalDOM();
                traverse(d, null);
                fail("Didn't get exception for incremental read of " + files[i].getName());
             }
             // Expected exception on bad parse
             catch (IncrementalDOMException e)
             {
             }   
             // Bad to get any other exceptions!
             catch (Exception e)
             {
                fail("Unknown exception " + e + " for incremental read of " + files[i].getName());
             }
          }
       }
    }
	
    
    public void testGood() throws Exception
    {
       System.out.println("***** testGood *****");
       File inDir = new File(IN_DIR);
       File[] files = inDir.listFiles();
       if (files == null)
          fail("No files in IN_DIR");
       for(int i = 0; i < files.length; i++)
       {
          // Every "good" file must parse both completely and incrementally without any exception.
          if (files[i].getName().startsWith("good"))
          {
             DOMCreator scanner = null;
             try
             {
                System.out.println("\tfile : " + files[i].getName());
                scanner = getDOMCreator(files[i].getName());
                scanner.getCompleteDOM();
             }
             catch (Exception e)
             {
                fail("Unexpected exception "+e+" for "+files[i].getName());
             }
             
             // create an incremental dom
             try
             {
                scanner = getDOMCreator(files[i].getName());
                Document d = scanner.getIncrementalDOM();
                traverse(d, null);
             }
             catch (Exception e)
             {
                fail("Unexpected exception "+e+" for incremental read of "+files[i].getName());
             }
      
             // Also read Unicode files through a UTF-8 Reader that
             // may return partial blocks.
             if (files[i].getName().startsWith("goodUnicode")) {
                try {
                   FileInputStream inStrm = new FileInputStream(IN_DIR + files[i].getName());
                   Reader reader = new SmallBlockReader(new InputStreamReader(inStrm, "UTF-8"));
                   DOMCreator scanner2 = getDOMCreator(new InputSource(reader));
                   scanner2.getCompleteDOM();
                   // Reading to the end closed the reader.
                   try {
                      reader.read();
                      fail("Reader still open after reading " + files[i].getName());
                   } catch (IOException e) {
                   }
                   reader.close();
                } catch (Exception e) {
                   fail("Unexpected exception using InputStreamReader "+e+" for "+files[i].getName());
                }
             }
          }
       }
    }
    
    
    public void testNamespaces() throws Exception
    {
       System.out.println("***** testNamespaces *****");
       File nsxml = new File(IN_DIR, "namespaces.xml");
       DOMCreator scanner = getDOMCreator(nsxml.getName());
       Document doc = scanner.getIncrementalDOM();
       
       Element el = doc.getDocumentElement();
       // Elements built by DOMCreator implement DirectNamespaceLookup. The cast fails for any
       // other DOM.
       DirectNamespaceLookup dnl = (DirectNamespaceLookup)el;
       assertEquals("wrong top-ns1", "http://www.vendor.example/1", dnl.getNSForPrefix("ns1"));
       assertEquals("wrong top-default", "http://www.default.com/1", dnl.getNSForPrefix(""));
       
       Element mid = (Element)el.getFirstChild();
       dnl = (DirectNamespaceLookup)mid;
       assertEquals("wrong mid-ns1", "http://www.vendor.example/1", dnl.getNSForPrefix("ns1"));
       assertEquals("wrong mid-ns2", "http://www.vendor.example/2", dnl.getNSForPrefix("ns2"));
       assertEquals("wrong mid-default", "", dnl.getNSForPrefix(""));
       // Lookups must reflect xmlns attributes added after parsing, not only the declarations read
       // from the file.
       mid.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns2", "http://www.vendor.example/2a");
       assertEquals("wrong bot-ns2a", "http://www.vendor.example/2a", dnl.getNSForPrefix("ns2"));
       Attr newAttr = doc.createAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns2");
       newAttr.setNodeValue("http://www.vendor.example/2b");
       // Replacing the declaration through an Attr node must be seen the same way as
       // setAttributeNS.
       mid.setAttributeNodeNS(newAttr);
       assertEquals("wrong mid-ns2b", "http://www.vendor.example/2b", dnl.getNSForPrefix("ns2"));
       
       Element bot = (Element)mid.getFirstChild();
       dnl = (DirectNamespaceLookup)bot;
       assertEquals("wrong bot-ns1", "http://www.vendor.example/1a", dnl.getNSForPrefix("ns1"));
       // bot declares no ns2 itself, so it sees mid's replaced binding 2b, not the parsed one.
       assertEquals("wrong bot-ns2b", "http://www.vendor.example/2b", dnl.getNSForPrefix("ns2"));
       assertEquals("wrong bot-ns3", "http://www.vendor.example/3", dnl.getNSForPrefix("ns3"));
       assertEquals("wrong bot-default", "http://www.default.com/2", dnl.getNSForPrefix(""));
       
       bot.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns4", "http://www.vendor.example/4");
       assertEquals("wrong bot-ns4", "http://www.vendor.example/4", dnl.getNSForPrefix("ns4"));
       
       Element bot2 = (Element)bot.getNextSibling();
       dnl = (DirectNamespaceLookup)bot2;
       // bot2 is a sibling of bot, so bot's ns1 and ns3 declarations do not apply. It sees the
       // top-level ns1 instead.
       assertEquals("wrong bot2-ns1", "http://www.vendor.example/1", dnl.getNSForPrefix("ns1"));
       assertEquals("wrong bot2-ns2b", "http://www.vendor.example/2b", dnl.getNSForPrefix("ns2"));
       // A prefix with no binding gives null, while an undeclared default namespace gives an empty
       // string.
       assertEquals("wrong bot2-ns3", null, dnl.getNSForPrefix("ns3"));
       assertEquals("wrong bot2-default", "", dnl.getNSForPrefix(""));

       // Declared on the parent after bot2 was read, yet bot2 must see it, so inherited lookups
       // follow later changes to ancestors.
       mid.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns5", "http://www.vendor.example/5");
       assertEquals("wrong bot2-ns5", "http://www.vendor.example/5", dnl.getNSForPrefix("ns5"));       
    }

    /**
     * Test constructing and reading back in files with various encodings.
     * 
     * <P>This method does the test for encodings with fully-formed XML declarations.
     */
    public void testEncoding() throws Exception
    {
        System.out.println("***** testEncoding *****");

        // plain ASCII text that exists in all encodings
        String text = "abc";
        
        // test all standard encodings
        Iterator encodings = Encoding.getStandardEncodings();
        while (encodings.hasNext())
        {
            String encoding = (String)encodings.next();
            
            // Build the input file.
            String filename = buildInputFile(encoding, 0, text);
            
            // See if it was parsed correctly.            
            assertParsedEncoding(filename, encoding, text);
        }
    }
    
    
    /**
     * Test constructing and reading back in files with various encodings.
     * 
     * <P>This method does the test for files without an XML declaration.
     */
    public void testEncodingMissingXmlDecls() throws Exception
    {
        System.out.println("***** testEncodingMissingXmlDecls *****");

        // text with a non-ASCII character
        // (LATIN CAPITAL LETTER A WITH ACUTE)
        String text = "\u00C1bc";
        
        // these should work even without an XML declaration
        String[] encodings = { "UTF-8", "UTF-16" };
        for (int i = 0, count = encodings.length; i < count; i++) {
            String encoding = encodings[i];
            
            // Build the input file.
            String filename = buildInputFile(encoding, SKIP_XML_DECL, text);
            
            // See if it was parsed correctly.            
            assertParsedEncoding(filename, encoding, text);
        }
        
        // these should fail without an XML declaration
        encodings = new String[] { "UTF-16BE", "UTF-16LE" };
        for (int i = 0, count = encodings.length; i < count; i++) {
            String encoding = encodings[i];
            
            // Build the input file.
            String filename = buildInputFile(encoding, SKIP_XML_DECL, text);
            
            // See if it generates the correct error message when not parsed correctly.
            assertParseErrorContains(filename, encoding, "Missing XML declaration");
        }
    }
    
    
    /**
     * Test constructing and reading back in files with various encodings.
     * 
     * <P>This method does the test for encodings that lack an XML encoding
     * declaration.  It expects UTF-8, UTF-16, UTF-16BE and UTF-16LE
     * to work without the declaration present.
     * 
     * <P>It also tests the encoding EBCDIC-CP-US and
     * expects it to fail because it cannot determine the encoding from
     * the file.
     */
    public void testEncodingMissingEncodingDecls() throws Exception
    {
        // text with a non-ASCII character
        // (LATIN CAPITAL LETTER A WITH ACUTE)
        String[] encodings = { "UTF-8", "UTF-16", "UTF-16BE", "UTF-16LE" };
        String text = "\u00C1bc";
        for (int i = 0, count = encodings.length; i < count; i++) {
            String encoding = encodings[i];
            
            // Build the input file.
            String filename = buildInputFile(encoding, SKIP_ENCODING_DECL, text);
            
            // See if it was parsed correctly.            
            assertParsedEncoding(filename, encoding, text);
        }
        
        // These should not work.
        String encoding = "EBCDIC-CP-US";
        String filename = buildInputFile(encoding, SKIP_ENCODING_DECL, text);            
        assertParseErrorContains(filename, encoding, "Missing encoding declaration");
    }
    
    
    /**
     * Build an input file to test an encoding.
     * 
     * <P>This method will create an XML file containing a
     * specified reference string (refText) encoded in a
     * particular manner.  Unless the options skip it, it will
     * have an XML declaration that matches the encoding type.
     * 
     * <BR>( Rules for XML declarations:
     * <UL>
     * <LI>If the XML declaration exists, it must come first
     * and there must be nothing but white space before
     * the XML declaration.</LI>
     * 
     * <LI>If the XML declaration is missing, then the first
     * character must be '<'.</LI>
     * 
     * <LI>If the encoding decl is missing then the parser must be
     * able to detect the encoding and the XML file must be
     * UCS-2 (fixed width 16-bit) or UCS-4 (fixed width 32-bit)
     * or the file characters must all be ASCII.</LI>
     * </UL>
     * )
     * 
     * @param encoding    The encoding to test.
     * @param options     One or more option flags
     *                      (SKIP_XML_DECL, SKIP_ENCODING_DECL).
     * @param refText     The text to emit into the XML file.
     * @return The filename of the XML file that was created.
     */
    private String buildInputFile(String encoding, int options, String refText)
    {
        // convert encoding to Java-supported name
        String javaEncoding = Encoding.toJava(encoding);

        // create output stream
        FileOutputStream outStrm = null;
        
        // decide what to emit
        boolean emitXmlDecl = (options & SKIP_XML_DECL) == 0;
        // An encoding declaration lives inside the XML declaration, so SKIP_XML_DECL also drops
        // it.
        boolean emitEncodingDecl = emitXmlDecl && (options & SKIP_ENCODING_DECL) == 0;
        
        // create filename based on encoding name
        String filename = OUT_DIR + "encoding." + encoding;
        // For example, UTF-16 with SKIP_XML_DECL gives OUT_DIR + "encoding.UTF-16.noxmldecl.xml".
        // Each option set gets its own file, so runs do not overwrite each other's inputs.
        if (!emitXmlDecl) {
            filename += ".noxmldecl";
        } else if (!emitEncodingDecl) {
            filename += ".noencodingdecl";
        }
        filename += ".xml";
        
        // write the XML file containing the reference text
        try
        {
            outStrm = new FileOutputStream(filename);
            // The writer uses the Java name, but the declaration text below uses the standard
            // name, because that is the name the parser must report back.
            OutputStreamWriter wrt = new OutputStreamWriter(outStrm,javaEncoding);
            
            // emit xml declaration
            if (emitXmlDecl) {
                wrt.write("<?xml version='1.0'");
                
                // with the encoding declaration
                if (emitEncodingDecl) {
                    wrt.write(" encoding = '");
                    wrt.write(encoding);
                    wrt.write("'");
                }
                
                wrt.write("?>\n");
            }
            
            // emit reference text
            wrt.write("<topNode>");
            wrt.write(refText);
            wrt.write("</topNode>\n");
            // Only outStrm is closed below. Without this flush, the text still buffered in the
            // writer's encoder would never reach the file.
            wrt.flush();
        } catch (IOException ex)
        {
            // fail() throws out of the method, so the returned name is only reached after a
            // successful write.
            fail("Couldn't build an input file for encoding " + encoding +
                 " in file " + filename);
        } finally {
            if (outStrm != null) {
                try {
                    outStrm.close();                 
                }
                catch (IOException ex) {
                    // ignore
                }
            }
        }
        
        return filename;
    }
    
    
    /**
     * Asserts that the file was parsed correctly.
     * 
     * @param filename     The filename to check.
     * @param encoding     The corresponding file encoding.
     * @param refText      The reference text that corresponds to the text in the file.
     */
    private void assertParsedEncoding(String filename, String encoding, String refText) {
        // Test if the parse works.
        InputSource s = null;
        try {
            s = new InputSource(new FileInputStream(filename));
            DOMCreator scanner = getDOMCreator(s);
            Document d = scanner.getCompleteDOM();
            Element e = d.getDocumentElement();
            assertEquals("Wrong string with encoding " + encoding,
                         refText, e.getFirstChild().getNodeValue());
            // The scanner is expected to record on the InputSource the encoding it used. This must
            // equal the standard name written into the declaration, not the Java name the file was
            // written with.
            assertEquals("Source contains wrong encoding.",
                         encoding, s.getEncoding());
        } catch (Exception e) {
            // Failed assertEquals calls above also throw an Error, so they reach JUnit directly.
            // Only scanner or I/O exceptions end up here.
            fail("Unexpected exception reading file " + filename + " for encoding " + encoding +
                 " (detected encoding " + (s == null ? "unknown" : s.getEncoding()) + ")." + '\n' + e);
        }
    }
    
    
    /**
     * Asserts that a parse error was triggered when parsing a file.
     * 
     * @param filename     The XML file to attempt to parse.
     * @param encoding     The corresponding file encoding.
     * @param errorText    The text to compare the exception message against.
     */
    private void assertParseErrorContains(String filename, String encoding, String errorText) {
        // Test if the parse fails.
        try {
            InputSource s = new InputSource(new FileInputStream(filename));
            DOMCreator scanner = getDOMCreator(s);
            scanner.getCompleteDOM();  
            
            // should not get here
            fail("Expected a parse error while parsing a file with an encoding of " + encoding + " but didn't get one.");
        } catch (Exception ex) {
            String msg = ex.getMessage();
            if (msg.indexOf(errorText) < 0) {
                fail("Incorrect exception generated for error condition.  Expected something containing <" + errorText + ">, but got this message instead: <" + ex.getMessage() + ">");
            }
        }
    }
    
    
    private PrintStream outFile(String fileName) throws IOException
    {
       // Overwrites any existing file of that name in OUT_DIR.
       return (new PrintStream(new FileOutputStream(OUT_DIR + fileName)));   
    }
    
    private DOMCreator getDOMCreator(String fileName) throws Exception
    {
       InputSource s = new InputSource(
          new FileInputStream(IN_DIR + fileName));
       XMLScanner scanner = new XMLScanner(s);
       DOMCreator creator= new DOMCreator(scanner); 
       return creator;
    }
    
    private DOMCreator getDOMCreator(InputSource src) throws Exception
    {
        XMLScanner scanner = new XMLScanner(src);
        DOMCreator creator= new DOMCreator(scanner); 
        return creator;
    }
    
    private void traverse(Node node, PrintStream out) throws Exception
    {
       traverse(node, out, 0);
       // Closes the stream it was given, so callers must not use it afterwards.
       if (out != null)
       {
         out.flush();
         out.close();
       }   
    }
    
	/**
	 * Numbers nodes in preorder. The returned counter is the last number used, so each following
	 * sibling subtree continues the sequence instead of restarting.
	 */
	private int traverse(Node node, PrintStream out, int counter) throws Exception
	{
	    counter++;
		String nodeName = node.getNodeName();
		String prefix = node.getPrefix();
		String localName = node.getLocalName();
		String namespaceURI = node.getNamespaceURI();
        String nodeValue = node.getNodeValue();
        short nodeType = node.getNodeType();
        
        if (out != null)
        {
			// The output format must match the reference .txt files in OUT_DIR line for line.
			// Changing it means regenerating those files.
			out.println(
			  counter + " : nodeName = '" + nodeName + "', prefix = '" 
			  + prefix + "', localName = '" + localName + "', uri = '" 
			  + namespaceURI + "', type = " + getTypeName(nodeType));
			out.println("    '" + nodeValue + "'");
        }
            
		NamedNodeMap attrs = node.getAttributes();
		if (attrs != null && attrs.getLength() > 0)
		{
			for(int i = 0; i < attrs.getLength(); i++)
			{
				Attr attr = (Attr)attrs.item(i);
										
				nodeName = attr.getNodeName();
				prefix = attr.getPrefix();
				localName = attr.getLocalName();
				namespaceURI = attr.getNamespaceURI();
                nodeValue = attr.getNodeValue();
                nodeType = attr.getNodeType();
                
                if (out != null)
                {
					out.println(
						"    " + i + " : nodeName = '" + attr.getNodeName() + 
						"', prefix = '" + attr.getPrefix() + 
						"', localName = '" + attr.getLocalName() + 
						"', uri = '" + attr.getNamespaceURI() + "', type = " 
						+ getTypeName(nodeType)
						+ "\n        '" + attr.getNodeValue() + "'");
                }
			}
		}
        // Only elements have attributes, so for a document node the attribute loop never ran and
        // nodeType still holds the node's own type.
        if (nodeType == Node.DOCUMENT_NODE)
		{
            DocumentType d = ((Document)node).getDoctype();
            if (d != null)
            {
                String name = d.getName();
				String pubId = d.getPublicId();
				String systemId = d.getSystemId();
				if (out != null)
                {
					out.println("    DOCTYPE : name = '" + name +
					"', publicId = '" + pubId + "', systemId = '" + systemId + "'");
		       	}
    		}
		}
        Node child = node.getFirstChild();
		while(child != null)
		{
		    counter = traverse(child, out, counter);
            child = child.getNextSibling();
		}
		return counter;
	}
	
    private String getTypeName(short type)
    {
	    switch(type)
	    {
		    case Node.ATTRIBUTE_NODE:
			    return "ATTRIBUTE_NODE";
		    case Node.CDATA_SECTION_NODE:
			    return "CDATA_SECTION_NODE";
		    case Node.COMMENT_NODE:
			    return "COMMENT_NODE";
		    case Node.DOCUMENT_FRAGMENT_NODE:
			    return "DOCUMENT_FRAGMENT_NODE";
		    case Node.DOCUMENT_NODE:
			    return "DOCUMENT_NODE";
		    case Node.DOCUMENT_TYPE_NODE:
			    return "DOCUMENT_TYPE_NODE";
		    case Node.ELEMENT_NODE:
			    return "ELEMENT_NODE";
		    case Node.ENTITY_NODE:
			    return "ENTITY_NODE";
		    case Node.ENTITY_REFERENCE_NODE:
			    return "ENTITY_REFERENCE_NODE";
		    case Node.NOTATION_NODE:
			    return "NOTATION_NODE";
		    case Node.PROCESSING_INSTRUCTION_NODE:
			    return "PROCESSING_INSTRUCTION_NODE";
		    case Node.TEXT_NODE:
			    return "TEXT_NODE";
		    default:
			    // Keeps the numeric type in the output, so unexpected node kinds show up in the
			    // comparison.
			    return "Unknown type " + type;
	    }
    }


   /**
    * This is used when testing the scanner against an
    * InputStreamReader type.
    *
    * Reads into a whole buffer are cut short, which is
    * used to verify that the scanner can handle partial reads.
    *
    */
   public static class SmallBlockReader extends Reader
   {

      /**
      * Delegate instance of reader that we forward all calls to
      */
      private Reader m_delegate;

      /**
      * Simple constructor
      */
      public SmallBlockReader(Reader delegate)
      {
         m_delegate = delegate;
      } 

      /**
      * Forward all calls from read(char[], int, int) to our delegate
      * @return The number of characters read into the buffer
      */
      public int read(char[] cbuf,
                      int off,
                      int len)
                      throws IOException
      {
         return m_delegate.read(cbuf, off, len);
      }

      /**
      * Forward close call to delegate
      */
      public void close() throws IOException
      {
         m_delegate.close();
      }

      /**
      * Forward call to delegate
      */
      public int read(CharBuffer target) throws IOException
      {
         return m_delegate.read(target);
      }

      /**
      * Forward call to read the next char to delegate
      */
      public int read() throws IOException
      {
         return m_delegate.read();
      }

      /**
      * Forward call to read to delegate, but request ten
      * characters less than the buffer length (at least five,
      * never more than the buffer length)
      */
      public int read(char[] cbuf) throws IOException
      {
         // Only this overload shortens the request, and only the buffer is shortened, never the
         // offset. For example, a 100-char buffer asks for 90, an 8-char buffer asks for 5, and a
         // 3-char buffer asks for all 3. The three-argument read below passes len through
         // unchanged.
         int toRead = Math.min(Math.max(cbuf.length - 10, 5), cbuf.length);
         return m_delegate.read(cbuf, 0, toRead);  
      }

      /**
      * Forward call to skip to delegate
      */
      public long skip(long n) throws IOException
      {
         return m_delegate.skip(n);
      }

      /**
      * Forward the call to ready to delegate
      */
      public boolean ready() throws IOException
      {
         return m_delegate.ready();
      }

      /**
      * Forward call to delegate
      */
      public boolean markSupported() 
      {
         return m_delegate.markSupported();
      }

      /**
      * Forward call to delegate
      */
      public void mark(int readAheadLimit) throws IOException
      {
         m_delegate.mark(readAheadLimit);
      }

      /**
      * Forward call to delegate
      */
      public void reset() throws IOException
      {
         m_delegate.reset();
      }

   } // End of class SmallBlockReader

}

package com.raldevik.util.xmlaccess.intrinsics;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XmlCursorProvider is the internal interface to a streaming-type reader
 * that reads an XML document as a sequence of events.
 *
 * The namespaces facility of the parser must be enabled.
 *
 * Initially the cursor is positioned at the Document node.
 * The series of calls commencing with this position consists of:
 * one Document,
 * zero or more attributes & characters in any sequence
 * and for each sub-element:
 * one StartElement ..(any nodes)..  and EndElement
 * 
 * When an EndDocument is encountered the cursor stays in its position
 * and subsequent calls to getNextEvent() will throw SAXExceptions().
 *
 */
public interface XmlCursorProvider {
  //
  // event codes returned by getNextEvent()
  //
  public static final int START_DOCUMENT = 1;
  /**
   * Callers switch on these codes. A single TEXT may cover several adjacent text and CDATA pieces
   * merged together.
   */
  public static final int START_ELEMENT = 2;
  public static final int TEXT = 3;
  public static final int END_ELEMENT = 4;
  public static final int END_DOCUMENT = 5;


  /**
   * Moves the cursor to the next event.
   *
   * @return         the integer code of the event.
   */
   int getNextEvent() throws IOException, SAXException;
   
   
   /**
    *
    * @return the name of the current node
    */
   String getName();
   
   /**
    * @return the local name of the current node.
    */
   String getLocalName();
   
   /**
    * @return the namespace URI of the current node.
    */
   String getNamespaceUri();
   
   /**
    * If the current node is a text node or a CDATA section,
    * this method returns the node's contents (body of the CDATA
    * section) in a character sequence
    *
    * @return the value of the current node.
    */
    Object getValue();

   /**
    * @return the type of the current node.
    */
    int getNodeType();

   /**
    * Gets an attribute of the current element.
    * Must be called when the cursor is positioned on an
    * Element node
    *
    * @param URI the namespace URI of the attribute
    * @param name the name of the attribute
    * @return the value of the attribute.
    */
   String getAttr(String URI, String name);
   
   /**
    * Gets all attributes of the current element.
    *
    * @return the attributes of the current element.
    */
   Attributes getAllAttrs();
   
   /**
    * Returns the URI bound to the prefix at the current position. A null prefix asks for the
    * default namespace, and null comes back when nothing is bound.
    */
   String getNamespace(String prefix);
   
   /**
    * Closes the underlying scanner; the cursor is not usable afterwards.
    */
   void close();

}

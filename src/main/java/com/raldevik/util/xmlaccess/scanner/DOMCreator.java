/*
 * Receives scanner callbacks and assembles a DocumentImpl from them, keeping a current-parent
 * pointer that each startElement moves down and each endElement moves back up. Attribute callbacks
 * are buffered and handed to the element created by the next startElement, so the scanner must
 * report them first. Most nodes are built from reader positions rather than strings. A creator
 * builds at most one document, either completely or only as far as the root element.
 */
package com.raldevik.util.xmlaccess.scanner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Class to build a DocumentImpl from the events of an XMLScanner.
 */
public class DOMCreator implements ScannerEventProcessor {
  private XMLScanner scanner;
  private DocumentImpl doc;
  private ParentImpl currentParent;
  /**
   * Attributes reported since the last startElement; the list is created in startDocument.
   */
  private List attrs;

  public DOMCreator(XMLScanner scanner) {
    this.scanner = scanner;
    // Registers this creator so that each scanner.nextNode call delivers its events here.
    scanner.setEventProcessor(this);
  }

  /**
   * Fully builds (parses) the DocumentImpl.
   */
  public Document getCompleteDOM() throws IOException, SAXException {
    if (doc != null)  // only one DOM may be built per creator
      throw new IllegalStateException("Only one of getIncrementalDOM or getCompleteDOM can be called, and then only once.");

    while (!scanner.nextNode());
    // Reached when nextNode returns true, which the loop treats as the end of input; doc was set
    // by the startDocument callback.
    return doc;
  }

  /**
   * Builds as much of the document as is necessary to have a root element.
   * This allows access to aspects of the DOM that are unaffected by the rest
   * of the document (such as the root element's attributes or namespace
   * definitions).
   */
  public Document getIncrementalDOM() throws IOException, SAXException {
    if (doc != null)  // only one DOM may be built per creator
      throw new IllegalStateException("Only one of getIncrementalDOM or getCompleteDOM can be called, and then only once.");

    // Pulls events until a root element has been attached or the scanner reports the end of input;
    // the rest of the input is left unread by this call.
    while (doc == null || doc.getDocumentElement() == null) {
      try {
        if (scanner.nextNode())
          break;
      } catch (SAXException e) {
        // Every failure is converted to an IncrementalDOMException with SYNTAX_ERR, so callers see
        // that type instead of the declared SAXException or IOException.
        throw new IncrementalDOMException(DOMException.SYNTAX_ERR,
          "Syntax error during incremental parse", e);
      } catch (IOException e) {
        throw new IncrementalDOMException(DOMException.SYNTAX_ERR,
          "IO error during incremental parse", e);
      } catch (Exception e) {
        e.printStackTrace();
        throw new IncrementalDOMException(DOMException.SYNTAX_ERR,
          "Unknown error during incremental parse", e);
      }
    }
    return doc;
  }

  public void startDocument() {
    currentParent = doc = new DocumentImpl(scanner);
    attrs = new ArrayList();
  }

  public void startElement(int tagStart, int colonPos, int tagEnd) {
    // Copies the pending attributes so the buffer can be reused; an element without attributes
    // gets null instead of an empty list.
    List elmAttrs = attrs.size() > 0 ? new ArrayList(attrs) : null;
    attrs.clear();
    ElementImpl elm = new ElementImpl(doc, tagStart, colonPos, tagEnd, elmAttrs);
    // The new element becomes the parent of the nodes that follow until its matching endElement.
    currentParent.appendChildInternal(elm);
    currentParent = elm;
  }

  public void endDocument() throws SAXException {
    doc.setCompleted();
    // The document is marked completed before the root check, so it is completed even when the
    // missing-root error is thrown.
    if (doc.getDocumentElement() == null)
      throw scanner.syntaxError("No root element for document.");
  }

  public void endElement() {
      // Moves up one level, relying on the scanner to pair each endElement with a startElement.
      currentParent = currentParent.getParentImpl();
  }

  public void newDocumentType(String name, String publicId, String systemId, String internalSubset) {
      DocumentTypeImpl d =
	  new DocumentTypeImpl(name, publicId, systemId, internalSubset, false);
      // The doctype is always added directly under the document, whatever the current parent is.
      doc.appendChildInternal(d);
  }

  public void newAttr(int tagStart, int endPos, int colonPos, int tagEnd,
      int valueStart, boolean needsNormalization) {
    // Held in attrs until the next startElement gives it to its element.
    attrs.add(new AttrImpl(doc, tagStart, endPos, colonPos, tagEnd, valueStart,
    		needsNormalization));
  }

  public void newComment(int startPos, int endPos) {
    CommentImpl comment = new CommentImpl(doc, startPos, endPos);
    currentParent.appendChildInternal(comment);
  }

  public void newCDATA(int startPos, int endPos, boolean needsEOLNormalization) {
    CDATAImpl cdata = new CDATAImpl(doc, startPos, endPos, needsEOLNormalization);
    currentParent.appendChildInternal(cdata);
  }

  public void newEntityReference(String name) {
    EntityReferenceImpl er = new EntityReferenceImpl(doc, name, false);
    currentParent.appendChildInternal(er);
  }

  public void newProcessingInstruction(int targetStart, int targetEnd,
      int contentStart, int contentEnd) {
    ProcessingInstructionImpl pi = new ProcessingInstructionImpl(doc, targetStart, targetEnd,
        contentStart, contentEnd);
    currentParent.appendChildInternal(pi);
  }

  public void newText(String str) {
      TextImpl text = new TextImpl(doc, str, false);
      currentParent.appendChildInternal(text);
  }

  public void newText(int startPos, int endPos, boolean needsEOLNormalization) {
    TextImpl text = new TextImpl(doc, startPos, endPos, needsEOLNormalization);
    currentParent.appendChildInternal(text);
  }
}

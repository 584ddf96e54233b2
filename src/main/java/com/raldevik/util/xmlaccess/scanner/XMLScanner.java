package com.raldevik.util.xmlaccess.scanner;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Stack;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Scanner for xml - scans XML documents and stores positions of various
 * nodes and sub-nodes within the xml.
 *
 * The scanner reports what it finds to a ScannerEventProcessor.
 */
public class XMLScanner {
  /**
   * Labels passed to the reader's read calls to name the construct being read.
   */
  private static final String XMLDECL = "xml declaration";
  private static final String DOCTYPE = "DTD";
  private static final String CDATA = "CDATASection";
  private static final String PI = "processing instruction";
  private static final String ATTRIBUTE = "attribute";
  private static final String ELEMENT = "element";
  private static final String COMMENT = "comment";
  private static final String ENTITYREF = "entity reference";

  private ScannerReader m_rdr;
  /**
   * Set when text is skipped before the root. An xml declaration seen afterwards is rejected.
   */
  private boolean m_skippedContentBeforeRoot = false;
  private boolean m_noMixedContent = false;
  /**
   * True after a start tag that is not empty, and false after an end tag or empty tag. It decides
   * whether text is skipped when mixed content is off.
   */
  private boolean m_afterElementOpen = false;

  private ScannerEventProcessor m_events;
  /**
   * Holds a TagDescriptor for each open start tag, innermost on top. It is null until the first
   * nextNode call and empty outside the root element.
   */
  private Stack m_elementTags;

  /**
   * Construct the scanner for a given InputSource. The scanner
   * buffers the input, and forms an event stream of the xml. The caller
   * interacts with the scanner via a ScannerEventProcessor.
   */
  public XMLScanner(InputSource src) throws IOException, SAXException {
    // A character stream takes precedence over a byte stream. An encoding given on the InputSource
    // is used as is; otherwise Encoding.recognize picks one from the stream and source.
    Reader rdr = src.getCharacterStream();
    if (rdr != null) {
      m_rdr = new ScannerReader(rdr);
    } else {
      InputStream strm = src.getByteStream();
      if (strm == null) {
        // No reader exists yet, so the error can not be built by it
        throw new SAXException("XMLScanner only supports InputSource objects "
                          + "having a character stream or a byte stream.");
      }
      String encoding = src.getEncoding();
      if (encoding == null) {
        m_rdr = new ScannerReader(Encoding.recognize(strm, src));
      } else {
        m_rdr = new ScannerReader(new InputStreamReader(strm, encoding));
      }
    }
  }

  /** Convenience ctor */
  public XMLScanner(Reader inputReader) throws IOException {
    m_rdr = new ScannerReader(inputReader);
  }

  /**
   * Set the class to receive the scanner's input event stream.
   */
  public void setEventProcessor(ScannerEventProcessor consumer) {
    // The processor can be set only once.
    if (m_events != null) {
      throw new IllegalStateException("An event processor was already set.");
    }
    m_events = consumer;
  }

  /**
   * Allow or disallow mixed content in the document. If not allowed
   * then text that does not directly follow an element start tag is
   * skipped instead of being reported as a text node.
   */
  public void setMixedContent(boolean allowMixed) {
    m_noMixedContent = !allowMixed;
  }

  /** Close the underlying reader */
  public void close() {
    if (m_rdr != null) {
      m_rdr.close();
    }
  }

  /**
   * Read the next XML node. The expection is that an event processor
   * has been set. Returns true if the end of document was seen.
   */
  public boolean nextNode() throws IOException, SAXException {
    if (m_events == null) {
      throw new IllegalStateException("No event processor has been set *");
    }

    // The first call only creates the tag stack and reports the start of the document. Scanning
    // begins on the second call, so a null stack means the document has not been started.
    if (m_elementTags == null) {
      m_elementTags = new Stack();
      m_events.startDocument();
      return false;
    }

    boolean sawLT = false;
    boolean sawLT_BANG = false;
    int startPos = -1;
    char ch;

    // The reader returns (char) 0 at end of input. A doctype, an xml declaration and ignored or
    // skipped text do not return from this method, so the loop goes on and their events share one
    // call with the next node.
    while ((ch = m_rdr.readChar(null)) != (char) 0) {
      if (sawLT) {
        sawLT = false;
        if (ch == '!') {
          sawLT_BANG = true;
        } else if (ch == '?') {
          if (getPI(m_rdr, startPos)) {
            return false;
          }
        } else {
          getElement(m_rdr, ch, startPos);
          return false;
        }
      } else if (sawLT_BANG) {
        sawLT_BANG = false;
        if (ch == '[') {
          getCDATA(m_rdr, startPos);
          return false;
        } else if (ch == '-') {
          if (getComment(m_rdr, startPos)) {
            return false;
          }
        } else {
          getDocType(ch, m_rdr, startPos);
        }
      } else {
        if (ch == '<') {
          sawLT = true;
          startPos = m_rdr.getPosition();
        } else if (ch == '&') {
          if (getEntityReference(m_rdr)) {
            return false;
          }
        } else if (m_noMixedContent && !m_afterElementOpen) {
          skipText(m_rdr);
        } else if (getText(m_rdr)) {
          return false;
        }
      }
    }

    // Verify that there are no unread tags
    if (m_elementTags.size() == 0) {
      m_events.endDocument();
      return true;
    }

    // Input ended while start tags were still open on the stack.
    throw new SAXException("Unexpected eof");
  }

  public ScannerReader getReader() {
    return m_rdr;
  }

  /**
   * Process a doc type, reporting its name, public and system ids and
   * internal subset.
   */
  protected void getDocType(char ch, ScannerReader rdr, int startPos)
          throws IOException, SAXException {
    if (rdr.isWhiteSpace(ch)) {
      throw syntaxError("Unexpected whitespace after <!.");
    }
    String name = null;
    String publicId = null;
    String systemId = null;
    int tagStart = rdr.getPosition();
    ch = rdr.skipToEndTagWS();
    int tagEnd = rdr.getPosition() - 1;
    // After "<!" only "DOCTYPE" followed by whitespace is accepted.
    if (!rdr.equals(tagStart, tagEnd, "DOCTYPE")) {
      name = rdr.getString(tagStart, tagEnd);
      throw syntaxError("Unexpected name " + name + " found after <!." + " Expected DOCTYPE.");
    } else if (!rdr.isWhiteSpace(ch)) {
      throw syntaxError("Unexpected character '" + ch + "' found after <!DOCTYPE.");
    }
    // Go to the name of the DOCTYPE
    ch = rdr.readToNonWhiteSpace(DOCTYPE);
    tagStart = rdr.getPosition();
    ch = rdr.skipToEndTagWS();

    if (ch == '/') {
      throw syntaxError("Unexpected character '/' found in DOCTYPE.");
    }

    // Get the name of the root node of the doc
    tagEnd = rdr.getPosition() - 1;
    name = rdr.getString(tagStart, tagEnd);

    if (rdr.isWhiteSpace(ch)) {
      ch = rdr.readToNonWhiteSpace(DOCTYPE);
    }

    if (ch != '[' && ch != '>') {
      boolean isSystem;
      String id = getId(rdr);
      if ("SYSTEM".equals(id)) {
        isSystem = true;
      } else if ("PUBLIC".equals(id)) {
        isSystem = false;
      } else {
        throw syntaxError(
            "Unexpected id '" + id + "' in DOCTYPE." + " Expected SYSTEM or PUBLIC");
      }

      int litStart = -1;
      int litEnd = -1;

      ch = rdr.readToNonWhiteSpace(DOCTYPE);
      if (ch == '"' || ch == '\'') {
        litStart = rdr.getPosition();
        rdr.readTo(ch, DOCTYPE, false);
        litEnd = rdr.getPosition();
      } else {
        throw syntaxError("Expected literal after SYSTEM or PUBLIC.");
      }

      if (isSystem) {
        systemId = rdr.getString(litStart + 1, litEnd - 1);
      } else {
        publicId = rdr.getString(litStart + 1, litEnd - 1);
      }

      // PUBLIC takes a public id and then a system id literal. SYSTEM takes only the system id.
      if (!isSystem) {
        ch = rdr.readToNonWhiteSpace(DOCTYPE);
        if (ch == '"' || ch == '\'') {
          litStart = rdr.getPosition();
          rdr.readTo(ch, DOCTYPE, false);
          litEnd = rdr.getPosition();
          systemId = rdr.getString(litStart + 1, litEnd - 1);
        } else {
          throw syntaxError("Expected 2 literals after PUBLIC.");
        }
      }

      ch = rdr.readToNonWhiteSpace(DOCTYPE);
    }

    // examine the char to see if there is an internal subset
    boolean sawTerminator = false;
    String internalSubset = null;
    if (ch == '>') {
      sawTerminator = true; // outta here
    } else if (ch == '[') {
      // Process the internal subset
    } else {
      throw syntaxError(
          "Unexpected character '" + ch + "' in DOCTYPE." + " Expected '[' or '>'");
    }

    if (!sawTerminator) {
      int start = rdr.getPosition();
      // The internal subset is the text between '[' and the first ']' after it. The scan then goes
      // on to the '>'.
      rdr.readTo(']', DOCTYPE, false);
      int end = rdr.getPosition();
      rdr.readTo('>', DOCTYPE, false);
      internalSubset = rdr.getString(start + 1, end - 1);
    }
    m_events.newDocumentType(name, publicId, systemId, internalSubset);
  }

  String getId(ScannerReader rdr) throws IOException, SAXException {
    int idStart = rdr.getPosition();
    char ch = rdr.skipToEndTagWS();
    // A '>' or '/' here means the word ends the declaration instead of naming SYSTEM or PUBLIC.
    if (ch == '>' || ch == '/') {
      throw syntaxError(
          "Unexpected character '" + ch + "' found in DOCTYPE." + " Expecting SYSTEM or PUBLIC.");
    }
    return rdr.getString(idStart, rdr.getPosition() - 1);
  }

  /**
   * Process PI's, look to see if is the end of a <?xml ...?> construct.
   */
  protected boolean getPI(ScannerReader rdr, int startPos) throws IOException, SAXException {
    char ch = rdr.readChar(PI);

    int targetStart = rdr.getPosition();
    int targetEnd = -1;
    int contentStart = -1;

    ch = rdr.readChar(PI);
    while (true) {
      if (ch == '?') {
        if (targetEnd == -1) {
          // no whitespace seen, so the tail of the
          // target name is the terminator
          targetEnd = rdr.getPosition() - 1;
        }

        ch = rdr.readChar(PI);
        if (ch == '>') {
          // See if this is the end of a ?xml ... ?> declaration
          if (rdr.equals(targetStart, targetEnd, "xml")) {
            if (m_skippedContentBeforeRoot) {
              throw syntaxError("Illegal content before xml declaration.");
            }

            return false;
          }

          if (!rdr.checkName(targetStart, targetEnd)) {
            String str = rdr.getString(targetStart, targetEnd);
            throw syntaxError("Illegal target name '" + str + "' in Processing Instruction.");
          }

          // The content ends two before the '>' to drop "?>". For "<?pi data?>" at 0, the target
          // is 2..3 and the content is 5..8. contentStart stays -1 when there is no content.
          m_events.newProcessingInstruction(targetStart, targetEnd, contentStart,
                                            rdr.getPosition() - 2);
          return true;
        } else {
          throw syntaxError("Unexpected character '" + ch + "'. Expected" + " >.");
        }
      } else if (targetEnd == -1) {
        // Getting the target name
        if (rdr.isWhiteSpace(ch)) {
          targetEnd = rdr.getPosition() - 1;
        }
      } else {
        // Getting the content name
        if (contentStart == -1 && !rdr.isWhiteSpace(ch)) {
          contentStart = rdr.getPosition();
        }
      }
      ch = rdr.readChar(PI);
    }
  }

  /**
   * Process a comment. A comment may not contain -- and ends with -->.
   */
  protected boolean getComment(ScannerReader rdr, int startPos) throws IOException, SAXException {
    boolean sawDash = false;
    boolean sawBothDashes = false;

    // Need to make sure that we have two dashes before starting the comment
    char ch = rdr.readChar(COMMENT);
    if (ch != '-') {
      throw syntaxError("Illegal character '" + ch + "' following start of comment."
                        + " Expected '-'.");
    }

    startPos = rdr.getPosition();
    while (true) {
      ch = rdr.readChar(COMMENT);
      if (ch == '-') {
        // Two dashes may only be followed by '>'. "<!-- a --->" fails here, because its third dash
        // comes after two.
        if (sawBothDashes) {
          // Comments can not have two -- characters
          throw syntaxError("Illegal comment. A comment can not contain --.");
        } else if (sawDash) {
          sawBothDashes = true;
        } else {
          sawDash = true;
        }
      } else if (sawBothDashes && ch == '>') {
        // These are inclusive bounds of the comment text. startPos is the second dash of "<!--",
        // and the closing "-->" ends at the current '>', so the text ends three before it.
        m_events.newComment(startPos + 1, rdr.getPosition() - 3);
        return true;
      } else if (sawBothDashes) {
        throw syntaxError("Illegal comment. A comment can not contain --.");
      } else {
        sawDash = false;
        sawBothDashes = false;
      }
    }
  }

  /**
   * Find the bounds of a text node.
   */
  protected boolean getText(ScannerReader rdr) throws IOException, SAXException {
    int startPos = rdr.getPosition();
    rdr.clearNeedsEOLNormalization();

    char ch = rdr.readTo('<', '&', true, null);
    // A zero return means input ended before a '<' or '&'. Otherwise that character is unread so
    // nextNode sees it next.
    if (ch != 0) {
      rdr.unReadChar();
    }

    // Inside the root all text is reported. Before the root only whitespace is allowed.
    if (m_elementTags.size() > 0) {
      m_events.newText(startPos, rdr.getPosition(), rdr.getNeedsEOLNormalization());
      return true;
    }

    if (rdr.isAllWS(startPos, rdr.getPosition())) {
      // Whitespace before the root is dropped but remembered, so a later xml declaration is
      // refused for not coming first.
      m_skippedContentBeforeRoot = true;
      return false; // ignore
    }

    String str = rdr.getString(startPos, rdr.getPosition());
    throw syntaxError("Illegal content '" + str + "' before root element.");
  }

  /**
   * Skip over a text node without reporting it.
   */
  protected void skipText(ScannerReader rdr) throws IOException, SAXException {
    int ch = rdr.readTo('<', '&', true, null);
    if (ch != 0) {
      rdr.unReadChar();
    }
    if (m_elementTags.size() == 0) {
      m_skippedContentBeforeRoot = true;
    }
  }

  /**
   * Find the node bounds of a entity reference. A character reference
   * or a predefined entity sends a text node event. Otherwise sends
   * an entity reference event with the appropriate name.
   */
  protected boolean getEntityReference(ScannerReader rdr) throws IOException, SAXException {
    int startPos = rdr.getPosition();
    rdr.readTo(';', ENTITYREF, false);
    int endPos = rdr.getPosition();

    if (m_elementTags.size() == 0) {
      throw syntaxError("Illegal entity reference before root node.");
    }

    // startPos is the '&' and endPos the ';'. For "&#65;" the digits lie at startPos + 2 to endPos
    // - 1 and decode to one char.
    if (rdr.charAt(startPos + 1) == '#') {
      // Character reference so only one Char in the output
      char c = rdr.getCharRef(startPos + 2, endPos - 1);

      char[] buf = {c};
      m_events.newText(new String(buf));
    } else {
      String name = rdr.getString(startPos + 1, endPos - 1);

      if (name.length() == 0) {
        throw syntaxError("No name given for entity reference.");
      }

      if (!rdr.checkName(startPos + 1, endPos - 1)) {
        throw syntaxError("Illegal name '" + name + "' given in entity reference.");
      }

      ScannerReader.EntityValue ev;
      // Predefined entities are reported as their text value. Other names are reported as entity
      // references, unexpanded.
      if ((ev = rdr.getPredefinedEntity(name)) != null) {
        // This is a predefined entity, so substitute in the value
        m_events.newText(ev.getValue());
      } else {
        m_events.newEntityReference(name);
      }
    }

    return true;
  }

  /**
   * Get a CDATA section, which ends at the first ]]> sequence.
   */
  protected void getCDATA(ScannerReader rdr, int startPos) throws IOException, SAXException {
    int tagEnd = -1;
    char ch = rdr.readChar(CDATA);
    int tagStart = rdr.getPosition();
    boolean sawBracket = false;
    boolean sawBothBrackets = false;
    boolean needsEOLNormalization = false;

    while (true) {
      if (ch == '[' && tagEnd == -1) {
        // Get name of CDATA
        tagEnd = rdr.getPosition() - 1;
        if (!rdr.equals(tagStart, tagEnd, "CDATA")) {
          String str = rdr.getString(tagStart, tagEnd);
          throw syntaxError("Illegal name '" + str + "' after <![." + " Expected 'CDATA'");
        }
      } else if (ch == ']') {
        // A third or later ']' keeps both flags set, so "]]]>" still ends the section, with one
        // ']' left in the content.
        if (sawBracket) {
          sawBothBrackets = true;
        } else {
          sawBracket = true;
        }
      } else {
        if (sawBothBrackets && ch == '>') {
          // CDATA has been found, create the text node
          if (tagEnd == -1) { // never got a name
            throw syntaxError("Expected '[' not found after "
                              + " start of an apparent CDATASection");
          }

          if (m_elementTags.size() == 0) {
            throw syntaxError("Illegal CDATASection outside of root node.");
          }
          // Bounds are inclusive and counted from the '<'. "<![CDATA[" is 9 chars, so for
          // "<![CDATA[x]]>" starting at 0 the content runs from 9 to 12 - 3 = 9, the single 'x'.
          m_events.newCDATA(startPos + 9, rdr.getPosition() - 3, needsEOLNormalization);
          return;
        }
        if (ch == '\r') {
          needsEOLNormalization = true;
        }
        sawBracket = false;
        sawBothBrackets = false;
      }
      ch = rdr.readChar(CDATA);
    }
  }

  /**
   * Get the node bounds of an element tag. This includes any
   * attributes, but does not expand entities. A start tag sends a start
   * element event, an end tag or empty tag sends an end element event.
   */
  protected void getElement(ScannerReader rdr, char ch, int startPos)
          throws IOException, SAXException {
    if (ch == '/') { // end of an element
      // get the first char
      ch = rdr.readChar(ELEMENT);

      int tagStart = rdr.getPosition();

      // Go to end of tag
      ch = rdr.skipToEndTagWS();

      int tagEnd = rdr.getPosition() - 1;

      if (rdr.isWhiteSpace(ch)) {
        ch = rdr.readToNonWhiteSpace(ELEMENT);
      }

      if (ch != '>') {
        String str = rdr.getString(startPos, rdr.getPosition());
        throw syntaxError("Unexpected characters after tag name in '" + str + "'.");
      } else if (m_elementTags.size() == 0) {
        String str = rdr.getString(startPos, rdr.getPosition());
        throw syntaxError("Unexpected end tag " + str);
      }

      // Check of the end tag matches the start tag
      ElementImpl.checkEndTag(rdr, (TagDescriptor) m_elementTags.peek(), tagStart, tagEnd);

      // Text after an end tag counts as mixed content, so it is skipped when mixed content is off.
      m_afterElementOpen = false;
      m_events.endElement();
      m_elementTags.pop();
      return;
    } else if (rdr.isWhiteSpace(ch)) {
      throw syntaxError("Unexpected whitespace after <. Expected" + " a tag name.");
    }

    int tagStart = rdr.getPosition();
    int tagEnd = tagStart;
    int colonPos = -1;

    // colonPos is the first ':' of the name, or -1. tagEnd is the last name char, one before the
    // whitespace, '/' or '>' that stopped the scan.
    ch = rdr.skipToEndTagColonWS();
    if (ch == ':') {
      colonPos = rdr.getPosition();
      ch = rdr.skipToEndTagWS();
    }
    tagEnd = rdr.getPosition() - 1;

    if (!rdr.checkName(tagStart, tagEnd)) {
      String str = rdr.getString(tagStart, tagEnd);
      throw syntaxError("Illegal tag name '" + str + "'.");
    }

    boolean sawAttr = false;
    boolean sawWS = false;
    // Scanning runs to the first '>'. A '/' is ignored here; only a '/' directly before the '>'
    // makes the tag empty.
    while (ch != '>') {
      if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n') {
        sawWS = true;
      } else if (ch == '/') {
        // nothing, get handled at the end of the element
      } else {
        // Attributes must be separated by whitespace, so a="1"b="2" is rejected.
        if (sawAttr && !sawWS) {
          throw syntaxError("Missing whitespace after attribute declaration.");
        }

        if (getAttribute(rdr.getPosition(), rdr, ch)) {
          sawAttr = true;
          sawWS = false;
        }
      }
      ch = rdr.readChar(ELEMENT);
    }
    int endPos = rdr.getPosition();

    m_events.startElement(tagStart, colonPos, tagEnd);
    // The start event is sent before the push. An empty tag gets its end event and pop in the same
    // call, so the stack holds only tags still open.
    m_elementTags.push(new TagDescriptor(tagStart, tagEnd));

    if (rdr.charAt(endPos - 1) == '/') {
      // If it is an emtpy tag, then make sure to close the element
      m_afterElementOpen = false;
      m_events.endElement();
      m_elementTags.pop();
    } else {
      m_afterElementOpen = true;
    }
  }

  /**
   * Get the node bounds of an attribute. Will find from startPos
   * to the ending value char. The char just before the attribute value
   * is marked at valueStart.
   */
  protected boolean getAttribute(int startPos, ScannerReader rdr, char ch)
          throws IOException, SAXException {
    int colonPos = -1;
    boolean equalSeen = false;
    int nameEnd = -1;

    // Find end of the attribute name
    while (true) {
      // The name loop ends at the opening quote of the value. nameEnd is fixed at the first '=' or
      // whitespace, and after that only more '=' and whitespace may come.
      if (ch == '"' || ch == '\'') {
        break;
      } else if (ch == ':') {
        if (nameEnd != -1) {
          String str = rdr.getString(startPos, nameEnd);
          throw syntaxError("Illegal character ':' found after attribute name '" + str + "'.");
        }
        colonPos = rdr.getPosition();
      } else if (ch == '=') {
        if (nameEnd == -1) {
          nameEnd = rdr.getPosition() - 1;
        }
        equalSeen = true;
      } else if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n') {
        if (nameEnd == -1) {
          nameEnd = rdr.getPosition() - 1;
        }
      } else {
        if (nameEnd != -1) {
          String str = rdr.getString(startPos, nameEnd);
          throw syntaxError("Illegal character '" + ch + "' found after attribute name '" + str
              + "'.");
        }
      }

      ch = rdr.readChar(ATTRIBUTE);
    }

    if (!rdr.checkName(startPos, nameEnd)) {
      String str = rdr.getString(startPos, nameEnd);
      throw syntaxError("Illegal attribute name '" + str + "'.");
    }
    if (!equalSeen) {
      String str = rdr.getString(startPos, nameEnd);
      throw syntaxError("Missing '=' after attribute name '" + str + "'.");
    }

    int valueStart = rdr.getPosition();
    // The flags are cleared first so they reflect only this value. Any entity, carriage return or
    // whitespace in the value marks it as needing normalization.
    rdr.clearEntitySeen();
    rdr.clearNeedsEOLNormalization();
    rdr.clearHasWhiteSpace();

    rdr.readTo(ch, ATTRIBUTE, true);

    boolean needsNormalization =
        (rdr.getEntitySeen() || rdr.getNeedsEOLNormalization() || rdr.getHasWhiteSpace());

    // valueStart is the opening quote and the end is the closing quote. For x="1" at s, the name
    // is s..s and the quotes are at s+2 and s+4.
    m_events.newAttr(startPos, rdr.getPosition(), colonPos, nameEnd, valueStart, needsNormalization);

    return true;
  }

  /**
   * Read the decls from a xml reader. If there is
   * one, then to just after the ?>. Otherwise to just before
   * the first element. This assumes that the declaration is the first
   * thing in the XML document. It is also assumed that the reader has
   * already been set up with encoding info.
   */
  protected static String preReadXMLDecl(ScannerReader rdr) throws IOException, SAXException {
    // The declaration, if any, must start at the reader's first character. Returns the encoding
    // value, or null when there is no declaration, no encoding attribute, or another attribute
    // follows the version.
    char ch = rdr.readChar(XMLDECL);

    int startPos = rdr.getPosition();
    rdr.skipToWhiteSpace();
    int endPos = rdr.getPosition();
    if (!rdr.equals(startPos, endPos, "<?xml")) {
      return null;
    }

    // Find the version
    ch = rdr.readChar(XMLDECL);
    ch = rdr.readToNonWhiteSpace(XMLDECL);
    startPos = rdr.getPosition();
    rdr.skipToCharOrWS('=', XMLDECL);
    endPos = rdr.getPosition();
    if (!rdr.equals(startPos, endPos, "version")) {
      throw rdr.syntaxError("Missing 'version' attribute in <?xml...?>.");
    }

    if (!rdr.getEq(XMLDECL)) {
      throw rdr.syntaxError("Missing '=' after 'version' attribute in <?xml...?>.");
    }

    int litStart = -1;
    int litEnd = -1;

    ch = rdr.readChar(XMLDECL);
    if (ch == '"' || ch == '\'') {
      litStart = rdr.getPosition();
      rdr.readTo(ch, DOCTYPE, false);
      litEnd = rdr.getPosition();
    } else {
      throw rdr.syntaxError("Expected literal after version attribute in <?xml...?>");
    }

    // Now see if there is an encoding attribute
    rdr.skipToCharOrWS('?', XMLDECL);
    ch = rdr.readChar(XMLDECL);
    if (ch != '?') {
      ch = rdr.readToNonWhiteSpace(XMLDECL);
      startPos = rdr.getPosition();
      rdr.skipToCharOrWS('=', XMLDECL);
      endPos = rdr.getPosition();
      if (rdr.equals(startPos, endPos, "encoding")) {
        if (!rdr.getEq(XMLDECL)) {
          throw rdr.syntaxError("Missing '=' after 'encoding' attribute in <?xml...?>.");
        }

        ch = rdr.readChar(XMLDECL);
        if (ch == '"' || ch == '\'') {
          litStart = rdr.getPosition();
          rdr.readTo(ch, DOCTYPE, false);
          litEnd = rdr.getPosition();
          return rdr.getString(litStart + 1, litEnd - 1);
        } else {
          throw rdr.syntaxError("Expected literal after version attribute in <?xml...?>");
        }
      }
    }

    return null;
  }

  SAXException syntaxError(String msg) {
    return m_rdr.syntaxError(msg);
  }

  /**
   * Name bounds of an open start tag, kept so its end tag can be matched against it.
   */
  class TagDescriptor {
    int tagStart;
    int tagEnd;

    TagDescriptor(int tagStart, int tagEnd) {
      this.tagStart = tagStart;
      this.tagEnd = tagEnd;
    }
  }
}

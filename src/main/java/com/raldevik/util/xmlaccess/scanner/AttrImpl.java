package com.raldevik.util.xmlaccess.scanner;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;

/**
 * Attribute implementation for the incremental DOM.  Note that the attribute
 * value is not actually parsed / normalized until it is needed, so malformed
 * entity references may not be detected until value is called.
 * 
 *
 */

public class AttrImpl extends NodeImpl implements Attr
{
  private int m_tagStart;	  // starting position of the Attr in the reader
  private int m_colonPos = -1;	  // position to the first colon, or -1 if none.
  private int m_tagEnd;		  // offset to the end of the tag, exclusive.
  private int m_valueStart;	  // Start of the attribute value, post '=' & quote, pre EOL normalization
  private int m_valueEnd;	  // End of the attribute value, pre EOL normalization

  boolean m_isNSAttr;   // true if this Attr is a namespace declaration attribute.

  private String m_localName;
  private String m_nodeName;
  private String m_namespaceURI;
  private boolean m_resolvedNS;
  private String m_prefix;
  private String m_value;
  private boolean m_needsNormalization;

  /**
   * Create a new (empty) Attr, for use by the client application.
   */
  public AttrImpl(DocumentImpl doc, String name)
  {
    this(doc, null, name, "");
    m_localName = null;
  }

  /**
   * Create a new (empty) Attr, for use by the client application.
   */
  public AttrImpl(DocumentImpl doc, String uri, String name)
  {
    this(doc, uri, name, "");
  }

  AttrImpl(DocumentImpl doc, String uri, String name,
      String value)
  {
    super(doc, true);	// this construction cannot be incrementally completed.
    m_resolvedNS = true;
    m_namespaceURI = uri;
    m_nodeName = name;
    if (uri != null) {		// namespace-aware attribute: split prefix and local name
      if (uri.equals("http://www.w3.org/2000/xmlns/"))
        m_isNSAttr = true;
      // For "p:x" the prefix is "p" and the local name "x"; an unprefixed name other than "xmlns"
      // keeps a null local name.
      int col = name.indexOf(':');
      if (col >= 0) {
        m_prefix = name.substring(0, col);
        m_localName = name.substring(col+1);
      } else if (name.equals("xmlns")) {
        m_localName = name;
      }
    }
    m_value = value;
  }

  AttrImpl(DocumentImpl doc, int tagStart, int endPos,
      int colonPos, int tagEnd, int valueStart,
      boolean needsNormalization)
  {
    super(doc);
    m_tagStart = tagStart;
    m_colonPos = colonPos;
    m_tagEnd = tagEnd;
    // The value offsets step inside the quote characters, e.g. an opening quote at 10 gives a
    // value start of 11.
    m_valueStart = valueStart+1;
    m_valueEnd = endPos-1;

    //determine if this attr is a namespace declaration
    ScannerReader rdr = getReader();
    // A prefixed name is a declaration when it begins with "xmlns:"; an unprefixed one only when
    // the whole name is "xmlns".
    if (colonPos != -1)
      m_isNSAttr = rdr.startsWith(tagStart, colonPos, "xmlns:");
    else
      m_isNSAttr = rdr.equals(tagStart, tagEnd, "xmlns");

    // namespace declaration attributes are themselves namespace-aware
    if (m_isNSAttr) {
      // Marking it resolved keeps getNamespaceURI from searching ancestors for a declaration of
      // the "xmlns" prefix.
      m_resolvedNS = true;
      m_namespaceURI = "http://www.w3.org/2000/xmlns/";
    }
    m_needsNormalization = needsNormalization;
  }

  AttrImpl(DocumentImpl doc, Attr src, boolean deep)
  {
    super(doc, true);  // this construction cannot be incrementally completed.
    m_resolvedNS = true;
    m_namespaceURI = src.getNamespaceURI();
    m_prefix = src.getPrefix();
    m_localName = src.getLocalName();
    m_nodeName = src.getNodeName();
    m_value = src.getValue();
    // For other Attr implementations the declaration flag is inferred from the namespace URI.
    if (src instanceof AttrImpl)
      m_isNSAttr = ((AttrImpl)src).m_isNSAttr;
    else
      m_isNSAttr = "http://www.w3.org/2000/xmlns/".equals(m_namespaceURI);
  }

  public String getName()
  {
    return getNodeName();
  }

  public boolean getSpecified()
  {
    return true;
  }

  /**
   * Read from the reader once and cached; attributes built from strings have it set at
   * construction.
   */
  public String getNodeName() {
    if (m_nodeName == null)
      m_nodeName = getReader().getString(m_tagStart, m_tagEnd);
    return m_nodeName;
  }
  
  /**
   * The text after the colon, or without a colon the whole name; it stays null when there is no
   * reader.
   */
  public String getLocalName() {
    if (m_localName == null) {
      if (m_colonPos != -1)
        m_localName = getReader().getString(m_colonPos+1, m_tagEnd);
      else if (getReader() != null)
        m_localName = getNodeName();
    }
    return m_localName;
  }

  public String getPrefix() {
    if (m_prefix != null) return m_prefix;
    if (m_colonPos == -1)
      return null;

    m_prefix = getReader().getString(m_tagStart, m_colonPos-1);
    return m_prefix;
  }

  public boolean isNSAttr() {
    return m_isNSAttr;
  }

  /**
   * For "xmlns:p" this returns "p"; for a default declaration "xmlns" it returns null.
   */
  public String getNSPrefix() {
    return (m_isNSAttr) ? getPrefix() == null ? null : getLocalName() : null;
  }

  /**
   * Resolved once and cached. The prefix is looked up on the owner element, then on each element
   * ancestor, and the nearest declaration wins. "xml" is bound without lookup. Unprefixed or
   * undeclared prefixes leave the URI null.
   */
  public String getNamespaceURI() {
    if (!m_resolvedNS) {
      String p = getPrefix();
      if (p != null) {
        if (!p.equals("xml")) {
          ElementImpl elm = (ElementImpl)m_parent;
          while (elm  != null) {
            String ns = elm.getNSForPrefix(p);
            if (ns != null) {
              m_namespaceURI = ns;
              break;
            }
            Node parent = elm.getParentNode();
            if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE)
              elm = (ElementImpl)parent;
            else
              elm = null;
          }
        } else
          m_namespaceURI = XML_NAMESPACE;
      }
      m_resolvedNS = true;
    }
    return m_namespaceURI;
  }

  public String getNSValue() {
    return (m_isNSAttr) ? getValue() : null;
  }

  /**
   * Once completed, a null value reads as "". Otherwise the value is read and normalized on first
   * call and cached.
   */
  public String getValue()
  {
    if (m_completed)
      return m_value == null ? "" : m_value;
    if (m_value == null) {
      ScannerReader rdr = getReader();
      m_value = getAttrValue(rdr, m_valueStart, m_valueEnd, getNodeName(),
      		m_needsNormalization);
    }
    return m_value;
  }

  public static String getAttrValue(ScannerReader rdr, int valueStart, int valueEnd,
      String nodeName, boolean needsNormalization) {
    String value;
    if (needsNormalization)
      value = rdr.getNormalizedAttributeValue(valueStart, valueEnd, nodeName);
    else
      value = rdr.getString(valueStart, valueEnd);
    return value;
  }

  public void setValue(String value)
  {
    m_value = value;
  }

  public String getNodeValue() {
    return getValue();
  }

  public Element getOwnerElement()
  {
    return (Element)m_parent;
  }

  public short getNodeType()
  {
    return ATTRIBUTE_NODE;
  }

  protected String getNodeTypeName()
  {
    return "Attr";
  }

  public void setNodeValue(String value) {
    setValue(value);
  }
  
  /**
   * The namespace is resolved before m_prefix changes, because resolution reads the prefix. The
   * resolved URI is kept, so a new prefix never changes the namespace. Throws NAMESPACE_ERR with
   * no namespace, or when "xml" or "xmlns" is paired with a URI other than its reserved one.
   */
  public void setPrefix(String prefix) throws DOMException {
    String ns = getNamespaceURI();
    getPrefix();
    if (ns == null)
      throw new DOMException(DOMException.NAMESPACE_ERR, "setPrefix called on element " + getNodeName() + " whose namespaceURI is null.");
    if ("xml".equals(prefix) && !ns.equals(XML_NAMESPACE))
      throw new DOMException(DOMException.NAMESPACE_ERR, "Illegal namespace '" + ns + "' for prefix 'xml' on attribute " + getNodeName());
    if ("xmlns".equals(prefix) && !ns.equals("http://www.w3.org/2000/xmlns/"))
      throw new DOMException(DOMException.NAMESPACE_ERR, "Illegal namespace '" + ns + "' for prefix 'xmlns' on attribute " + getNodeName());
    m_prefix = prefix;
    m_nodeName = prefix == null ? getLocalName() : prefix + ":" + getLocalName();
  }

  //
  // W3C DOM Level 3.
  //
  public boolean isId() {
      return false;
  }

  public TypeInfo getSchemaTypeInfo() {
	  return null;
  }
}

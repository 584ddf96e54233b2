/*
 * Element node that is either backed by positions in the scanner's reader or built from explicit
 * names, an imported element or a clone. Scanned elements keep tag start, colon and end offsets
 * and turn them into name, local name and prefix strings only when first asked, caching the
 * results. Attributes live in a plain list whose entries point back to this element. Namespace
 * URIs are resolved lazily from prefix maps, which each element builds from its xmlns attributes
 * on top of its parent's map. Changing a declaration discards those maps.
 */
package com.raldevik.util.xmlaccess.scanner;

import com.raldevik.util.xmlaccess.intrinsics.DirectNamespaceLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;
import org.xml.sax.SAXException;

public class ElementImpl extends ParentImpl implements Element, DirectNamespaceLookup {
	/**
	 * Offsets into the reader for a scanned element; m_colonPos stays -1 when the tag name has no
	 * prefix.
	 */
	private int m_tagStart;

	private int m_colonPos = -1;

	private int m_tagEnd;

	/**
	 * Attribute nodes in order, or null while none exist; every lookup scans this list linearly.
	 */
	private List m_attrs;

	private String m_nodeName;

	private String m_localName;

	private String m_namespaceURI;

	/**
	 * False only for scanned elements, whose namespace is looked up on the first getNamespaceURI
	 * call and then cached.
	 */
	private boolean m_resolvedNS;

	private String m_prefix;

	/**
	 * Prefix-to-namespace map visible at this element, with "" as the key for the default
	 * namespace; it may be the very same map object as the parent's.
	 */
	private Map m_prefixMap;

	protected ElementImpl(DocumentImpl doc, String uri, String name) {
		super(doc, true);
		m_resolvedNS = true;

		m_namespaceURI = uri;
		m_nodeName = name;

		m_localName = name;

		// The name is split only when a namespace is given. With uri "urn:a", "p:item" yields
		// prefix "p" and local name "item", while a null uri leaves the local name as "p:item".
		if (uri != null) {
			int col = name.indexOf(':');
			if (col >= 0) {
				m_prefix = name.substring(0, col);
				m_localName = name.substring(col + 1);
			}
		}
		elementAdded(doc);
	}

	/**
	 * Every constructor calls this after the name fields are set, because the trace output reads
	 * getNodeName.
	 */
	private void elementAdded(DocumentImpl doc) {
		++doc.numElements;
		if (doc.traceElementCreationLevel > 0) {
			System.err.println("Element "+this.getNodeName()+" added");
			if (doc.traceElementCreationLevel > 10) {
				new RuntimeException("Scanner creates Element "+this.getNodeName()).printStackTrace(System.err);
			}
		}
	}

	protected ElementImpl(DocumentImpl doc, String name) {
		super(doc, true);
		m_nodeName = name;
		m_resolvedNS = true;
		elementAdded(doc);
	}

	protected ElementImpl(DocumentImpl doc, int tagStart, int colonPos,
			int tagEnd, List attrs) {
		super(doc);
		m_tagStart = tagStart;
		m_colonPos = colonPos;
		m_tagEnd = tagEnd;
		elementAdded(doc);
		m_attrs = attrs;

		// Scanned attributes are created before their element exists, so each one is reparented
		// here.
		if (m_attrs != null) {
			for (int i = 0; i < m_attrs.size(); i++) {
				AttrImpl a = (AttrImpl) m_attrs.get(i);
				a.m_parent = this;
			}
		}
	}

	/**
	 * Compares the end tag's reader range with the begin tag's range without building strings; on
	 * a mismatch it throws a SAXException naming the open tag.
	 */
	static void checkEndTag(ScannerReader rdr, XMLScanner.TagDescriptor beginTag,
			int startPos, int endPos) throws SAXException {
		if (!rdr.equals(beginTag.tagStart, beginTag.tagEnd, startPos, endPos)) {
			// TODO: Cleanup logic to not allocate String here.
			String name = rdr
					.getString(beginTag.tagStart, beginTag.tagEnd);
			throw new SAXException("Expected matching end tag for " + name);
		}
	}

	/**
	 * Copies the names and attributes of any DOM Element into this document. Null attribute items
	 * are skipped, and children are imported one by one only when deep is true.
	 */
	protected ElementImpl(DocumentImpl doc, Element src, boolean deep) {
		super(doc, true);
		m_nodeName = src.getNodeName();
		m_localName = src.getLocalName();
		m_namespaceURI = src.getNamespaceURI();
		m_resolvedNS = true;
		
		m_prefix = src.getPrefix();
		elementAdded(doc);

		NamedNodeMap attrs = src.getAttributes();
		if (attrs != null) {
			int numAttrs = attrs.getLength();
			if (numAttrs > 0) {
				m_attrs = new ArrayList(numAttrs);
				for (int i = 0; i < numAttrs; i++) {
					Attr a = (Attr) attrs.item(i);
					if (a != null) {
						AttrImpl na = new AttrImpl(doc, a, deep);
						m_attrs.add(na);
						na.m_parent = this;
					}
				}
			}
		}

		if (deep) {
			for (Node child = src.getFirstChild(); child != null; child = child
					.getNextSibling()) {
				appendChild(importNode(doc, child, deep));
			}
		}
	}

	public String getTagName() {
		return getNodeName();
	}

	/**
	 * An absent attribute gives the empty string, not null.
	 */
	public String getAttribute(String name) {
		Attr a = getAttributeNode(name);
		
		if (a != null) {
			return a.getValue();
		} else {
			return "";
		}
	}

	public NamedNodeMap getAttributes() {
		return new ArrayListNamedNodeMap(m_attrs);
	}

	public void setAttribute(String name, String value) {
		setAttributeNS(null, name, value);
	}

	public void removeAttribute(String name) throws DOMException {
		removeAttributeNS(null, name);
	}

	/**
	 * Matches the full node name, so "p:id" must be asked for with its prefix.
	 */
	public Attr getAttributeNode(String name) {
		if (m_attrs != null) {
			for (int i = 0; i < m_attrs.size(); i++) {
				Attr a = (Attr) m_attrs.get(i);

				if (a.getNodeName().equals(name)) {
					return a;
				}
			}
		}

		return null;
	}

	public Attr setAttributeNode(Attr attr) throws DOMException {
		return setAttributeNodeNS(attr);
	}

	/**
	 * Matches by object identity, not by name; an attribute that is not in the list raises
	 * NOT_FOUND_ERR.
	 */
	public Attr removeAttributeNode(Attr attr) throws DOMException {
		
		if (m_attrs != null) {
			for (int i = 0; i < m_attrs.size(); i++) {
				if (attr == m_attrs.get(i)) {
					m_attrs.remove(i);
					return attr;
				}
			}
		}

		 throw new DOMException(DOMException.NOT_FOUND_ERR, "Attribute "+attr.getNodeName()+" not found in Element " +getNodeName());
	}

	public String getAttributeNS(String uri, String localName) {
		Attr attr = getAttributeNodeNS(uri, localName);
		if (attr != null) {
			return attr.getValue();
		} else {
			return "";
		}
	}

	/**
	 * With a null uri the attribute is found by node name; otherwise both the namespace URI and
	 * the full qualified name must match. An existing attribute only gets its value updated;
	 * otherwise a new one is appended and reparented.
	 */
	public void setAttributeNS(String uri, String qualifiedName, String value) {
		Attr a = null;

		if (uri == null) {
			a = getAttributeNode(qualifiedName);
		} else if (m_attrs != null) {
			for (int i = 0; i < m_attrs.size(); i++) {
				Attr att = (Attr) m_attrs.get(i);
				if (uri.equals(att.getNamespaceURI())) {
					if (qualifiedName.equals(att.getName())) {
						a = att;
						break;
					}
				}
			}
		}

		if (a == null) {
			AttrImpl sAttr = new AttrImpl(getOwnerDocumentImpl(), uri,
					qualifiedName, value);
			if (m_attrs == null) {
				m_attrs = new ArrayList(4);
			}
			sAttr.m_parent = this;

			a = sAttr;
			m_attrs.add(a);
		} else {
			a.setValue(value);
		}
		
		/* If prefixMap is already initialized and they are adding a namespace, wipe out map */
		if (m_prefixMap != null && (qualifiedName.startsWith("xmlns:") || qualifiedName.equals("xmlns"))) {
			invalidatePrefixMap();
		}
	}

	/**
	 * Does nothing when no such attribute exists, unlike removeAttributeNode.
	 */
	public void removeAttributeNS(String uri, String localName)
			throws DOMException {
		Attr attr = getAttributeNodeNS(uri, localName);
		if (attr != null) {
			removeAttributeNode(attr);
		}
	}

	/**
	 * Namespace declaration attributes are found only by asking for the xmlns namespace URI, and
	 * are then matched by local name alone. For any other URI they are skipped, and an ordinary
	 * attribute must match both the URI and the local name.
	 */
	public Attr getAttributeNodeNS(String uri, String name) {
		if (uri == null) {
			return getAttributeNode(name);
		}
		
		boolean wantNsAttr = false;
		// The xmlns namespace asks for namespace declaration attributes.
		if (uri.equals("http://www.w3.org/2000/xmlns/")) {
			wantNsAttr = true;
		}

		if (m_attrs != null) {
			for (int i = 0; i < m_attrs.size(); i++) {
				AttrImpl a = (AttrImpl) m_attrs.get(i);

				if (wantNsAttr) {
					if (a.isNSAttr() && name.equals(a.getLocalName())) {
						return a;
					}
				} else {
					if (!a.isNSAttr() && uri.equals(a.getNamespaceURI()) && name.equals(a.getLocalName())) {
						return a;
					}
				}
			}
		}

		return null;
	}

	/**
	 * An argument that is not an AttrImpl fails the cast with ClassCastException. An attribute
	 * with the same name, or the same namespace and local name, is removed first and returned;
	 * otherwise null is returned. Adding a namespace declaration discards the cached prefix maps.
	 */
	public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
		AttrImpl attr = (AttrImpl) newAttr;

		Attr oldAttr = attr.getNamespaceURI() == null ? getAttributeNode(attr
				.getName()) : getAttributeNodeNS(attr.getNamespaceURI(), attr
				.getLocalName());

		if (oldAttr != null) {
			removeAttributeNode(oldAttr);
		}

		if (m_attrs == null) {
			m_attrs = new ArrayList(4);
		}

		m_attrs.add(attr);
		attr.m_parent = this;
		
		if (attr.isNSAttr()) {
			invalidatePrefixMap();
		}

		return oldAttr;
	}

	public boolean hasAttribute(String localName) {
		return hasAttributeNS(null, localName);
	}

	public boolean hasAttributeNS(String uri, String localName) {
		return (getAttributeNodeNS(uri, localName) != null);
	}

	/**
	 * A scanned element reads its name from the reader on the first call and keeps it.
	 */
	public String getNodeName() {
		if (m_nodeName == null) {
			m_nodeName = getReader().getString(m_tagStart, m_tagEnd);
		}

		return m_nodeName;
	}

	public String getLocalName() {
		if (m_localName == null) {
			if (m_colonPos != -1) {
				m_localName = getReader().getString(m_colonPos+1, m_tagEnd);
			} else {
				m_localName = getNodeName();
			}
		}

		return m_localName;
	}

	public String getPrefix() {
		if (m_prefix != null) {
			return m_prefix;
		} else {
			if (m_colonPos == -1) {
				return null;
			} else {
				m_prefix = getReader().getString(m_tagStart, m_colonPos-1);
				return m_prefix;
			}
		}
	}

	public boolean hasAttributes() {
		return m_attrs != null && m_attrs.size() > 0;
	}

	/**
	 * Walks from this element up through its element ancestors, asking each one for the prefix,
	 * with "" standing for the default namespace. A mapping to the empty string means no namespace
	 * and gives null. If no ancestor binds a non-empty prefix, NAMESPACE_ERR is thrown, while an
	 * unbound default namespace just leaves null. The "xml" prefix maps to XML_NAMESPACE without a
	 * lookup.
	 */
	public String getNamespaceURI() {
		if (!m_resolvedNS) {
			String p = getPrefix();
			if (p == null) {
				p = "";
			}

			if (!p.equals("xml")) {
				ElementImpl elm = this;

				while (elm != null) {
					String ns = elm.getNSForPrefix(p);
					if (ns == null) {
						Node parent = elm.getParentNode();
						if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE) {
							elm = (ElementImpl) parent;
						} else {
							elm = null;
						}
					} else {
						if (ns.length() == 0) {
							m_namespaceURI = null;
						} else {
							m_namespaceURI = ns;
						}
						break;
					}
				}

				if (elm == null && p.length() > 0 && m_namespaceURI == null) {
					throw new DOMException(DOMException.NAMESPACE_ERR,
							"The prefix \"" + p + "\" for element \""
									+ getNodeName() + "\" is not bound.");
				}
			} else {
				m_namespaceURI = XML_NAMESPACE;
			}

			m_resolvedNS = true;
		}

		return m_namespaceURI;
	}

	/**
	 * Starts from the parent's map and copies it only when one of this element's declarations
	 * differs from it. Example: the parent maps "a" to "urn:x". A child declaring xmlns:a="urn:x"
	 * gets no copy and shares the parent map, while a child declaring xmlns:b="urn:y" gets a copy
	 * holding both. With no parent map, the first new declaration allocates a map sized for the
	 * remaining attributes.
	 */
	Map getPrefixMap() {
		if (m_prefixMap == null) {
			Map parentMap = null;
			if (m_parent != null) {
				parentMap = m_parent.getPrefixMap();
			}

			if (m_attrs != null) {
				for (int i = 0; i < m_attrs.size(); i++) {
					AttrImpl attr = (AttrImpl) m_attrs.get(i);
					if (attr.m_isNSAttr) {
						String attrPrefix = attr.getNSPrefix();
						String ns = attr.getNSValue();

						if (attrPrefix == null) {
							attrPrefix = "";
						}

						if (parentMap == null
								|| !(ns.equals(parentMap.get(attrPrefix)))) {
							if (m_prefixMap == null) {
								if (parentMap != null) {
									m_prefixMap = new HashMap(parentMap);
								} else {
									m_prefixMap = new HashMap(m_attrs.size()-i);
								}
							}
							m_prefixMap.put(attrPrefix, ns);
						}
					}
				}
			}

			if (m_prefixMap == null) {
				/*
				 * If no attribute defines a new prefix, reuse parent mapping
				 * for efficiency
				 */
				m_prefixMap = parentMap;
			}
		}

		return m_prefixMap;
	}
	
	/* Called if a namespace mapping in prefixMap is no longer valid -- remove
	 * prefixMap for this Element and any currently defined Elements below
	 */
	void invalidatePrefixMap() {
		if (m_prefixMap != null) {
			m_prefixMap = null;
			/* Recur through all Elements loaded into memory so far. Since only
			 * invoked when a namespace declaration changes, underlying prefixMaps
			 * should be rare
			 */
			if (m_firstChild != null) {
				for (NodeImpl kid = m_firstChild; kid != null; kid = kid.m_nextSibling) {
					if (kid instanceof ElementImpl) {
						((ElementImpl)kid).invalidatePrefixMap();
					}
				}
			}
		}
	}

	/**
	 * Returns null when no map exists at all or when the prefix is not bound in it.
	 */
	public String getNSForPrefix(String prefix) {
		Map prefixMap = getPrefixMap();
		if (prefixMap == null) {
			return null;
		} else {
			return (String) prefixMap.get(prefix);
		}
	}

	public short getNodeType() {
		return Node.ELEMENT_NODE;
	}

	/**
	 * The clone gets its own list of cloned attributes, each reparented to it, so changing the
	 * attributes of one element does not affect the other; children are copied only for a deep
	 * clone.
	 */
	public Node cloneNode(boolean deep) {
		ElementImpl rval = (ElementImpl) super.cloneNode(deep);

		// Clone attributes
		if (m_attrs != null) {
			rval.m_attrs = new ArrayList(m_attrs.size());
			for (int i = 0; i < m_attrs.size(); i++) {
				AttrImpl a = (AttrImpl) m_attrs.get(i);
				AttrImpl aClone = (AttrImpl) a.cloneNode(deep);
				rval.m_attrs.add(aClone);
				aClone.m_parent = rval;
			}
		}

		// Recursively add child nodes
		if (deep) {
			for (NodeImpl child = m_firstChild; child != null; child = child.m_nextSibling) {
				rval.appendChild(child.cloneNode(deep));
			}
		}

		return rval;
	}

	protected String getNodeTypeName() {
		return "Element";
	}
	
	/**
	 * Elements, text, comments, processing instructions, CDATA sections and entity references are
	 * accepted; anything else gets HIERARCHY_REQUEST_ERR.
	 */
	protected void appendChildInternal(NodeImpl newChild) throws DOMException {
		if (newChild instanceof ElementImpl) {
		} else if (newChild instanceof TextImpl) {
		} else if (newChild instanceof CommentImpl) {
		} else if (newChild instanceof ProcessingInstructionImpl) {
		} else if (newChild instanceof CDATAImpl) {
		} else if (newChild instanceof EntityReferenceImpl) {
		} else {
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
					"A node of type " + newChild.getNodeTypeName()
							+ " can not be appended to an Element.");
		}

		super.appendChildInternal(newChild);
	}

	/**
	 * The namespace is resolved first, so an unbound prefix throws before anything changes. A null
	 * namespace is rejected, as is the "xml" prefix with any namespace other than XML_NAMESPACE.
	 * Otherwise the node name is rebuilt: prefix "q" on local name "item" gives "q:item", and a
	 * null prefix gives "item".
	 */
	public void setPrefix(String prefix) throws DOMException {
		String ns = getNamespaceURI();
	    getPrefix();
	    	    
	    if (ns == null) {
	    	throw new DOMException(DOMException.NAMESPACE_ERR, "setPrefix called on element "+getNodeName()+" whose namespaceURI is null.");
	    }
	    
	    // FIXME: prefix set to "xmlns" error check
	    // FIXME: prefix set to "" if undefined check
	    // FIXME: prefix set to namespace that isn't defined causing it to be defined
	    
	    if ("xml".equals(prefix) && !ns.equals(XML_NAMESPACE)) {
	    	throw new DOMException(DOMException.NAMESPACE_ERR, "Illegal namespace '"+ns+"' for prefix 'xml' on element "+getNodeName());
	    }
	    
	    m_prefix = prefix;
	    m_nodeName = prefix == null ? getLocalName() : prefix+":"+getLocalName();
	    // FIXME: Who owns m_prefixMap -- when to wipe/reset 
	}

	/**
	 * DOM3 methods, not yet supported
	 */
	public TypeInfo getSchemaTypeInfo() {
		return null;
	}

	public void setIdAttribute(String name, boolean isId) throws DOMException {
	}

	public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
	}

	public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
	}
}

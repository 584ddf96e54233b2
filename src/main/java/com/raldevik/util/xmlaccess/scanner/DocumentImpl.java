/*
 * Lazily built DOM document node over an XMLScanner: the getters for the first child, doctype and
 * root element keep calling nextNode until the wanted node has been scanned or the document is
 * completed. Appended children pass through appendChildInternal, which enforces document-level
 * structure and caches the root element and doctype. removeChild and replaceChild keep those
 * caches in step. Factory methods create node implementations owned by this document, and
 * ElementImpl adds each new element to numElements. A second constructor builds an already
 * completed document that holds only a doctype and has no scanner.
 */
package com.raldevik.util.xmlaccess.scanner;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class DocumentImpl extends ParentImpl implements Document {
	/**
	 * Set only by the scanner constructor; null for a document built from a DocumentType.
	 */
	XMLScanner m_scanner;
	/**
	 * Reader taken from the scanner at construction; ElementImpl reads its tag name and prefix
	 * strings through it.
	 */
	ScannerReader m_rdr;
	/**
	 * Cached doctype child, set on append or replace and cleared on removal, so getDoctype need
	 * not search the children.
	 */
	DocumentType m_docType;
	/**
	 * Cached root element; while it is non-null, appending a second element is rejected.
	 */
	ElementImpl m_element;
	
	/**
	 * Incremented by ElementImpl each time an element owned by this document is constructed,
	 * whether scanned, created or imported.
	 */
	int numElements;
	/**
	 * Controls element creation tracing: above 0 each new element name is printed to standard
	 * error, and above 10 a stack trace is printed as well.
	 */
	int traceElementCreationLevel;

	
	public DocumentImpl(XMLScanner scanner) {
		super(null);
		m_scanner = scanner;
		m_rdr = m_scanner.getReader();
	}

	/**
	 * Without a scanner nothing can be scanned, so the document is marked completed and the lazy
	 * getters never call nextNode; the reader stays null.
	 */
	public DocumentImpl(DocumentType docType) {
		super(null);
		m_docType = docType;
		// TODO: Should create DocumentImpl with children in order, so that it
		// can set this flag correctly if getDoctype is called after getDocumentElement
		m_completed = true;
	}
	
	public ScannerReader getReader() {
		return m_rdr;
	}

	public XMLScanner getXMLScanner() {
		return m_scanner;
	}
	
	
	public Node getFirstChild() {
		// Scans further only until some child exists; a true result from nextNode ends the wait
		// early.
		while (!m_completed && m_firstChild == null) {
			if (nextNode()) {
				break;
			}
		}
	
		return m_firstChild;
	}

	
	public DocumentType getDoctype() {
		// Scanning stops once the root element has been seen, so a doctype is only looked for
		// among the nodes before it.
		while (!m_completed && m_docType == null && m_element == null) {
			if (nextNode()) {
				break;
			}
		}
		
		return m_docType;
	}

	public DOMImplementation getImplementation() {
		return DOMImplementationImpl.INSTANCE;
	}

	public Element getDocumentElement() {
		while (!m_completed && m_element == null) {
			if (nextNode()) {
				break;
			}
		}
	
		return m_element;
	}

	/**
	 * The rules are checked before the node is linked: at most one element, at most one doctype,
	 * and otherwise only processing instructions and comments. Text or any other node type gets
	 * HIERARCHY_REQUEST_ERR.
	 */
	protected void appendChildInternal(NodeImpl newChild) throws DOMException {
		if (newChild instanceof ElementImpl) {
			if (m_element != null) {
				throw new DOMException(DOMException.INVALID_STATE_ERR,
						"The document is not well-formed. There are elements following the root element.");
			}

			m_element = (ElementImpl) newChild;
		} else if (newChild instanceof DocumentTypeImpl) {
			if (m_docType != null) {
				throw new DOMException(DOMException.INVALID_STATE_ERR,
						"There can only be a single document type in a document.");
			} else {
				m_docType = (DocumentTypeImpl) newChild;
			}
		} else if (!(newChild instanceof ProcessingInstructionImpl)
				&& !(newChild instanceof CommentImpl)) {
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
					"A node of type " + newChild.getNodeTypeName()
							+ " can not be appended to a Document.");
		}

		super.appendChildInternal(newChild);
	}

	public Element createElement(String name) throws DOMException {
		return new ElementImpl(this, name);
	}

	public DocumentFragment createDocumentFragment() {
		return new DocumentFragmentImpl(this);
	}

	public Text createTextNode(String value) {
		return new TextImpl(this, value);
	}

	public Comment createComment(String comment) {
		return new CommentImpl(this, comment);
	}

	public CDATASection createCDATASection(String value) throws DOMException {
		return new CDATAImpl(this, value);
	}

	public ProcessingInstruction createProcessingInstruction(String target,
			String data) throws DOMException {
		return new ProcessingInstructionImpl(this, target, data);
	}

	public Attr createAttribute(String name) throws DOMException {
		return new AttrImpl(this, name);
	}

	public EntityReference createEntityReference(String name)
			throws DOMException {
		return new EntityReferenceImpl(this, name);
	}

	/**
	 * Delegates to the shared importNode helper, with this document as the owner of the copies.
	 */
	public Node importNode(Node source, boolean deep) throws DOMException {
		return importNode(this, source, deep);
	}

	public Element createElementNS(String uri, String qualifiedName)
			throws DOMException {
		return new ElementImpl(this, uri, qualifiedName);
	}

	public Attr createAttributeNS(String uri, String qualifiedName)
			throws DOMException {
		return new AttrImpl(this, uri, qualifiedName);
	}

	public Element getElementById(String id) {
		return null;
	}

	public short getNodeType() {
		return Node.DOCUMENT_NODE;
	}

	public String getNodeName() {
		return "#document";
	}

	public Node adoptNode(Node source) {
		// Each unsupported method reports through NOTSUPPORTED and then returns a null or false
		// default.
		NOTSUPPORTED("adoptNode");
		return null;
	}

	public String getEncoding() {
		NOTSUPPORTED("getEncoding");
		return null;
	}

	public boolean getStandalone() {
		NOTSUPPORTED("getStandalone");
		return false;
	}

	public boolean getStrictErrorChecking() {
		NOTSUPPORTED("getStrictErrorChecking");
		return false;
	}

	public String getVersion() {
		NOTSUPPORTED("getVersion");
		return null;
	}

	public void setEncoding(String encoding) {
		NOTSUPPORTED("setEncoding");
	}

	public void setStandalone(boolean standalone) {
		NOTSUPPORTED("setStandalone");
	}

	public void setStrictErrorChecking(boolean strictErrorChecking) {
		NOTSUPPORTED("setStrictErrorChecking");
	}

	public void setVersion(String version) {
		NOTSUPPORTED("setVersion");
	}
	
	public Node cloneNode(boolean deep) {
		NOTSUPPORTED("Document.cloneNode");
		return null;
	}
	
	protected String getNodeTypeName() {
		return "Document";
	}
	
    /**
     * After the parent unlinks the node, the matching cache is cleared. This keeps
     * getDocumentElement and getDoctype from returning a detached node and lets a new root element
     * be appended.
     */
    public Node removeChild(Node oldChild) throws DOMException {
    	super.removeChild(oldChild);
    	int type = oldChild.getNodeType();
    	if (type == Node.ELEMENT_NODE) {
    		m_element = null;
    	} else if (type == Node.DOCUMENT_TYPE_NODE) {
    		m_docType = null;
    	}
    	
    	return oldChild;
    }

    /**
     * After super has swapped the nodes, the cached root or doctype is cleared when oldChild was
     * one, and set when newChild is one.
     */
    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
    	super.replaceChild(newChild, oldChild);
    	int type = oldChild.getNodeType();
    	if (type == Node.ELEMENT_NODE) {
    		m_element = null;
    	} else if (type == Node.DOCUMENT_TYPE_NODE) {
    		m_docType = null;
    	}
    	type = newChild.getNodeType();
    	if (type == Node.ELEMENT_NODE) {
    		m_element = (ElementImpl) newChild;
    	} else if (type == Node.DOCUMENT_TYPE_NODE) {
    		m_docType = (DocumentType) newChild;
    	}
    	
    	return oldChild;
    }
    
    /* Level 3 spec and method additions. Should be making some of these non-null */
	public String getInputEncoding() {
		return null;
	}

	public String getXmlEncoding() {
		return null;
	}

	public boolean getXmlStandalone() {
		return false;
	}

	public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
	}

	public String getXmlVersion() {
		return null;
	}

	public void setXmlVersion(String xmlVersion) throws DOMException {
	}

	public String getDocumentURI() {
		return null;
	}

	public void setDocumentURI(String documentURI) {
	}

	public DOMConfiguration getDomConfig() {
		return null;
	}

	public void normalizeDocument() {
	}

	public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
		return null;
	}
}

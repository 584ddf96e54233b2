/*
 * Base class for DOM nodes that are built lazily while the input is still being scanned. Each node
 * keeps its owner document, its parent, its sibling links and a completed flag that says whether
 * the scanner has finished its contents. Forward-looking calls such as getNextSibling and
 * cloneNode first call readToNextSibling. While the node is incomplete, that advances the owner
 * document's XMLScanner through nextNode, and any scanner failure comes back as an
 * IncrementalDOMException. Child-changing methods throw HIERARCHY_REQUEST_ERR here, and most other
 * DOM queries return null, false or zero unless a subclass overrides them.
 */
package com.raldevik.util.xmlaccess.scanner;

import java.io.IOException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;
import org.xml.sax.SAXException;

/**
 * Provides the core DOM Node implementation.  This is the abstract class that
 * is implemented by all nodes.
 */
public abstract class NodeImpl implements Node, Cloneable
{
	/**
	 * Constant for the XML namespace.
	 */
	public static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

	/**
	 * The source of the reader and scanner: getReader and getXMLScanner delegate to it, so it must
	 * be set before any lazy read.
	 */
	protected DocumentImpl m_ownerDoc;
	
	/**
	 * Set by ParentImpl when this node is linked under it; null for detached nodes and fresh
	 * clones.
	 */
	protected ParentImpl m_parent;
	
	/**
	 * May be null only because the scanner has not yet reached the following node, so
	 * getNextSibling reads ahead before returning it.
	 */
	protected NodeImpl m_nextSibling;

	/**
	 * Returned as-is, without scanning, because it is set at the moment this node is linked.
	 */
	protected NodeImpl m_previousSibling;
	
	/**
	 * False while the scanner may still add content after this node; while false, forward
	 * navigation triggers scanning.
	 */
	protected boolean m_completed;

	/**
	 * Creates a NodeImpl.
	 * 
	 * @param doc The owner Document
	 * @param completed True if the scanner has finished parsing the Node's
	 *		contents
	 */
	protected NodeImpl(final DocumentImpl doc, final boolean completed)
	{
		this.m_ownerDoc = doc;
		this.m_completed = completed;
	}

	/**
	 * Creates a NodeImpl.
	 * 
	 * @param doc The owner Document
	 */
	protected NodeImpl(final DocumentImpl doc)
	{
		// Starts incomplete, so the node must later be marked through setCompleted.
		this(doc, false);
	}

	protected void setCompleted()
	{
		this.m_completed = true;
	}

	protected ScannerReader getReader()
	{
		return m_ownerDoc.getReader();
	}

	protected XMLScanner getXMLScanner()
	{
		return m_ownerDoc.getXMLScanner();
	}

	protected ParentImpl getParentImpl()
	{
		return this.m_parent;
	}

	public Node getParentNode()
	{
		return this.m_parent;
	}

	public NodeList getChildNodes()
	{
		return EmptyNodeList.INSTANCE;
	}

	public Node getFirstChild()
	{
		return null;
	}

	public Node getLastChild()
	{
		return null;
	}

	public Node getPreviousSibling()
	{
		return this.m_previousSibling;
	}

	public Node getNextSibling()
	{
		// Lets a not-yet-parsed sibling get linked before the field is read; for a completed node
		// no scanning happens.
		readToNextSibling();
		return this.m_nextSibling;
	}

	public NamedNodeMap getAttributes()
	{
		return null;
	}

	public DocumentImpl getOwnerDocumentImpl()
	{
		return this.m_ownerDoc;
	}

	public Document getOwnerDocument()
	{
		return this.m_ownerDoc;
	}

	/**
	 * Returns the scanner's own result and turns its checked exceptions into an unchecked
	 * IncrementalDOMException with SYNTAX_ERR, including for IO failures.
	 */
	protected boolean nextNode()
	{
		final XMLScanner scanner = getXMLScanner();

		try
		{
			return scanner.nextNode();
		}
		catch (final SAXException e)
		{
			throw new IncrementalDOMException(
				DOMException.SYNTAX_ERR,
				"Syntax error during incremental parse",
				e);
		}
		catch (final IOException e)
		{
			throw new IncrementalDOMException(
				DOMException.SYNTAX_ERR,
				"IO error during incremental parse",
				e);
		}
		catch (final Exception e)
		{
			// Only this catch-all case also prints the stack trace before wrapping.
			e.printStackTrace();

			throw new IncrementalDOMException(
				DOMException.SYNTAX_ERR,
				"Unknown error during incremental parse",
				e);
		}
	}

	/**
	 * Here this is a single scanner step; ParentImpl overrides it to loop until the node is
	 * complete.
	 */
	protected void readToNextSibling()
	{
		if (!this.m_completed)
		{
			nextNode();
		}
	}

	public Node insertBefore(final Node newChild, final Node refChild)
		throws DOMException
	{
		throw new DOMException(
			DOMException.HIERARCHY_REQUEST_ERR,
			"This node does not support children.");
	}

	public Node replaceChild(final Node newChild, final Node oldChild)
		throws DOMException
	{
		throw new DOMException(
			DOMException.HIERARCHY_REQUEST_ERR,
			"This node does not support children.");
	}

	public Node removeChild(final Node oldChild)
		throws DOMException
	{
		throw new DOMException(
			DOMException.HIERARCHY_REQUEST_ERR,
			"This node does not support children.");
	}

	public Node appendChild(final Node newChild)
		throws DOMException
	{
		throw new DOMException(
			DOMException.HIERARCHY_REQUEST_ERR,
			"This node does not support children.");
	}

	public boolean hasChildNodes()
	{
		return false;
	}

	public Node cloneNode(final boolean deep)
	{
		// Reads ahead before clone() takes its shallow field copy, so the copy reflects the state
		// after that scan.
		readToNextSibling();
		final NodeImpl rval;

		try
		{
			rval = (NodeImpl) clone();
		}
		catch (final CloneNotSupportedException c)
		{
			throw new DOMException(
				DOMException.INVALID_ACCESS_ERR,
				"Clone not supported by " + getClass().getName());
		}

		// The copy is detached: its parent and sibling links are cleared so it does not point into
		// the original's tree.
		rval.m_parent = null;
		rval.m_nextSibling = null;
		rval.m_previousSibling = null;

		return rval;
	}

	public void normalize()
	{
		// Default behavior is 'do nothing'.
	}

	public boolean isSupported(final String feature, final String version)
	{
		return false;
	}

	public String getNamespaceURI()
	{
		return null;
	}

	public String getPrefix()
	{
		return null;
	}

	public void setPrefix(final String prefix)
		throws DOMException
	{
		return;
	}

	public String getNodeName()
	{
		return null;
	}

	public String getLocalName()
	{
		return null;
	}

	public boolean hasAttributes()
	{
		return false;
	}

	/**
	 * Helper that fails with a RuntimeException naming the unsupported method.
	 */
	protected void NOTSUPPORTED(final String name)
	{
		throw new RuntimeException("Unsupported method " + name);
	}

	public void setNodeValue(final String value)
	{
		// Does nothing by default.
	}

	public String getNodeValue()
	{
		return null;
	}

	/**
	 * Chooses the implementation class by getNodeType. Each supported type is copied through that
	 * class's (doc, src, deep) constructor. Entity, Document, DocumentType and Notation nodes
	 * raise NOT_SUPPORTED_ERR.
	 */
	protected Node importNode(
		final DocumentImpl doc, final Node src, final boolean deep)
	{
		switch (src.getNodeType())
		{
			case ELEMENT_NODE:
				return new ElementImpl(doc, (Element) src, deep);

			case ATTRIBUTE_NODE:
				return new AttrImpl(doc, (Attr) src, deep);

			case TEXT_NODE:
				return new TextImpl(doc, (Text) src, deep);

			case CDATA_SECTION_NODE:
				return new CDATAImpl(doc, (CDATASection) src, deep);

			case ENTITY_REFERENCE_NODE:
				return new EntityReferenceImpl(
					doc, (EntityReference) src, deep);

			case ENTITY_NODE:
				throw new DOMException(
					DOMException.NOT_SUPPORTED_ERR,
					"This implementation does not support importing Entity nodes.");

			case PROCESSING_INSTRUCTION_NODE:
				return new ProcessingInstructionImpl(
					doc, (ProcessingInstruction) src, deep);

			case COMMENT_NODE:
				return new CommentImpl(doc, (Comment) src, deep);

			case DOCUMENT_NODE:
				throw new DOMException(
					DOMException.NOT_SUPPORTED_ERR,
					"Document nodes can not be imported.");

			case DOCUMENT_TYPE_NODE:
				throw new DOMException(
					DOMException.NOT_SUPPORTED_ERR,
					"DocumentType nodes can not be imported.");

			case DOCUMENT_FRAGMENT_NODE:
				return new DocumentFragmentImpl(
					doc, (DocumentFragment) src, deep);

			case NOTATION_NODE:
				throw new DOMException(
					DOMException.NOT_SUPPORTED_ERR,
					"This implementation does not support importing Notation nodes.");
		}

		// Reached only for a type code that none of the cases above matches.
		throw new DOMException(
			DOMException.INVALID_ACCESS_ERR,
			"importNode - The node type "
			+ src.getNodeType()
			+ " is not recognized.");
	}

	/**
	 * Each subclass supplies a type label, for example "ProcessingInstruction" in
	 * ProcessingInstructionImpl.
	 */
	protected abstract String getNodeTypeName();

	public String getBaseURI()
	{
		return null;
	}

	public short compareDocumentPosition(final Node other)
		throws DOMException
	{
		// Zero means that no document-position bits are set.
		return 0;
	}

	public String getTextContent()
		throws DOMException
	{
		return null;
	}

	public void setTextContent(final String textContent)
		throws DOMException
	{
		// This method is intentionally blank.
	}

	public boolean isSameNode(final Node other)
	{
		// Returns false for every argument, including this node itself.
		return false;
	}

	public String lookupPrefix(final String namespaceURI)
	{
		return null;
	}

	public boolean isDefaultNamespace(final String namespaceURI)
	{
		return false;
	}

	public String lookupNamespaceURI(final String prefix)
	{
		return null;
	}

	public Object getUserData(final String key)
	{
		return null;
	}

	public Object setUserData(final String key, final Object data,
		final UserDataHandler handler)
	{
		return null;
	}

	public Object getFeature(final String feature, final String version)
	{
		return null;
	}

	public boolean isEqualNode(final Node arg)
	{
		return false;
	}
}

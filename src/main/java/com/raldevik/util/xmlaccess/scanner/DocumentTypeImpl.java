/*
 * DocumentType node that holds the name, public and system identifiers and internal subset given
 * at construction, created with no owner document.
 */
package com.raldevik.util.xmlaccess.scanner;

import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class DocumentTypeImpl extends NodeImpl implements DocumentType {
	protected String m_publicId;

	protected String m_systemId;

	protected String m_name;

	protected String m_internalSubset;

	/**
	 * Builds a completed node; the five-argument constructor lets callers pass false instead.
	 */
	protected DocumentTypeImpl(String name, String publicId, String systemId,
			String internalSubset) {
		this(name, publicId, systemId, internalSubset, true);
	}

	protected DocumentTypeImpl(String name, String publicId, String systemId,
			String internalSubset, boolean completed) {
		super(null, completed);

		m_name = name;
		m_publicId = publicId;
		m_systemId = systemId;
		m_internalSubset = internalSubset;
	}

	/**
	 * Each call returns a new map built over a null list, as getNotations does.
	 */
	public NamedNodeMap getEntities() {
		// TODO: Handle entities and notations.
		return new ArrayListNamedNodeMap(null);
	}

	public String getInternalSubset() {
		return m_internalSubset;
	}

	public String getName() {
		return m_name;
	}

	public NamedNodeMap getNotations() {
		return new ArrayListNamedNodeMap(null);
	}

	public String getPublicId() {
		return m_publicId;
	}

	public String getSystemId() {
		return m_systemId;
	}

	/**
	 * The DOM node name of a doctype is its declared name.
	 */
	public String getNodeName() {
		return getName();
	}

	public short getNodeType() {
		return Node.DOCUMENT_TYPE_NODE;
	}

	protected String getNodeTypeName() {
		return "DocumentType";
	}
}

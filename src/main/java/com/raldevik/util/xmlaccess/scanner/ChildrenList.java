package com.raldevik.util.xmlaccess.scanner;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of the NodeList interface over the children
 * of a ParentImpl.
 * 
 *
 */

class ChildrenList extends NodeListImpl implements NodeList {
	protected ParentImpl m_parent;

	/**
	 * Iteration follows the parent's current first child and sibling links rather than a copy.
	 */
	protected ChildrenList(ParentImpl parent) {
		m_parent = parent;
	}

	protected Node getFirst() {
		return m_parent.getFirstChild();
	}

	protected Node getNext(Node current) {
		return current.getNextSibling();
	}
}

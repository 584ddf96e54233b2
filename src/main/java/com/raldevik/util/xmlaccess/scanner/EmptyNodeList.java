/*
 * Shared node list with no nodes: its length is zero and item returns null for every index.
 */
package com.raldevik.util.xmlaccess.scanner;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class EmptyNodeList implements NodeList {
	private EmptyNodeList() {
	}

	public static final EmptyNodeList INSTANCE = new EmptyNodeList();

	public int getLength() {
		return 0;
	}

	public Node item(int i) {
		return null;
	}
}

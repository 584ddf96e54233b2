/*
 * Presents a java.util.List of DOM nodes as a NamedNodeMap, with a null list acting as an empty
 * map that refuses changes. Lookups and removals share one linear scan that matches on node name
 * when no namespace URI is given, or on namespace URI plus local name otherwise. The list is
 * stored by reference, so changes made through the map appear in the caller's list.
 */
package com.raldevik.util.xmlaccess.scanner;

import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Simple wrapper class to implement the NamedNodeMap interface with a
 * List of Node objects.
 *
 */
class ArrayListNamedNodeMap implements NamedNodeMap {
  List nodes;

  protected ArrayListNamedNodeMap(List nodes) {
    this.nodes = nodes;
  }

  public int getLength() {
    if (nodes != null)
      return nodes.size();
    else
      return 0;
  }

  /**
   * Returns the index of the first matching node, or -1 when nothing matches or the list is null.
   */
  private int findNamedItem(String uri, String name) {
    if (nodes != null) {
      for (int i=0;i<nodes.size();i++) {
        Node n = (Node)nodes.get(i);
        if (((uri == null && name.equals(n.getNodeName())) ||
         (uri != null && uri.equals(n.getNamespaceURI()) && name.equals(n.getLocalName()))))
          return i;
      }
    }
    return -1;
  }

  public Node getNamedItem(String name) {
    return getNamedItemNS(null, name);
  }

  public Node getNamedItemNS(String uri, String name) {
    int i = findNamedItem(uri, name);
    if (i >= 0)
      return (Node)nodes.get(i);
    return null;
  }

  public Node item(int index) {
    // An out-of-range index goes straight to List.get, which throws rather than returning null.
    if (nodes != null)
      return (Node)nodes.get(index);
    return null;
  }

  public Node removeNamedItem(String name) {
    return removeNamedItemNS(null, name);
  }

  public Node removeNamedItemNS(String uri, String name) {
    Node rval = null;

    if (nodes == null)
      throw new UnsupportedOperationException("Cannot remove attribute from element with no attributes.");
    int i = findNamedItem(uri, name);
    if (i >= 0) {
      rval = (Node)nodes.get(i);
      nodes.remove(i);
    }
    return rval;
  }

  public Node setNamedItem(Node arg) {
    return setNamedItemNS(arg);
  }

  public Node setNamedItemNS(Node arg) {
    if (nodes == null)
      throw new UnsupportedOperationException("Cannot add attribute to element with no attributes.");

    // Appends without searching for an existing item of the same name, and returns the argument
    // itself.
    nodes.add(arg);
    return arg;
  }
}

package com.raldevik.util.xmlaccess.scanner;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of the NodeList interface for use with Element.getElementsByTagName,
 * and Element.getElementsByTagNameNS methods.  Iteration will include all descendent
 * element Nodes matching uri/name that are complete or incomplete.  This is the class
 * that implements the laziness of the Element.getElementsByTagName* methods.
 *
 */

class DescendentElementsByName extends NodeListImpl implements NodeList
{
  protected ParentImpl m_parent;
  protected String m_uri;
  protected String m_name;
  protected boolean anyURI;
  protected boolean anyName;
  protected boolean useNodeName = false;

  /**
   * Level 1 form: compares the qualified node name and ignores namespaces; "*" matches any name.
   */
  protected DescendentElementsByName(ParentImpl parent, String tagName) {
    m_parent = parent;
    m_name = tagName;
    anyName = m_name.equals("*");
    useNodeName = true;
  }

  /**
   * Namespace form: a uri of "*" matches any namespace and "" means no namespace; a name of "*"
   * matches any local name.
   */
  protected DescendentElementsByName(ParentImpl parent, String uri, String name) {
    m_parent = parent;
    m_uri = uri;
    m_name = name;
    if (uri != null) {
      anyURI = uri.equals("*");
      if (uri.length() == 0)  // an empty URI means no namespace
        m_uri = null;
    }
    anyName = name.equals("*");
  }
  
  protected Node getFirst() {
    Node n = m_parent.getFirstChild();
    if (n == null)
      return null;

    if (matches(n))
      return n;
    return getNext(n);
  }

  /**
   * Pre-order walk: first child, else next sibling, else the next sibling of the nearest ancestor
   * that has one. Reaching m_parent again ends the walk, so nodes outside the subtree are never
   * visited.
   */
  protected Node getNext(Node current) {
    Node n = current;
    while (n != m_parent) {
      n = n.getFirstChild();
      if (n == null)
        n = current.getNextSibling();
      if (n == null) {
        do {
          current = current.getParentNode();
          if (current == m_parent)
            return null;
          n = current.getNextSibling();
        } while (n == null);
      }

      if (matches(n))
        return n;
      current = n;
    }
    return null;
  }

  protected boolean matches(Node n) {
    if (n.getNodeType() != Node.ELEMENT_NODE) return false;

    if (!useNodeName && !anyURI) {
      String uri = n.getNamespaceURI();
      // The reference check passes when both are null. A null m_uri against a non-null node URI,
      // or unequal strings, reject.
      if (m_uri != uri) {
        if (m_uri == null)
          return false;
        else if (!m_uri.equals(uri))
          return false;
      }
    }

    if (!anyName) {
      if (useNodeName)
        return m_name.equals(n.getNodeName());
      else
        return m_name.equals(n.getLocalName());
    }
    return true;
  }
}

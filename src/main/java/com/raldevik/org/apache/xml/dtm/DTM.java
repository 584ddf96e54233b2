package com.raldevik.org.apache.xml.dtm;

import com.raldevik.org.apache.xml.utils.XMLString;

import org.w3c.dom.Node;

/**
 * <meta name="usage" content="advanced"/>
 * A tree seen through integer node handles. Handles of one DTMManager are unique across
 * its trees, and within a tree their order is document order.
 */
public interface DTM
{
  /** The handle that stands for no node. */
  public static final int NULL = -1;

  /** The node type of an element, as in DOM. */
  public static final short ELEMENT_NODE = Node.ELEMENT_NODE;

  /**
   * @return The handle of the tree's root.
   */
  public int getDocument();

  /**
   * @return The handle of the node's first child, or NULL when it has none.
   */
  public int getFirstChild(int nodeHandle);

  /**
   * @return The handle of the node's next sibling, or NULL when it has none.
   */
  public int getNextSibling(int nodeHandle);

  /**
   * @return The DOM node type of the node.
   */
  public short getNodeType(int nodeHandle);

  /**
   * @return The qualified name of the node.
   */
  public String getNodeName(int nodeHandle);

  /**
   * @return The local name of the node, or its node name where the DOM has no local name.
   */
  public String getLocalName(int nodeHandle);

  /**
   * @return The namespace URI of the node, or null when it has none.
   */
  public String getNamespaceURI(int nodeHandle);

  /**
   * @return The DOM node value of the node.
   */
  public String getNodeValue(int nodeHandle);

  /**
   * @return True if the node has children.
   */
  public boolean hasChildNodes(int nodeHandle);

  /**
   * Find an attribute of an element.
   *
   * @param elementHandle The handle of the element.
   * @param namespaceURI The namespace URI of the attribute; "" means no namespace.
   * @param name The local name of the attribute.
   * @return The handle of the attribute, or NULL when the element has no such attribute.
   */
  public int getAttributeNode(int elementHandle, String namespaceURI, String name);

  /**
   * @return The DOM node behind the handle.
   */
  public Node getNode(int nodeHandle);

  /**
   * @return The XPath string-value of the node: for an element or a document, the text and
   * CDATA below it in document order; for other nodes, their value.
   */
  public XMLString getStringValue(int nodeHandle);
}

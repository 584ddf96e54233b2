package com.raldevik.org.apache.xml.dtm;

import com.raldevik.org.apache.xml.utils.XMLString;
import com.raldevik.org.apache.xml.utils.XMLStringFactory;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * <meta name="usage" content="internal"/>
 * A DTM over a DOM tree. Its nodes are numbered once, when the DTM is made: in document
 * order, each element's attributes right after it, so that handle order is document order.
 * Nodes added to the DOM afterwards have no handle.
 */
class DOM2DTM implements DTM
{
  /** The handle of the root; the other nodes follow it. */
  private int m_base;

  /** The nodes, indexed by their handle less m_base. */
  private Vector m_nodes = new Vector();

  /** Maps each node to its handle. */
  private Map m_handles = new IdentityHashMap();

  /** Makes the string-values. */
  private XMLStringFactory m_xsf;

  /**
   * Number the nodes of a tree.
   *
   * @param root The root of the tree.
   * @param base The handle the root gets.
   * @param xsf The factory that makes the string-values.
   */
  DOM2DTM(Node root, int base, XMLStringFactory xsf)
  {
    m_base = base;
    m_xsf = xsf;
    addNode(root);
  }

  /**
   * Number a node, then its attributes, then its children and their subtrees.
   */
  private void addNode(Node node)
  {
    m_handles.put(node, Integer.valueOf(m_base + m_nodes.size()));
    m_nodes.addElement(node);

    NamedNodeMap attrs = node.getAttributes();
    for (int i = 0; attrs != null && i < attrs.getLength(); i++)
    {
      m_handles.put(attrs.item(i), Integer.valueOf(m_base + m_nodes.size()));
      m_nodes.addElement(attrs.item(i));
    }
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
      addNode(child);
  }

  /**
   * @return The number of nodes, and so of handles, of this DTM.
   */
  int getSize()
  {
    return m_nodes.size();
  }

  /**
   * @return True if the handle is one of this DTM's.
   */
  boolean holds(int nodeHandle)
  {
    return nodeHandle >= m_base && nodeHandle < m_base + m_nodes.size();
  }

  /**
   * @return The handle of the node, or NULL when it is null or not in this DTM.
   */
  int getHandleOfNode(Node node)
  {
    Integer handle = (Integer) m_handles.get(node);
    return (null == handle) ? NULL : handle.intValue();
  }

  public Node getNode(int nodeHandle)
  {
    return (Node) m_nodes.elementAt(nodeHandle - m_base);
  }

  public int getDocument()
  {
    return m_base;
  }

  public int getFirstChild(int nodeHandle)
  {
    return getNumberedSibling(getNode(nodeHandle).getFirstChild());
  }

  public int getNextSibling(int nodeHandle)
  {
    return getNumberedSibling(getNode(nodeHandle).getNextSibling());
  }

  /**
   * @return The handle of the node or of the first sibling after it that has one, passing
   * over nodes added since the tree was numbered; NULL when there is none.
   */
  private int getNumberedSibling(Node node)
  {
    while (null != node && DTM.NULL == getHandleOfNode(node))
      node = node.getNextSibling();
    return getHandleOfNode(node);
  }

  public short getNodeType(int nodeHandle)
  {
    return getNode(nodeHandle).getNodeType();
  }

  public String getNodeName(int nodeHandle)
  {
    return getNode(nodeHandle).getNodeName();
  }

  public String getLocalName(int nodeHandle)
  {
    Node node = getNode(nodeHandle);
    String name = node.getLocalName();
    return (null == name) ? node.getNodeName() : name;
  }

  public String getNamespaceURI(int nodeHandle)
  {
    return getNode(nodeHandle).getNamespaceURI();
  }

  public String getNodeValue(int nodeHandle)
  {
    return getNode(nodeHandle).getNodeValue();
  }

  public boolean hasChildNodes(int nodeHandle)
  {
    return getNode(nodeHandle).hasChildNodes();
  }

  /**
   * The attributes of an element are the handles right after it.
   */
  public int getAttributeNode(int elementHandle, String namespaceURI, String name)
  {
    for (int attr = elementHandle + 1;
         holds(attr) && getNodeType(attr) == Node.ATTRIBUTE_NODE; attr++)
    {
      String uri = getNamespaceURI(attr);
      if (name.equals(getLocalName(attr)) && namespaceURI.equals((null == uri) ? "" : uri))
        return attr;
    }
    return NULL;
  }

  public XMLString getStringValue(int nodeHandle)
  {
    Node node = getNode(nodeHandle);
    short type = node.getNodeType();
    if (type != Node.ELEMENT_NODE && type != Node.DOCUMENT_NODE)
      return m_xsf.newstr(node.getNodeValue());

    StringBuffer buffer = new StringBuffer();
    appendText(node, buffer);
    return m_xsf.newstr(buffer.toString());
  }

  /**
   * Append the text and CDATA below a node, in document order.
   */
  private static void appendText(Node node, StringBuffer buffer)
  {
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      short type = child.getNodeType();
      if (type != Node.TEXT_NODE && type != Node.CDATA_SECTION_NODE)
        appendText(child, buffer);
      else if (null != child.getNodeValue())
        buffer.append(child.getNodeValue());
    }
  }
}

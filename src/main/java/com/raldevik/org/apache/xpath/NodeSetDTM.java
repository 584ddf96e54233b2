package com.raldevik.org.apache.xpath;

import java.util.Vector;

/**
 * <meta name="usage" content="advanced"/>
 * The node handles of a node-set.
 */
public class NodeSetDTM
{
  /** The handles, as Integers. */
  private Vector m_nodes = new Vector();

  /**
   * Append a node.
   */
  public void addNode(int node)
  {
    m_nodes.addElement(Integer.valueOf(node));
  }

  /**
   * Add a node in document order, unless the set holds it already. Handle order is document
   * order, so the place is found by comparing handles, whether or not test is set.
   *
   * @param node The handle of the node.
   * @param test Whether the caller asks for the order to be tested.
   * @param support The execution context.
   * @return The index the node is at.
   */
  public int addNodeInDocOrder(int node, boolean test, XPathContext support)
  {
    int i = m_nodes.size();
    while (i > 0 && item(i - 1) > node)
      i--;
    if (i > 0 && item(i - 1) == node)
      return i - 1;
    m_nodes.insertElementAt(Integer.valueOf(node), i);
    return i;
  }

  /**
   * @return The number of nodes.
   */
  public int getLength()
  {
    return m_nodes.size();
  }

  /**
   * @return The handle of the node at the index.
   */
  public int item(int index)
  {
    return ((Integer) m_nodes.elementAt(index)).intValue();
  }
}

package com.raldevik.org.apache.xpath.objects;

import com.raldevik.org.apache.xml.dtm.DTM;
import com.raldevik.org.apache.xml.dtm.DTMManager;
import com.raldevik.org.apache.xpath.Expression;
import com.raldevik.org.apache.xpath.NodeSetDTM;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * <meta name="usage" content="general"/>
 * An XPath node-set: node handles of a DTMManager, in document order.
 */
public class XNodeSet extends XObject
{
  /** The manager the handles belong to. */
  protected DTMManager m_dtmMgr;

  /**
   * Make an empty node-set.
   */
  public XNodeSet(DTMManager dtmMgr)
  {
    super(new NodeSetDTM());
    m_dtmMgr = dtmMgr;
  }

  /**
   * Make a node-set of one node; of none when the handle is DTM.NULL.
   */
  public XNodeSet(int n, DTMManager dtmMgr)
  {
    this(dtmMgr);
    if (DTM.NULL != n)
      mutableNodeset().addNode(n);
  }

  public int getType()
  {
    return CLASS_NODESET;
  }

  public String getTypeString()
  {
    return "#NODESET";
  }

  public NodeSetDTM mutableNodeset()
  {
    return (NodeSetDTM) m_obj;
  }

  /**
   * @return True if the node-set is not empty.
   */
  public boolean bool()
  {
    return mutableNodeset().getLength() > 0;
  }

  /**
   * @return The string-value of the first node, or "" when the node-set is empty.
   */
  public String str()
  {
    if (mutableNodeset().getLength() == 0)
      return "";
    int node = mutableNodeset().item(0);
    return m_dtmMgr.getDTM(node).getStringValue(node).toString();
  }

  /**
   * @return The DOM node at an index.
   */
  private Node getNode(int index)
  {
    int node = mutableNodeset().item(index);
    return m_dtmMgr.getDTM(node).getNode(node);
  }

  /**
   * @return A DOM iterator over the nodes.
   */
  public NodeIterator asNodeSet()
  {
    return new NodeIterator()
    {
      private int m_next = 0;

      public Node nextNode()
      {
        return (m_next < mutableNodeset().getLength()) ? getNode(m_next++) : null;
      }

      public Node previousNode()
      {
        return (m_next > 0) ? getNode(--m_next) : null;
      }

      public Node getRoot()
      {
        return null;
      }

      public int getWhatToShow()
      {
        return NodeFilter.SHOW_ALL;
      }

      public NodeFilter getFilter()
      {
        return null;
      }

      public boolean getExpandEntityReferences()
      {
        return false;
      }

      public void detach()
      {
      }
    };
  }

  /**
   * @return An iterator over the nodes, each as a node-set of its own.
   */
  public Expression.XPathObjectIterator asXPathObjectIterator()
  {
    return new Expression.XPathObjectIterator()
    {
      private int m_next = 0;

      public XPathObject next()
      {
        return hasNext() ? new XNodeSet(mutableNodeset().item(m_next++), m_dtmMgr) : null;
      }

      public boolean hasNext()
      {
        return m_next < mutableNodeset().getLength();
      }
    };
  }
}

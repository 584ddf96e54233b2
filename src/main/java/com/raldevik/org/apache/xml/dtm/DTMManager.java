package com.raldevik.org.apache.xml.dtm;

import com.raldevik.org.apache.xml.utils.XMLStringFactory;

import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * <meta name="usage" content="advanced"/>
 * Hands out the node handles of DOM trees. A tree is wrapped into a DTM the first time one
 * of its nodes is asked for, and each DTM takes the next free range of handles, so handles
 * of different trees never collide.
 */
public class DTMManager
{
  /** The factory the DTMs make their string-values with. */
  protected XMLStringFactory m_xsf;

  /** The DTMs made so far, in the order of their handles. */
  private Vector m_dtms = new Vector();

  /** The handle the next DTM's root gets. */
  private int m_nextHandle = 0;

  /**
   * @param xsf The factory the DTMs make their string-values with.
   */
  protected DTMManager(XMLStringFactory xsf)
  {
    m_xsf = xsf;
  }

  /**
   * Make a new manager, with no trees yet.
   *
   * @param xsf The factory the DTMs make their string-values with.
   */
  public static DTMManager newInstance(XMLStringFactory xsf)
  {
    return new DTMManager(xsf);
  }

  /**
   * @return The DTM that holds the handle, or null when none does.
   */
  public DTM getDTM(int nodeHandle)
  {
    for (int i = 0; i < m_dtms.size(); i++)
    {
      DOM2DTM dtm = (DOM2DTM) m_dtms.elementAt(i);
      if (dtm.holds(nodeHandle))
        return dtm;
    }
    return null;
  }

  /**
   * Get the handle of a DOM node, wrapping the whole tree it belongs to on first use.
   *
   * @return The node's handle, or DTM.NULL for a node no DTM numbers (one added after its
   * tree was wrapped).
   */
  public int getDTMHandleFromNode(Node node)
  {
    int handle = getNumberedHandle(node);
    if (DTM.NULL != handle)
      return handle;

    Node root = node;
    for (Node up = node; up != null; )
    {
      root = up;
      up = (up.getNodeType() == Node.ATTRIBUTE_NODE)
        ? ((Attr) up).getOwnerElement() : up.getParentNode();
    }
    if (DTM.NULL != getNumberedHandle(root))
      return DTM.NULL;
    DOM2DTM dtm = new DOM2DTM(root, m_nextHandle, m_xsf);
    m_nextHandle += dtm.getSize();
    m_dtms.addElement(dtm);
    return dtm.getHandleOfNode(node);
  }

  /**
   * @return The handle a DTM made so far gives the node, or DTM.NULL when none numbers it.
   */
  private int getNumberedHandle(Node node)
  {
    for (int i = 0; i < m_dtms.size(); i++)
    {
      int handle = ((DOM2DTM) m_dtms.elementAt(i)).getHandleOfNode(node);
      if (DTM.NULL != handle)
        return handle;
    }
    return DTM.NULL;
  }
}

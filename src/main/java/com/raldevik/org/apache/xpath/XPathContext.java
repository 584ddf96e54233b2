package com.raldevik.org.apache.xpath;

import com.raldevik.org.apache.xalan.extensions.ExpressionContext;
import com.raldevik.org.apache.xml.dtm.DTM;
import com.raldevik.org.apache.xml.dtm.DTMManager;
import com.raldevik.org.apache.xpath.objects.XMLStringFactoryImpl;
import com.raldevik.util.xmlaccess.intrinsics.JavaDocumentFinder;

import java.util.Stack;

/**
 * <meta name="usage" content="advanced"/>
 * The context an XPath expression is executed in: the current node, the document finder,
 * and the trees whose node handles it hands out.
 */
public class XPathContext extends DTMManager
{
  /**
   * The time this context was made, in milliseconds since the epoch.
   */
  public long startTime = System.currentTimeMillis();

  /** The current nodes, the innermost on top. */
  private Stack m_currentNodes = new Stack();

  /** Finds the documents that functions ask for; null when none is set. */
  private JavaDocumentFinder m_documentFinder;

  /** This context as extensions see it. */
  private XPathExpressionContext m_expressionContext = new XPathExpressionContext();

  /**
   * Make a context with no current node.
   */
  public XPathContext()
  {
    super(XMLStringFactoryImpl.getFactory());
  }

  /**
   * @return The handle of the current node, or DTM.NULL when there is none.
   */
  public int getCurrentNode()
  {
    return m_currentNodes.isEmpty() ? DTM.NULL : ((Integer) m_currentNodes.peek()).intValue();
  }

  /**
   * Make a node the current node, until the matching popCurrentNode.
   */
  public void pushCurrentNode(int nodeHandle)
  {
    m_currentNodes.push(Integer.valueOf(nodeHandle));
  }

  /**
   * Give back the current node that was current before the last pushCurrentNode.
   */
  public void popCurrentNode()
  {
    m_currentNodes.pop();
  }

  public JavaDocumentFinder getDocumentFinder()
  {
    return m_documentFinder;
  }

  public void setDocumentFinder(JavaDocumentFinder documentFinder)
  {
    m_documentFinder = documentFinder;
  }

  /**
   * @return This context, which is its own DTM manager.
   */
  public DTMManager getDTMManager()
  {
    return this;
  }

  /**
   * @return This context as extensions see it.
   */
  public ExpressionContext getExpressionContext()
  {
    return m_expressionContext;
  }

  /**
   * The context handed to extension functions; it leads back to its XPathContext.
   */
  public class XPathExpressionContext implements ExpressionContext
  {
    /**
     * @return The XPathContext this expression context belongs to.
     */
    public XPathContext getXPathContext()
    {
      return XPathContext.this;
    }
  }
}

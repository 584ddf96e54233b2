package com.raldevik.org.apache.xpath;

import com.raldevik.org.apache.xpath.objects.XObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;

import java.util.Vector;

import javax.xml.transform.TransformerException;

/**
 * <meta name="usage" content="advanced"/>
 * The base of every part of an XPath expression: functions, operations and the values
 * themselves.
 */
public abstract class Expression
{
  /**
   * Iterates the items of a value.
   */
  public interface XPathObjectIterator
  {
    /**
     * @return The next item.
     */
    XPathObject next();

    /**
     * @return True while an item is left.
     */
    boolean hasNext();
  }

  /**
   * Evaluate the expression.
   *
   * @param xctxt The current execution context.
   * @return The value of the expression.
   *
   * @throws TransformerException
   */
  public abstract XObject execute(XPathContext xctxt) throws TransformerException;

  /**
   * Bind the variable references of the expression to their stack frame positions.
   *
   * @param vars The variable names, as QNames.
   * @param globalsSize The number of variables in the global area.
   */
  public abstract void fixupVariables(Vector vars, int globalsSize);

  /**
   * @return True if evaluation may reach nodes outside the context node's subtree.
   */
  public boolean canTraverseOutsideSubtree()
  {
    return false;
  }

  /**
   * Evaluate the expression with a given current node and iterate the items of its value.
   *
   * @param xctxt The current execution context.
   * @param contextNode The node that is current while the expression is evaluated.
   * @return An iterator over the items of the value.
   *
   * @throws TransformerException
   */
  public XPathObjectIterator asXPathObjectIterator(XPathContext xctxt, int contextNode)
    throws TransformerException
  {
    xctxt.pushCurrentNode(contextNode);
    try
    {
      return execute(xctxt).asXPathObjectIterator();
    }
    finally
    {
      xctxt.popCurrentNode();
    }
  }
}

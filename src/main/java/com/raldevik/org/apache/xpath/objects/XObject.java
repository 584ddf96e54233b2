package com.raldevik.org.apache.xpath.objects;

import com.raldevik.org.apache.xpath.Expression;
import com.raldevik.org.apache.xpath.NodeSetDTM;
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectFactory;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.w3c.dom.traversal.NodeIterator;

/**
 * <meta name="usage" content="general"/>
 * A value of the XPath engine. This base class holds a value of no XPath type, or null;
 * its subclasses hold the typed values. Values are computed when they are made.
 */
public class XObject extends Expression implements XPathObject
{
  /** The type of an XObject holding null. */
  public static final int CLASS_NULL = -1;

  /** The type of an XObject holding a value of no XPath type. */
  public static final int CLASS_UNKNOWN = 0;

  /** The type of an XBoolean. */
  public static final int CLASS_BOOLEAN = 1;

  /** The type of an XNumber. */
  public static final int CLASS_NUMBER = 2;

  /** The type of an XString. */
  public static final int CLASS_STRING = 3;

  /** The type of an XNodeSet. */
  public static final int CLASS_NODESET = 4;

  /** The value held, if the subclass keeps it here. */
  protected Object m_obj;

  /**
   * Make an XObject holding no value.
   */
  public XObject()
  {
  }

  /**
   * Make an XObject holding a value.
   *
   * @param obj The value, which may be null.
   */
  public XObject(Object obj)
  {
    m_obj = obj;
  }

  /**
   * A value is its own result.
   */
  public XObject execute(XPathContext xctxt)
  {
    return this;
  }

  /**
   * A value has no variable references.
   */
  public void fixupVariables(Vector vars, int globalsSize)
  {
  }

  /**
   * @return One of the CLASS_ constants.
   */
  public int getType()
  {
    return (null == m_obj) ? CLASS_NULL : CLASS_UNKNOWN;
  }

  /**
   * @return The name of the type, for messages.
   */
  public String getTypeString()
  {
    return (null == m_obj) ? "#NULL" : "#UNKNOWN";
  }

  /**
   * @return The value as a number: the number of its string form.
   */
  public double num()
  {
    return xstr().num();
  }

  /**
   * @return The value as a boolean: true if its string form is not empty.
   */
  public boolean bool()
  {
    return xstr().bool();
  }

  /**
   * @return The string form of the value; "" for null.
   */
  public String str()
  {
    return (null == m_obj) ? "" : m_obj.toString();
  }

  /**
   * @return The value as an XString.
   */
  public XString xstr()
  {
    return new XString(str());
  }

  /**
   * @return The value held.
   */
  public Object object()
  {
    return m_obj;
  }

  /**
   * @return The nodes of a node-set.
   *
   * @throws TransformerException as the value is not a node-set.
   */
  public NodeSetDTM mutableNodeset() throws TransformerException
  {
    throw new TransformerException("Can not convert " + getTypeString() + " to a node-set");
  }

  public int getTypeCode()
  {
    switch (getType())
    {
    case CLASS_BOOLEAN :
      return XPathObjectTypes.XPATH_OBJECT_BOOLEAN;
    case CLASS_NUMBER :
      return XPathObjectTypes.XPATH_OBJECT_NUMBER;
    case CLASS_STRING :
      return XPathObjectTypes.XPATH_OBJECT_STRING;
    case CLASS_NODESET :
      return XPathObjectTypes.XPATH_OBJECT_NODE_SET;
    default :
      return XPathObjectTypes.XPATH_OBJECT_UNKNOWN;
    }
  }

  public String getTypeName()
  {
    return XPathObjectFactory.getTypeName(getTypeCode());
  }

  public boolean asBoolean()
  {
    return bool();
  }

  public double asNumber()
  {
    return num();
  }

  public String asString()
  {
    return str();
  }

  /**
   * @throws TransformerException as the value is not a node-set.
   */
  public NodeIterator asNodeSet() throws TransformerException
  {
    throw new TransformerException("Can not convert " + getTypeString() + " to a NodeList");
  }

  /**
   * @return A new list of the items of the value.
   */
  public List asSequence() throws TransformerException
  {
    List items = new ArrayList();
    Expression.XPathObjectIterator iter = asXPathObjectIterator();
    while (iter.hasNext())
      items.add(iter.next());
    return items;
  }

  /**
   * Values are computed when they are made, so nothing is left to do.
   */
  public void calculateNow()
  {
  }

  /**
   * @return An iterator over the items of the value: a value that is not a node-set or a
   * sequence is one item.
   */
  public Expression.XPathObjectIterator asXPathObjectIterator() throws TransformerException
  {
    return new Expression.XPathObjectIterator()
    {
      private boolean m_done = false;

      public XPathObject next()
      {
        if (m_done)
          return null;
        m_done = true;
        return XObject.this;
      }

      public boolean hasNext()
      {
        return !m_done;
      }
    };
  }
}

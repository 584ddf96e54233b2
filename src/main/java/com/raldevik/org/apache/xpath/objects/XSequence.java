/*
 * Wraps a fixed array of XPathObject values as an XPath sequence object. Each constructor fills a
 * private array from strings, another array or a list, and the array is never resized afterwards.
 * Scalar conversions look only at the first item: number and string come from it, or NaN and ""
 * when the sequence is empty, while the boolean is true for any non-empty sequence. object() and
 * asSequence() hand out new containers, and asXPathObjectIterator walks the same array through an
 * inner class with its own cursor.
 */
package com.raldevik.org.apache.xpath.objects;

import com.raldevik.org.apache.xpath.Expression;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerException;

public class XSequence extends XObject 
{
    public XSequence(String[] arr) 
	{
		m_val = new XPathObject[arr.length];
		for(int i=0;i<arr.length;i++)
			m_val[i] = new XString(arr[i]);
    }

	public XSequence(XPathObject[] arr)
	{
		m_val = new XPathObject[arr.length];
		System.arraycopy(arr,0,m_val,0,arr.length);
	}

	public XSequence(List list)
	{
		int size = list.size();
		m_val = new XPathObject[size];
		Iterator iter = list.iterator();
		int i=0;
		while(iter.hasNext())
		{
			Object o = iter.next();
			// Items that are already XPathObjects are stored as they are; any other object is
			// wrapped in an XString built from it.
			if(o instanceof XPathObject)
				m_val[i++] = (XPathObject)o;
			else
				m_val[i++] = new XString(o);
		}
	}

    public int getType()
    {
        return 6;
    }

    public String getTypeString()
    {
        return "#SEQUENCE";
    }

    public double num()
    {
		if(m_val.length == 0)
			return Double.NaN;
		return m_val[0].asNumber();
    }

    public boolean bool()
    {
		return (m_val.length > 0);
    }

    public String str()
    {
		return (m_val.length > 0) ? m_val[0].asString() : "";
    }

    public Object object()
    {
		// A copy is returned so that callers writing into the array cannot change this sequence's
		// items.
		XPathObject[] clone = new XPathObject[m_val.length];
		System.arraycopy(m_val,0,clone,0,m_val.length);
		return clone;
    }

    public boolean equals(XObject obj2)
    {
        return false;
    }

	public int getTypeCode()
	{
		return XPathObjectTypes.XPATH_OBJECT_SEQUENCE;
	}

	public String getTypeName()
	{
		return getTypeString();
	}

	public boolean asBoolean()
		{ return bool(); }

	public double asNumber()
		{ return num(); }

	public String asString()
		{ return str(); }

	public List asSequence()
		throws TransformerException
	{
		return new ArrayList(Arrays.asList(m_val));
	}

	public Expression.XPathObjectIterator asXPathObjectIterator()
		throws TransformerException
		{ return new XPathObjectIteratorImplementation(); }

	private XPathObject[] m_val;

	class XPathObjectIteratorImplementation implements Expression.XPathObjectIterator
	{
		/**
		 * Each iterator has its own cursor, so every asXPathObjectIterator call starts again at
		 * the first item.
		 */
		private int index=0;

		/**
		 * Returns null once all items are consumed, so callers check hasNext first.
		 */
		public XPathObject next()
		{
			if(index < m_val.length)
				return m_val[index++];
			else
				return null;
		}
		public boolean hasNext()
			{ return index < m_val.length; }
    }
}

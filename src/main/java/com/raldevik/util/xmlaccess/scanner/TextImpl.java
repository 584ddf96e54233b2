package com.raldevik.util.xmlaccess.scanner;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * This class implements the DOM Text element
 */
public class TextImpl extends CharacterDataImpl implements Text
{
	protected TextImpl(final DocumentImpl doc, final String data)
	{
		super(doc, data);
	}

	protected TextImpl(
		final DocumentImpl doc, final String data, final boolean completed)
	{
		super(doc, data, completed);
	}

	protected TextImpl(
		final DocumentImpl doc, final int start, final int end,
		final boolean maybeUnescaped)
	{
		super(doc, start, end, maybeUnescaped);
	}

	protected TextImpl(
		final DocumentImpl doc, final Text src, final boolean deep)
	{
		super(doc, src, deep);
	}

	/**
	 * Keeps the data before offset here and moves the rest into a new text node right after this
	 * one, e.g. "hello" at 2 leaves "he" and adds "llo". Offset must be from 0 to length, and the
	 * node must have a parent.
	 */
	public Text splitText(final int offset)
		throws DOMException
	{
		final String data = getData();

		// The next sibling is scanned first so the new node goes directly after this one; with no
		// sibling, insertBefore reads the parent to the end and appends.
		readToNextSibling();

		if (offset < 0)
		{
			throw new DOMException(
				DOMException.INDEX_SIZE_ERR,
				"Illegal negative offset " + offset + " in call to splitText.");
		}

		if (offset > data.length())
		{
			throw new DOMException(
				DOMException.INDEX_SIZE_ERR,
				"Offset " + offset + " is greater than size of data "
				+ data.length()
				+ " in call to splitText.");
		}

		final String newValue = data.substring(offset);
		this.m_data = data.substring(0, offset);

		final Text newText = getOwnerDocument().createTextNode(newValue);
		this.m_parent.insertBefore(newText, m_nextSibling);

		return newText;
	}

	public short getNodeType()
	{
		return Node.TEXT_NODE;
	}

	public String getNodeName()
	{
		return "#text";
	}

	protected String getNodeTypeName()
	{
		return "Text";
	}

	/**
	 * Checks if this text node contains whitespace.  This always returns
	 * false.
	 * 
	 * @return False, this is never true
	 */
	public boolean isElementContentWhitespace()
	{
		return false;
	}

	/**
	 * This method is not supported.
	 */
	public String getWholeText()
	{
		return null;
	}

	/**
	 * This method is not supported.
	 */
	public Text replaceWholeText(final String content)
	{
		return null;
	}
}

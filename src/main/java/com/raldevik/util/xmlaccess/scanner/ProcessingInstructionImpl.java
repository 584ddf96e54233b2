/*
 * Processing-instruction node whose target and data come either as strings or as start/end offsets
 * into the scanner input. Offsets are read through the owner document's ScannerReader on first
 * access and cached in m_target and m_data. The string constructors create the node complete; the
 * offset constructor leaves it incomplete.
 */
package com.raldevik.util.xmlaccess.scanner;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

public class ProcessingInstructionImpl extends NodeImpl implements ProcessingInstruction
{
	String m_target;
	String m_data;
	
	/**
	 * Input offsets that are consulted only while the matching string field is still null.
	 */
	int m_targetStart;
	int m_targetEnd;
	int m_contentStart;
	int m_contentEnd;

	ProcessingInstructionImpl(
			final DocumentImpl doc,
			final String target,
			final String data)
	{
		super(doc, true);

		this.m_target = target;
		this.m_data = data;
	}

	ProcessingInstructionImpl(
			final DocumentImpl doc,
			final int targetStart,
			final int targetEnd,
			final int contentStart,
			final int contentEnd)
	{
		super(doc);

		this.m_targetStart = targetStart;
		this.m_targetEnd = targetEnd;
		this.m_contentStart = contentStart;
		this.m_contentEnd = contentEnd;
	}

	protected ProcessingInstructionImpl(
			final DocumentImpl doc,
			final ProcessingInstruction src,
			final boolean deep)
	{
		super(doc, true);

		this.m_target = src.getTarget();
		this.m_data = src.getData();
	}

	public String getData()
		throws DOMException
	{
		// Reads lazily only when nothing is cached and the content start is non-negative;
		// otherwise the cached value, possibly null, is returned.
		if (this.m_data == null
			&& this.m_contentStart >= 0)
		{
			this.m_data = getReader().getString(
				this.m_contentStart, this.m_contentEnd);
		}

		return this.m_data;
	}

	public void setData(final String data)
		throws DOMException
	{
		// A value set here takes precedence over the content offsets from then on.
		this.m_data = data;
	}

	public String getNodeValue()
	{
		return getData();
	}

	public String getNodeName()
	{
		return getTarget();
	}

	public String getTarget()
	{
		// Unlike getData, there is no offset check here; a null target is always read from the
		// input.
		if (this.m_target == null)
		{
			this.m_target = getReader().getString(
					this.m_targetStart, this.m_targetEnd);
		}

		return this.m_target;
	}

	public short getNodeType()
	{
		return Node.PROCESSING_INSTRUCTION_NODE;
	}

	protected String getNodeTypeName()
	{
		return "ProcessingInstruction";
	}
}

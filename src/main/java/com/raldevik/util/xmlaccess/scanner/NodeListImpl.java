/*
 * Node list that takes a snapshot: the first getLength or item call walks the subclass's
 * getFirst/getNext chain into an array list, and later calls read only that cache.
 */
package com.raldevik.util.xmlaccess.scanner;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

abstract class NodeListImpl implements NodeList
{
	ArrayList m_arr;
	boolean m_started;

	protected NodeListImpl()
	{
		this.m_started = false;
		this.m_arr = new ArrayList();
	}

	protected void start()
	{
		if (!this.m_started)
		{
			for (Node node = getFirst();
				node != null;
				node = getNext(node))
			{
				this.m_arr.add(node);
			}

			this.m_started = true;
		}
	}

	public int getLength()
	{
		start();
		return this.m_arr.size();
	}

	public Node item(final int index)
	{
		start();

		// An index outside 0..size-1 gives null rather than an exception.
		if (index < 0 || index >= this.m_arr.size())
		{
			return null;
		}

		return (Node) this.m_arr.get(index);
	}

	protected abstract Node getFirst();

	protected abstract Node getNext(final Node n);
}

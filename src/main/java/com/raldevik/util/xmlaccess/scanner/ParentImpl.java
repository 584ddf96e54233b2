/*
 * Adds to NodeImpl a doubly linked child list, running from m_firstChild to m_lastChild through
 * the children's sibling fields, and keeps it in step with the incremental scanner. getFirstChild
 * and hasChildNodes scan one step when no child is known yet. getLastChild, appendChild, normalize
 * and end insertion scan until this node is complete, so new nodes land after every parsed child.
 * Insert, replace and append first unlink a node from any old parent. A document fragment is
 * expanded into its children, which are collected into a list first because moving each child
 * breaks the fragment's own links.
 */
package com.raldevik.util.xmlaccess.scanner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This NodeImpl adds support for child nodes.
 */
public abstract class ParentImpl extends NodeImpl
{
	/**
	 * A null first child alone does not mean childless; m_completed tells whether more children
	 * may still be scanned.
	 */
	protected NodeImpl m_firstChild;
	protected NodeImpl m_lastChild;

	protected ParentImpl(final DocumentImpl doc, final boolean completed)
	{
		super(doc, completed);
	}

	protected ParentImpl(final DocumentImpl doc)
	{
		super(doc);
	}

	protected void setCompleted()
	{
		super.setCompleted();

		// When the parent is finished, its last child is marked finished too; setCompleted on a
		// ParentImpl child cascades further down the same way.
		if (m_lastChild != null && !m_lastChild.m_completed)
		{
			m_lastChild.setCompleted();
		}
	}

	public NodeList getChildNodes()
	{
		// A new ChildrenList is built on every call.
		return new ChildrenList(this);
	}

	public Node getFirstChild()
	{
		if (this.m_firstChild != null)
		{
			return this.m_firstChild;
		}

		if (!this.m_completed)
		{
			// Takes a single scanner step and then returns whatever first child is linked
			// afterward, which may still be null.
			nextNode();
		}

		return this.m_firstChild;
	}

	public Node getLastChild()
	{
		readToNextSibling();
		return this.m_lastChild;
	}

	public Node getNextSibling()
	{
		if (this.m_nextSibling != null)
		{
			return this.m_nextSibling;
		}

		if (!this.m_completed)
		{
			readToNextSibling();
		}

		return this.m_nextSibling;
	}

	protected void readToNextSibling()
	{
		// Calls nextNode repeatedly until this node is marked complete, which reads the rest of
		// its subtree.
		while (!this.m_completed)
		{
			nextNode();
		}
	}

	public Node insertBefore(final Node newChild, final Node refChild)
		throws DOMException
	{
		// A null refChild means append at the end, so every remaining child is parsed first and
		// the new node follows all of them.
		if (refChild == null)
		{
			// End insertion
			readToNextSibling();
		}

		final NodeImpl refNode = (NodeImpl) refChild;

		if (newChild.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE)
		{
			// The children are copied out first because insertBeforeInternal detaches each one,
			// and removeChild clears its sibling links.
			final List nodes = getChildren(newChild);
			final Iterator iter = nodes.iterator();

			while (iter.hasNext())
			{
				insertBeforeInternal((NodeImpl) iter.next(), refNode);
			}

			return newChild;
		}
		else
		{
			return insertBeforeInternal((NodeImpl) newChild, refNode);
		}
	}

	private List getChildren(final Node parent)
	{
		final List nodes = new ArrayList();

		for (Node n = parent.getFirstChild();
			n != null;
			n = n.getNextSibling())
		{
			nodes.add(n);
		}

		return nodes;
	}

	private Node insertBeforeInternal(
		final NodeImpl newNode, final NodeImpl refNode)
		throws DOMException
	{
		if (newNode.m_parent != null)
		{
			// Detaches from the old parent first; that parent can be this node when a child is
			// moved within it.
			newNode.m_parent.removeChild(newNode);
		}

		newNode.m_parent = this;
		newNode.m_nextSibling = refNode;

		if (refNode == null)
		{
			newNode.m_previousSibling = this.m_lastChild;

			if (this.m_lastChild != null)
			{
				this.m_lastChild.m_nextSibling = newNode;
			}

			this.m_lastChild = newNode;

			if (this.m_firstChild == null)
			{
				this.m_firstChild = newNode;
			}
		}
		else
		{
			if (this.m_firstChild == refNode)
			{
				this.m_firstChild = newNode;
			}
			else
			{
				// Example: with children A,B and refNode B, A.next becomes N, N.prev becomes A,
				// then B.prev becomes N, giving A,N,B.
				refNode.m_previousSibling.m_nextSibling = newNode;
				newNode.m_previousSibling = refNode.m_previousSibling;
			}

			refNode.m_previousSibling = newNode;
		}

		return newNode;
	}

	/**
	 * The new node takes oldNode's exact position and both neighbour links; oldNode ends fully
	 * detached.
	 */
	protected void replaceChildInternal(
		final Node newChild, final Node oldChild)
		throws DOMException
	{
		final NodeImpl newNode = (NodeImpl) newChild;
		final NodeImpl oldNode = (NodeImpl) oldChild;

		if (newNode.m_parent != null)
		{
			newNode.m_parent.removeChild(newNode);
		}

		newNode.m_parent = this;
		newNode.m_previousSibling = oldNode.m_previousSibling;
		newNode.m_nextSibling = oldNode.m_nextSibling;

		if (this.m_firstChild == oldNode)
		{
			this.m_firstChild = newNode;
		}

		if (this.m_lastChild == oldNode)
		{
			this.m_lastChild = newNode;
		}

		if (oldNode.m_previousSibling != null)
		{
			oldNode.m_previousSibling.m_nextSibling = newNode;
		}

		if (oldNode.m_nextSibling != null)
		{
			oldNode.m_nextSibling.m_previousSibling = newNode;
		}

		// Cleared only after the neighbours above have been re-pointed, because those steps still
		// read oldNode's links.
		oldNode.m_nextSibling = null;
		oldNode.m_previousSibling = null;
		oldNode.m_parent = null;
	}

	public Node replaceChild(final Node newChild, final Node oldChild)
		throws DOMException
	{
		if (newChild.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE)
		{
			final List nodes = getChildren(newChild);
			final int numNodes = nodes.size();

			if (numNodes > 0)
			{
				final NodeImpl firstFragChild = (NodeImpl) nodes.get(0);
				// Captured before replaceChildInternal clears oldChild's links; the remaining
				// fragment children go before it, or at the end when oldChild was last.
				final NodeImpl goesBefore =
					(NodeImpl) oldChild.getNextSibling();

				replaceChildInternal(firstFragChild, oldChild);

				for (int i = 1; i < numNodes; i++)
				{
					final NodeImpl newNode = (NodeImpl) nodes.get(i);

					if (goesBefore != null)
					{
						insertBeforeInternal(newNode, goesBefore);
					}
					else
					{
						appendChildInternal(newNode);
					}
				}
			}
			else
			{
				// An empty fragment turns the replacement into a plain removal.
				removeChild(oldChild);
			}
		}
		else
		{
			replaceChildInternal(newChild, oldChild);
		}

		return newChild;
	}

	public Node removeChild(final Node oldChild)
		throws DOMException
	{
		final NodeImpl oldNode = (NodeImpl) oldChild;

		if (oldNode.m_parent != this)
		{
			// The parent is not checked; the node is unlinked regardless.
		}

		// Finishes scanning the removed node so its real next sibling is linked before the splice
		// below joins its neighbours.
		oldNode.readToNextSibling();

		if (this.m_firstChild == oldNode)
		{
			this.m_firstChild = oldNode.m_nextSibling;
		}

		if (this.m_lastChild == oldNode)
		{
			this.m_lastChild = oldNode.m_previousSibling;
		}

		if (oldNode.m_nextSibling != null)
		{
			oldNode.m_nextSibling.m_previousSibling = oldNode.m_previousSibling;
		}

		if (oldNode.m_previousSibling != null)
		{
			oldNode.m_previousSibling.m_nextSibling = oldNode.m_nextSibling;
		}

		oldNode.m_parent = null;
		oldNode.m_previousSibling = null;
		oldNode.m_nextSibling = null;

		return oldNode;
	}

	public Node appendChild(final Node newChild)
		throws DOMException
	{
		// Reads all remaining children first so the appended node comes after every parsed one.
		readToNextSibling();

		if (newChild.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE)
		{
			final List nodes = getChildren(newChild);
			final Iterator iter = nodes.iterator();

			while (iter.hasNext())
			{
				appendChildInternal((NodeImpl) iter.next());
			}
		}
		else
		{
			appendChildInternal((NodeImpl) newChild);
		}

		return newChild;
	}

	protected void appendChildInternal(final NodeImpl newChild)
		throws DOMException
	{
		if (newChild.m_parent != null)
		{
			newChild.m_parent.removeChild(newChild);
		}

		newChild.m_parent = this;
		newChild.m_previousSibling = this.m_lastChild;

		if (this.m_firstChild == null)
		{
			this.m_firstChild = newChild;
		}
		else
		{
			this.m_lastChild.m_nextSibling = newChild;
			// The former last child now has a following sibling, so it is marked complete.
			this.m_lastChild.setCompleted();
		}

		this.m_lastChild = newChild;
	}

	public boolean hasChildNodes()
	{
		// Scans a single step only when no child is known and more input may follow.
		if (this.m_firstChild == null
			&& !this.m_completed)
		{
			nextNode();
		}

		return this.m_firstChild != null;
	}

	public NodeList getElementsByTagName(final String tagName)
	{
		return new DescendentElementsByName(this, tagName);
	}

	public NodeList getElementsByTagNameNS(
			final String namespaceURI,
			final String localName)
	{
		return new DescendentElementsByName(this, namespaceURI, localName);
	}

	public Node cloneNode(final boolean deep)
	{
		final ParentImpl rval = (ParentImpl) super.cloneNode(deep);
		// The copy starts with an empty child list rather than sharing the original's children.
		rval.m_firstChild = null;
		rval.m_lastChild = null;

		return rval;
	}

	/**
	 * Merges each run of adjacent text children into the first of the run, for example "a","b","c"
	 * into one "abc" node, and recurses into non-text children.
	 */
	public void normalize()
	{
		TextImpl textNode = null;
		NodeImpl child = null;

		readToNextSibling();
		child = this.m_firstChild;

		while (child != null)
		{
			if (child.getNodeType() == Node.TEXT_NODE)
			{
				if (textNode != null)
				{
					final TextImpl toRemove = (TextImpl) child;
					// Advances before removeChild, since removal clears toRemove's m_nextSibling.
					child = child.m_nextSibling;
					textNode.setData(
						textNode.getData() + toRemove.getData());

					removeChild(toRemove);
				}
				else
				{
					textNode = (TextImpl) child;
					child = child.m_nextSibling;
				}
			}
			else
			{
				// An empty text run is dropped when a non-text child ends it.
				if (textNode != null
					&& textNode.getData().length() == 0)
				{
					removeChild(textNode);
				}

				textNode = null;

				child.normalize();
				child = child.m_nextSibling;
			}
		}
	}

	/**
	 * Gets the namespace prefix map.
	 * 
	 * @return The namespace prefix map, or null if none
	 */
	Map getPrefixMap()
	{
		return null;
	}
}

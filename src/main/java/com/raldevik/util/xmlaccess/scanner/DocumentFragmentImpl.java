/*
 * Document fragment node of this DOM, always created complete. When deep is set, the copying
 * constructor imports each child of the source fragment in order and appends the copies; a shallow
 * copy starts with no children.
 */
package com.raldevik.util.xmlaccess.scanner;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

/**
 * Document fragment implementation for the incremental DOM.
 * 
 *
 */
class DocumentFragmentImpl extends ParentImpl implements DocumentFragment {
  protected DocumentFragmentImpl(DocumentImpl doc) {
    super(doc, true);
  }
  
  protected DocumentFragmentImpl(DocumentImpl doc, DocumentFragment src, boolean deep) {
    super(doc, true);
    if (deep) {
      Node child = src.getFirstChild();
      while (child != null) {
        appendChild(importNode(doc, child, deep));
        // The next sibling is taken from the source child, not from the imported copy, so the walk
        // stays in the source fragment.
        child = child.getNextSibling();
      }
    }
  }

  public String getNodeName() {
    return "#document-fragment";
  }

  public short getNodeType() {
      return Node.DOCUMENT_FRAGMENT_NODE;
  }

  protected String getNodeTypeName() {
      return "DocumentFragment";
  }
}

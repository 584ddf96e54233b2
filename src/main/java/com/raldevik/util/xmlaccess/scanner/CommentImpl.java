/*
 * Comment node that takes its text storage from CharacterDataImpl, holding either a given string
 * or a start/end range in the scanner's reader that is read on first access.
 */
package com.raldevik.util.xmlaccess.scanner;

import org.w3c.dom.Comment;

/**
 * Implementation of the Comment interface
 * of the incremental DOM.
 * 
 *
 */

public class CommentImpl extends CharacterDataImpl implements Comment
{
  protected CommentImpl(DocumentImpl doc, String data)
  {
    super(doc, data);
  }

  /**
   * Uses the constructor without a normalization flag, so comment text is read without end-of-line
   * normalization.
   */
  protected CommentImpl(DocumentImpl doc, int startPos, int endPos)
  {
    super(doc, startPos, endPos);
  }

  protected CommentImpl(DocumentImpl doc, Comment src, boolean deep) {
    super(doc, src, deep);
  }
  
  public short getNodeType()
  {
    return COMMENT_NODE;
  }

  public String getNodeName()
  {
    return "#comment";
  }

  protected String getNodeTypeName()
  {
    return "Comment";
  }
}

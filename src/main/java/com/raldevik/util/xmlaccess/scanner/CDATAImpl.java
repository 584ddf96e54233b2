/*
 * Marks a text node as a CDATA section: storage and text handling come from TextImpl, and the
 * three constructors mirror its literal-string, reader-range and copy forms, with only the node
 * type and names overridden.
 */
package com.raldevik.util.xmlaccess.scanner;

import org.w3c.dom.CDATASection;

/**
 * Implementation of the CDATASection interface
 * of the incremental DOM.
 * 
 *
 */

public class CDATAImpl extends TextImpl implements CDATASection
{
  protected CDATAImpl(DocumentImpl doc, String data)
  {
    super(doc, data);
  }

  protected CDATAImpl(DocumentImpl doc, int startPos, int endPos, boolean needsEOLNormalization)
  {
    super(doc, startPos, endPos, needsEOLNormalization);
  }

  protected CDATAImpl(DocumentImpl doc, CDATASection src, boolean deep) {
    super(doc, src, deep);
  }
  
  public short getNodeType()
  {
    return CDATA_SECTION_NODE;
  }

  public String getNodeName()
  {
    return "#cdata-section";
  }

  protected String getNodeTypeName()
  {
    return "CDATASection";
  }
}

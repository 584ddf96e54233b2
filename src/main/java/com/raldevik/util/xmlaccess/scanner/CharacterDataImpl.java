package com.raldevik.util.xmlaccess.scanner;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;

/**
 * Implementation of the CharacterData interface
 * of the incremental DOM.
 * 
 *
 */

public abstract class CharacterDataImpl extends NodeImpl implements CharacterData
{
  String m_data;

  // Note that we are only guaranteed that the text is continuous.
  // There's no reason to believe that all characters in the range
  // are for this node, or it's descendents.
  int m_startPos;          // First character in the text
  int m_endOffset;         // Last character in the text
  boolean m_needsEOLNormalization;  //true if underlying text needs normalization.
  
  /**
   * Nodes built from a string are complete, and a null string is stored as "".
   */
  CharacterDataImpl(DocumentImpl doc, String data) {
    this(doc, data, true);
  }

  /**
   * Only a completed node turns null data into ""; an incomplete one keeps null.
   */
  protected CharacterDataImpl(DocumentImpl doc, String data, boolean completed)
  {
    super(doc, completed);
    m_data = data;
    if (completed && m_data == null)
      m_data = "";
  }

  CharacterDataImpl(DocumentImpl doc, int startPos, int endOffset)
  {
    this(doc, startPos, endOffset, false);
  }

  /**
   * Positions are reader offsets; no text is read until it is asked for.
   */
  CharacterDataImpl(DocumentImpl doc, int startPos, int endOffset,
      boolean needsEOLNormalization) {
    super(doc);
    m_startPos = startPos;
    m_endOffset = endOffset;
    m_needsEOLNormalization = needsEOLNormalization;
  }

  protected CharacterDataImpl(DocumentImpl doc, CharacterData src, boolean deep) {
    super(doc, true);
    m_data = src.getData();
  }

  /**
   * Read once and cached; later edits change the cached copy, never the reader.
   */
  public String getData() throws DOMException
  {
    if (m_data == null)
      m_data = getData(getReader(), m_startPos, m_endOffset,
      		m_needsEOLNormalization);
    return m_data;
  }

  public static String getData(ScannerReader rdr, int startPos, int endPos,
      boolean needsEOLNormalization) throws DOMException {
    String data;
    if (needsEOLNormalization)
      data = rdr.getEOLNormalizedString(startPos, endPos);
    else
      data = rdr.getString(startPos, endPos);
    return data;
  }

  public void setData(String data) throws DOMException
  {
    m_data = data;
  }

  public int getLength()
  {
    if (m_data != null)
      return m_data.length();

    // Computed from the raw positions so the text need not be read;
    // this may differ from the length after end-of-line normalization.
    return m_endOffset - m_startPos + 1;
  }

  public String getNodeValue()
  {
    return getData();
  }


  /**
   * Until the data is cached, the text comes from the reader at m_startPos + offset without
   * end-of-line normalization. For example, start 100, offset 3 and count 4 read 103 to 107. Once
   * cached, count is clipped to the data length.
   */
  public String substringData(int offset, int count) throws DOMException
  {
    if (m_data != null)
      return m_data.substring(offset, Math.min(offset + count, m_data.length()));

    int start = m_startPos + offset;
    return getReader().getString(start, start + count);
  }

  /**
   * Each edit first forces getData so the cached string exists.
   */
  public void appendData(String data) throws DOMException
  {
    getData();
    m_data = m_data + data;
  }

  /**
   * Offsets outside the data raise StringIndexOutOfBoundsException from substring, not a
   * DOMException.
   */
  public void insertData(int offset, String data) throws DOMException
  {
    getData();

    StringBuffer buf = new StringBuffer();
    buf.append(m_data.substring(0, offset));
    buf.append(data);
    buf.append(m_data.substring(offset));
    m_data = buf.toString();
  }

  public void deleteData(int offset, int count) throws DOMException
  {
    getData();
    StringBuffer buf = new StringBuffer();
    buf.append(m_data.substring(0, offset));
    buf.append(m_data.substring(offset + count));
    m_data = buf.toString();
  }

  public void replaceData(int offset, int count, String data) throws DOMException
  {
    getData();
    StringBuffer buf = new StringBuffer();
    buf.append(m_data.substring(0, offset));
    buf.append(data);
    buf.append(m_data.substring(offset + count));
    m_data = buf.toString();
  }

  public void setNodeValue(String value) {
    setData(value);
  }
}

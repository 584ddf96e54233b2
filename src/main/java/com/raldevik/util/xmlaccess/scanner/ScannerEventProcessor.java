package com.raldevik.util.xmlaccess.scanner;

import org.xml.sax.SAXException;

/**
 * Event Processor that is called while a document is being parsed.
 */
public interface ScannerEventProcessor
{
	/**
	 * Indicates the start of the document.
	 */
	void startDocument();

	/**
	 * Indicates the end of the document.
	 * 
	 * @throws SAXException If an error occurs
	 */
	void endDocument() throws SAXException;

	/**
	 * Indicates the start of the element.
	 * 
	 * @param tagStart The start location of the name in the input
	 * @param colonPos The location of the first colon of the name, or -1
	 * @param tagEnd The end location of the name in the input
	 */
	void startElement(int tagStart, int colonPos, int tagEnd);

	/**
	 * Indicates the end of the element.
	 */
	void endElement();

	/**
	 * Indicates a new attribute and its value.
	 * 
	 * @param tagStart The start location of the attribute name in the input
	 * @param endPos The location of the closing quote of the value
	 * @param colonPos The location of the first colon of the name, or -1
	 * @param tagEnd The end location of the attribute name in the input
	 * @param valueStart The location of the opening quote of the value
	 * @param needsNormalization True if attribute value
	 *	normalization must be done to this attribute
	 */
	void newAttr(
		int tagStart, int endPos, int colonPos, int tagEnd,
		int valueStart, boolean needsNormalization);

	/**
	 * Indicates some new text content.
	 * 
	 * @param start The start location of the text content in the input.
	 * @param end The end location of the text content in the input.
	 * @param needsEOLNormalization True if the text needs end-of-line normalization.
	 */
	void newText(int start, int end, boolean needsEOLNormalization);

	/**
	 * Indicates some new text content.
	 * 
	 * @param txt The text content of the new node
	 */
	void newText(String txt);

	/**
	 * Indicates some new CDATA content.
	 * 
	 * @param start The start location of the CDATA content in the input.
	 * @param end The end location of the CDATA content in the input.
	 * @param needsEOLNormalization True if the content needs end-of-line normalization.
	 */
	void newCDATA(int start, int end, boolean needsEOLNormalization);

	/**
	 * Indicates a new DocumentType node.
	 * 
	 * @param name The name of the document root
	 * @param publicId The public ID of the DTD
	 * @param sysId The system ID of the DTD
	 * @param subset The DOCTYPE internal subset (unparsed)
	 */
	void newDocumentType(
		String name, String publicId, String sysId, String subset);

	/**
	 * Indicates a new entity reference.
	 * 
	 * @param name The name of the entity reference
	 */
	void newEntityReference(String name);

	/**
	 * Indicates a new Processing Instruction (PI).
	 * 
	 * @param targetStart The start location of the target in the input.
	 * @param targetEnd The end location of the target in the input.
	 * @param contentStart The start location of the PI content in the input.
	 * @param contentEnd The end location of the PI content in the input.
	 */
	void newProcessingInstruction(
		int targetStart, int targetEnd, int contentStart, int contentEnd);

	/**
	 * Indicates a new comment.
	 * 
	 * @param start The start location of the comment in the input.
	 * @param end The end location of the comment in the input.
	 */
	void newComment(int start, int end);
}

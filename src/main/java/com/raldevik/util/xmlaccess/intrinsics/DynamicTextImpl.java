/*
 * Provides a Xerces text node whose content is fetched from a callback each time it is read
 * instead of being stored. Every read goes through getNodeValue, which asks either the plain
 * callback or the indexed callback with the saved index. Every mutator throws
 * NO_MODIFICATION_ALLOWED_ERR, and cloning gives an ordinary text node holding the current value.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.TextImpl;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * A <code>DynamicTextImpl</code> performs similarly to
 * <code>TextImpl</code> The difference is that a lookup is done
 * dynamically at the time of retrieval.  Note that only the read
 * methods actually return dynamic data. All write methods throw
 * DOMExceptions
 */

class DynamicTextImpl extends TextImpl {

    private static boolean _apDoNotTranslate;
    private TextCallback m_callback;
    private IndexedTextCallback m_indexedCallback;
    private int m_index;


    /**
     * DynamicTextImpl constructor - does not support indexed callback
     */
    DynamicTextImpl(Document ownerDoc, TextCallback callback) {
        // The superclass gets an empty string because the stored data is never read, and the cast
        // requires the owner document to be a Xerces CoreDocumentImpl.
        super((CoreDocumentImpl) ownerDoc, ""); // never evaluates value
        m_callback = callback;
    }


    /**
     * DynamicTextImpl indexed callback constructor
     */
    DynamicTextImpl(Document ownerDoc, IndexedTextCallback callback, int index) {
        super((CoreDocumentImpl) ownerDoc, ""); // never evaluates value
        m_indexedCallback = callback;
        m_index = index;
    }


    public String getNodeValue() {
        // Each constructor sets only one callback, so a non-null m_callback means the plain
        // constructor was used.
        if (m_callback != null) {
            return m_callback.returnText();
        } else {
            return m_indexedCallback.returnText(m_index);
        }
    }

    public String getData() {
        return getNodeValue();
    }

    public String substringData(int offset, int count)
        throws DOMException {

        String s = getNodeValue();

        int length = s.length();
        // With value "abc", offset 1 and count 5 pass the check, last becomes min(6, 3) = 3, and
        // "bc" is returned; for an empty value every offset throws.
        if (count < 0 || offset < 0 || offset >= length) {
            throw new DOMException(
                DOMException.INDEX_SIZE_ERR,
                "Invalid index " + offset);
        }

        int last = Math.min(offset + count, length);
        return s.substring(offset, last);
    }

    public int getLength() {
        return getNodeValue().length();
    }

    public Node cloneNode(boolean ignored) {
        // The clone snapshots the callback's current text, so the copy no longer follows later
        // changes.
        return getOwnerDocument().createTextNode(getNodeValue());
    }

    public void setNodeValue(String nodeValue) { readonly("setNodeValue"); }
    public void appendData(String arg) { readonly("appendData"); }
    public void deleteData(int offset, int count) { readonly("deleteData"); }
    public void insertData(int offset, String arg) { readonly("insertData"); }
    public void replaceData(int offset, int count, String arg) { readonly("replaceData"); }
    public void setData(String data) { readonly("setData"); }
    public Text splitText(int offset) { readonly("splitText"); return null; }

    private void readonly(String method) {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Illegal operation " + method + " on dynamic node.");
    }
}

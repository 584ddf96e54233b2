/*
 * Read-only text node for the scanner DOM whose content comes from a callback each time it is
 * read. The superclass holds an empty string, and getData, getLength and substringData all go
 * through getNodeValue, so they reflect the callback's current result. Every mutating text
 * operation throws a NO_MODIFICATION_ALLOWED_ERR DOMException, and cloning yields an ordinary text
 * node holding a snapshot of the value.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.util.xmlaccess.scanner.DocumentImpl;
import com.raldevik.util.xmlaccess.scanner.TextImpl;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Implementation of dynamic text
 */
public class DynTextImpl extends TextImpl {
    private TextCallback m_callback;
    private IndexedTextCallback m_indexedCallback;
    private int m_index;

    DynTextImpl(Document owner, TextCallback callback) {
        super((DocumentImpl) owner, "");
        m_callback = callback;
    }

    DynTextImpl(Document owner, IndexedTextCallback callback, int index) {
        super((DocumentImpl) owner, "");
        m_indexedCallback = callback;
        m_index = index;
    }

    /**
     * Each constructor sets only one of the two callbacks, so exactly one is non-null here.
     */
    public String getNodeValue() {
        if (m_callback != null)
            return m_callback.returnText();

        // m_indexedCallback != null
        return m_indexedCallback.returnText(m_index);
    }

    public String getData() {
        return getNodeValue();
    }

    public String substringData(int offset, int count) {
        String rv = getNodeValue();

        int len = rv.length();

        // An offset equal to the length is rejected, so an empty value rejects every offset.
        if (count < 0 || offset < 0 || offset >= len)
            throw new DOMException(DOMException.INDEX_SIZE_ERR,
                    "Invalid index " + offset);

        // The count is clipped at the end of the value; for example "hello" with offset 1 and
        // count 10 gives rvLen 4 and "ello".
        int rvLen = count;

        // offset + count is the specified end index
        //
        if (offset + count >= len)
            rvLen = len - offset;

        return rv.substring(offset, offset + rvLen);
    }

    public int getLength() {
        return getNodeValue().length();
    }

    /**
     * The deep flag is not used, and the clone never calls the callback again.
     */
    public Node cloneNode(boolean deep) {
        // Clone as a plain text node holding the current value.
        return getOwnerDocument().createTextNode(getNodeValue());
    }

    /* The following node/text operations are read only. */

    public void setNodeValue(String nodeValue) {
        readonly("setNodeValue");
    }

    public void appendData(String arg) {
        readonly("appendData");
    }

    public void deleteData(int offset, int count) {
        readonly("deleteData");
    }

    public void insertData(int offset, String arg) {
        readonly("insertData");
    }

    public void replaceData(int offset, int count, String arg) {
        readonly("replaceData");
    }

    public void setData(String data) {
        readonly("setData");
    }

    public Text splitText(int offset) {
        // readonly always throws, so the null return is never reached.
        readonly("splitText");
        return null;
    }

    private void readonly(String op) {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
                "Illegal operation " + op + " on dynamic node.");
    }

    static private boolean _apDoNotTranslate;
}

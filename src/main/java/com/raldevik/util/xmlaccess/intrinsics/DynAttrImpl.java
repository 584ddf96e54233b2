/*
 * DOM attribute for the scanner DocumentImpl whose value is read from a callback on each getValue
 * call instead of being stored. Each constructor sets only one of the plain or indexed callbacks,
 * and the index is passed on every indexed call. cloneNode turns the clone into an ordinary
 * stored-value attribute holding the value current at cloning time.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.util.xmlaccess.scanner.AttrImpl;
import com.raldevik.util.xmlaccess.scanner.DocumentImpl;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DynAttrImpl extends AttrImpl {
    private TextCallback m_callback;
    private IndexedTextCallback m_indexedCallback;
    private int m_index;
    private boolean m_isStatic = false;

    DynAttrImpl(Document owner, String name, TextCallback callback) {
        // The owner must be a scanner DocumentImpl, or the cast throws ClassCastException.
        super((DocumentImpl) owner, name);

        m_callback = callback;
    }

    DynAttrImpl(Document owner, String name, IndexedTextCallback callback,
            int index) {
        super((DocumentImpl) owner, name);
        m_indexedCallback = callback;
        m_index = index;
    }

    DynAttrImpl(Document owner, String namespace, String name,
            TextCallback callback) {
        super((DocumentImpl) owner, namespace, name);
        m_callback = callback;
    }

    DynAttrImpl(Document owner, String namespace, String name,
            IndexedTextCallback callback, int index) {
        super((DocumentImpl) owner, namespace, name);
        m_indexedCallback = callback;
        m_index = index;
    }

    public String getValue() {
        if (m_isStatic)
            return super.getValue();

        if (m_callback != null)
            return m_callback.returnText();

        // m_indexedCallback != null
        return m_indexedCallback.returnText(m_index);
    }

    public Node cloneNode(boolean deep) {
        DynAttrImpl clone = (DynAttrImpl) super.cloneNode(deep);
        clone.setValue(getValue());
        // Marking the clone static makes its getValue return the copied value instead of calling
        // the shared callback again.
        clone.m_isStatic = true;

        return clone;
    }

    static private boolean _apDoNotTranslate;
}

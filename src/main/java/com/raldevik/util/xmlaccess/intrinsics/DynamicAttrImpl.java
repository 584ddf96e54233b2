/*
 * Xerces namespace-aware attribute whose content is a single DynamicTextImpl child, created from
 * the given plain or indexed callback during construction. Each constructor passes the owner, cast
 * to CoreDocumentImpl, to the Xerces superclass and then appends that child, so the owner must be
 * a Xerces CoreDocumentImpl.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import org.apache.xerces.dom.AttrNSImpl;
import org.apache.xerces.dom.CoreDocumentImpl;

import org.w3c.dom.Document;

class DynamicAttrImpl extends AttrNSImpl {
    DynamicAttrImpl(Document owner, String name, TextCallback callback) {
        super((CoreDocumentImpl) owner, name);
        makeAndAddChild(owner, callback);
    }

    DynamicAttrImpl(Document owner, String name,
            IndexedTextCallback callback, int index) {
        super((CoreDocumentImpl) owner, name);
        makeAndAddChild(owner, callback, index);
    }

    DynamicAttrImpl(Document owner, String namespace, String name, TextCallback callback) {
        super((CoreDocumentImpl) owner, namespace, name);
        makeAndAddChild(owner, callback);
    }

    DynamicAttrImpl(Document owner, String namespace, String name, IndexedTextCallback callback, int index) {
        super((CoreDocumentImpl) owner, namespace, name);
        makeAndAddChild(owner, callback, index);
    }

    private void makeAndAddChild(Document owner, IndexedTextCallback callback, int index) {
        // The child is created with the same owner document, which the DOM requires for
        // appendChild to accept it.
        appendChild(new DynamicTextImpl(owner, callback, index));
    }

    private void makeAndAddChild(Document owner, TextCallback callback) {
        appendChild(new DynamicTextImpl(owner, callback));
    }

    static private boolean _apDoNotTranslate;
}

/*
 * Factory for text nodes whose content comes from a callback; it picks the node class by the
 * owner's DOM implementation. A Xerces CoreDocumentImpl is checked first and gets DynamicTextImpl,
 * and the scanner DocumentImpl gets DynTextImpl. Any other owner gets an IllegalArgumentException
 * from badDocumentImpl, so create never returns null.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.util.xmlaccess.scanner.DocumentImpl;
import org.apache.xerces.dom.CoreDocumentImpl;

import org.w3c.dom.Document;
import org.w3c.dom.Text;

/**
 * @see IndexedTextCallback
 */

public class DynamicText {

    /**
     * The constructor is private, so only the static create methods are used.
     */
    private DynamicText() {
    }

    public static Text create(Document owner, TextCallback callback) {
        Text text = null;

        if (owner instanceof CoreDocumentImpl)
            text = new DynamicTextImpl(owner, callback);
        else if (owner instanceof DocumentImpl) {
            text = new DynTextImpl(owner, callback);
        } else
            badDocumentImpl();

        return text;
    }

    public static Text create(Document owner, IndexedTextCallback callback,
            int index) {
        Text text = null;

        if (owner instanceof CoreDocumentImpl)
            text = new DynamicTextImpl(owner, callback, index);
        else if (owner instanceof DocumentImpl) {
            text = new DynTextImpl(owner, callback, index);
        } else
            badDocumentImpl();

        return text;
    }

    private static void badDocumentImpl() {
        throw new IllegalArgumentException(
                "This DOM implementation does not support dynamic text nodes");
    }

    static private boolean _apDoNotTranslate;
}

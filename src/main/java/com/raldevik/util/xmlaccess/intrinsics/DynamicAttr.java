package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.util.xmlaccess.scanner.DocumentImpl;
import org.apache.xerces.dom.CoreDocumentImpl;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;

/**
 * Create a DynamicAttr by passing an implementation of the TextCallback or
 * IndexedTextCallback interface. The returnText method will be called during
 * the transformation.
 * <ul>
 * <li><code>TextCallback</code> is an interface that identifies a class with a
 * returnText method that takes no parameters.
 * <li><code>IndexedTextCallback</code> is an interface that identifies a class
 * with a returnText method that takes a numeric index value.
 * </ul>
 */
public class DynamicAttr {
    /**
     * Picks the attribute class from the owner document's class. CoreDocumentImpl is checked
     * before DocumentImpl.
     */
    private DynamicAttr() {
    }

    public static Attr create(Document owner, String name,
            TextCallback callback) {
        Attr attr = null;

        // A null owner or any other document class throws IllegalArgumentException, so null is
        // never returned.
        if (owner instanceof CoreDocumentImpl) {
            attr = new DynamicAttrImpl(owner, name, callback);
        } else if (owner instanceof DocumentImpl) {
            attr = new DynAttrImpl(owner, name, callback);
        } else
            badDocumentImpl();

        return attr;
    }

    public static Attr create(Document owner, String name,
            IndexedTextCallback callback, int index) {
        Attr attr = null;

        if (owner instanceof CoreDocumentImpl) {
            attr = new DynamicAttrImpl(owner, name, callback, index);
        } else if (owner instanceof DocumentImpl) {
            attr = new DynAttrImpl(owner, name, callback, index);
        } else
            badDocumentImpl();

        return attr;
    }

    public static Attr create(Document owner, String namespace, String name,
            TextCallback callback) {
        Attr attr = null;

        if (owner instanceof CoreDocumentImpl) {
            attr = new DynamicAttrImpl(owner, namespace, name, callback);
        } else if (owner instanceof DocumentImpl)
            attr = new DynAttrImpl(owner, namespace, name, callback);
        else
            badDocumentImpl();

        return attr;
    }

    public static Attr create(Document owner, String namespace, String name,
            IndexedTextCallback callback, int index) {
        Attr attr = null;

        if (owner instanceof CoreDocumentImpl) {
            attr = new DynamicAttrImpl(owner, namespace, name, callback, index);
        } else if (owner instanceof DocumentImpl)
            attr = new DynAttrImpl(owner, namespace, name, callback, index);
        else
            badDocumentImpl();

        return attr;
    }

    /**
     * Always throws, so the create methods never return a null attribute.
     */
    private static void badDocumentImpl() {
        throw new IllegalArgumentException(
                "This DOM implementation does not support dynamic attributes");
    }

    static private boolean _apDoNotTranslate;
}

package com.raldevik.util.xmlaccess.intrinsics;

import org.w3c.dom.Document;

/*
 * This interface allows a client to specify a callback
 * object that can retrieve documents from an external source.
 */
public interface DocumentFinder
{
    /**
     * Called back to fetch a document for the given operation and parameter.
     */
    public Document getDocument(String operation, String param);
    public Object getOwner();
    public String getNamespaceForPrefix(String prefix);
}

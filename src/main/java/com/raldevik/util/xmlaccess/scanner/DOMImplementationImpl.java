/*
 * Singleton factory for documents and document types of this DOM. createDocument builds a document
 * around the given doctype and appends a namespace-aware root element named by the arguments;
 * hasFeature answers true only for Core or XML at version 2.0, and getFeature returns null for
 * every request.
 */
package com.raldevik.util.xmlaccess.scanner;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

class DOMImplementationImpl implements DOMImplementation
{
  protected static final DOMImplementationImpl INSTANCE = new DOMImplementationImpl();
  private DOMImplementationImpl() {}
  
  public Document createDocument(String uri, String name, DocumentType docType) {
    DocumentImpl rval = new DocumentImpl(docType);
    Element e = rval.createElementNS(uri, name);
    rval.appendChild(e);
    return rval;
  }

  public DocumentType createDocumentType(String qualifiedName, String publicId, String systemId) {
    return new DocumentTypeImpl(qualifiedName, publicId, systemId, null);
  }

  public boolean hasFeature(String feature, String version) {
    return (feature.equals("Core") || feature.equals("XML")) && version.equals("2.0");
  }
  
  // DOM Level 3
  public Object getFeature(String feature, String version) {
      return null;
  }
}

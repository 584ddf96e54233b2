/*
 * Contract for evaluating a function from its already evaluated arguments and a document finder.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import javax.xml.transform.TransformerException;

public interface FunctionExecutor
{
  XPathObject execute(XPathObject[] args, DocumentFinder docFinder) throws TransformerException;
}

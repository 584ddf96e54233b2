package com.raldevik.util.xmlaccess.intrinsics;

import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.traversal.NodeIterator;

// XPathObject is the value type of the XPath data model.
// It is an interface so that implementation objects and native
// types can be handled alike by extension functions.
// XPathObjectFactory converts between XPathObject and the most
// suitable host-language type.

public interface XPathObject
{
  /**
   * XPathObjectFactory.getTypeName maps these codes from XPathObjectTypes to their names.
   */
  int getTypeCode();

  String getTypeName();

  boolean asBoolean();

   double asNumber();  

  String asString();

  NodeIterator asNodeSet() throws TransformerException;

  List asSequence() throws TransformerException;

  void calculateNow();
}

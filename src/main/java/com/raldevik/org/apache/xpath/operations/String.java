/*
 * Unary operation that converts its single operand to an XPath string object through xstr.
 */
package com.raldevik.org.apache.xpath.operations;

import com.raldevik.org.apache.xpath.objects.XObject;

import javax.xml.transform.TransformerException;

public class String extends UnaryOperation
{
  public XObject operate(XObject right)
    throws TransformerException
  {
    return right.xstr();
  }
  
}

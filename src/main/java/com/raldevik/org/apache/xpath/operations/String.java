package com.raldevik.org.apache.xpath.operations;

import com.raldevik.org.apache.xpath.objects.XObject;
import com.raldevik.org.apache.xpath.objects.XString;

import javax.xml.transform.TransformerException;

public class String extends UnaryOperation
{
  public XObject operate(XObject right)
    throws TransformerException
  {
    // The cast requires xstr() to yield an XString; any other XObject type throws
    // ClassCastException.
    return ((XString)right.xstr());
  }
  
}

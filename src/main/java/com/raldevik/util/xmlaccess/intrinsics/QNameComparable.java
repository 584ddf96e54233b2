package com.raldevik.util.xmlaccess.intrinsics;

//
// interface for QName-related equality
//
public interface QNameComparable
{
   /**
    * Compares two QName values.
    */
   public boolean isQNameEqual(String qName1, String qName2);

}

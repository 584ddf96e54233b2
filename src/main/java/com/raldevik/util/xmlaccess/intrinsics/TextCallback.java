package com.raldevik.util.xmlaccess.intrinsics;

/**
 * TextCallback is an interface which can be implemented by external
 * classes that want to provide an XPath extension function that
 * returns a <code>string</code> where a particular result is needed.
 */
public interface TextCallback
{
   /**
    * Call that returns the calculated text as a <code>String</code>
    * if the text cannot be calculated, return null.
    *
    * @return the text as a <code>String</code>
    */
   public String returnText();
}

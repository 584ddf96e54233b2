package com.raldevik.util.xmlaccess.intrinsics;

//
//  Defines for the "XPathObject" non-native types
//

public final class XPathObjectTypes
{
   //No type -- error
   public static final int XPATH_OBJECT_UNKNOWN = -1;   
   
   //Scalars
   //boolean type
   public static final int XPATH_OBJECT_BOOLEAN = 1;
   
   //number type
   public static final int XPATH_OBJECT_NUMBER = 2;
   
   //string type
   public static final int XPATH_OBJECT_STRING = 3;
   
   /**
    * Upper bound of the scalar codes. Node-set and sequence are numbered above it, leaving 4 to 9
    * unused.
    */
   public static final int XPATH_OBJECT_MAX_SCALAR = 9;

   //NodeSet
   public static final int XPATH_OBJECT_NODE_SET = 10;

   //Sequence
   public static final int XPATH_OBJECT_SEQUENCE = 11;

   private XPathObjectTypes()
   {
   }

}

package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.org.apache.xml.dtm.DTMManager;
import com.raldevik.org.apache.xpath.objects.XMLStringFactoryImpl;
import com.raldevik.org.apache.xpath.objects.XNodeSet;

public class XPathObjectSupport
{
   /**
    * One DTM manager is shared by every empty node-set this class creates.
    */
   private static DTMManager dtmManager =
      DTMManager.newInstance(XMLStringFactoryImpl.getFactory());

   /**
    * Each thread keeps its own scope name, which stays set until overwritten.
    */
   private static ThreadLocal varScopeName = new ThreadLocal();

   private XPathObjectSupport()
   {
   }

   static XPathObject emptyNodeset()
   {
      return new XNodeSet(dtmManager);
   }

   public static void setVariableScopeName(String name)
   {
      varScopeName.set(name);
   }

   public static String getVariableScopeName()
   {
      String name = (String)varScopeName.get();
      return name==null ? "<none>" : name;
   }

   private static boolean _apDoNotTranslate;
}

package com.raldevik.util.test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import junit.framework.Assert;

/**
 * Assertions on files.
 */
public final class AssertFile
{
   private AssertFile()
   {
   }

   /**
    * Fails with the message, naming the first line that differs, unless the two text files hold
    * the same lines.
    */
   public static void textFileIsSame(String message, String expectedFile, String actualFile)
      throws IOException
   {
      BufferedReader expected = new BufferedReader(new FileReader(expectedFile));
      BufferedReader actual = new BufferedReader(new FileReader(actualFile));
      try
      {
         for (int line = 1; ; line++)
         {
            String e = expected.readLine();
            String a = actual.readLine();
            if (e == null ? a != null : !e.equals(a))
               Assert.fail(message + ": line " + line + " of " + actualFile + " is <" + a
                  + ">, expected <" + e + ">");
            if (e == null)
               return;
         }
      }
      finally
      {
         expected.close();
         actual.close();
      }
   }
}

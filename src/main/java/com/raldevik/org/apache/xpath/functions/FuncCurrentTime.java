package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XObject;
import com.raldevik.org.apache.xpath.objects.XString;
import com.raldevik.util.xmlaccess.intrinsics.DateTime;

import java.util.Vector;

/**
 * <meta name="usage" content="advanced"/>
 * Implementation of the extension fuction current_time()
 * which returns the date-time string of the context's start time
 */
public class FuncCurrentTime extends Function
{
  public XObject execute(XPathContext xctxt)
  {
        // Formats the start time recorded on the context, not the current clock, so calls on one
        // context agree.
        return new XString(DateTime.getDateTime(xctxt.startTime));
  }

  /**
   * Takes no arguments, so there are no variable references to fix up.
   */
  public void fixupVariables(Vector vars, int globalsSize)
  {
  }
}

package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.org.apache.xml.dtm.DTM;
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.objects.XNodeSet;
import com.raldevik.org.apache.xpath.objects.XObject;

import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
* An extension function through which the proprietary functions
* are implemented. This acts as a wrapper for FunctionExecutors.
*/
public class ExtensionFunction
{

  private static boolean _apDoNotTranslate;
  private FunctionExecutor m_exec;
  private FunctionDescriptor m_desc;

  public ExtensionFunction (FunctionDescriptor desc, FunctionExecutor exec)
  {
    m_exec = exec;
    m_desc = desc;
  }

  public FunctionDescriptor getDescriptor()
  {
    return m_desc;
  }

  public FunctionExecutor getExecutor()
  {
    return m_exec;
  }

  public XObject execute (XPathContext xctxt, Vector args) throws TransformerException
  {
    XPathObject[] xpobj;
    // Arguments arrive already evaluated, one XPathObject per argument, in call order.
    int numArgs = args.size ();
    // optimize for the case where passing the current node-set
    // is implied (e.g. id(), name(), local-name())
    if ( (numArgs == 0) && (m_desc.currentNodeIsDefaultArg ()))
    {
      // With no arguments and a descriptor that asks for it, the context node set becomes the
      // single argument.
      xpobj = new XPathObject[1];
      xpobj[0] = currentNode (xctxt);
    }
    // regular process....
    else
    {
      xpobj = new XPathObject[numArgs];
      // Every element of args must be an XPathObject; otherwise toArray throws
      // ArrayStoreException.
      xpobj = (XPathObject[]) args.toArray (xpobj);
    }
    DocumentFinder docFinder = xctxt.getDocumentFinder ();
    if (docFinder == null)
    {
      // Provide a workaround for a null doc finder -- in certain cases
      //  (e.g. trace listener calls for predicate evals in templates) it
      //  is possible for this to be null
      docFinder = new DocumentFinder ()  {
                         public Document getDocument (String uri, String baseUri)
                         { return null; }
                         public Object getOwner ()
                         { return null; }
                         public String getNamespaceForPrefix (String prefix)
                         { return null; }
                  };
    }

    // The cast requires the executor to return an XObject subtype. The executor always gets a
    // non-null finder.
    return (XObject) m_exec.execute (xpobj, docFinder);
  }

  /**
  *  Get the context node as a node set.
  */
  private XPathObject currentNode (XPathContext xctxt)
  {
    int contextNode = xctxt.getCurrentNode ();
    // With no context node, an empty node set is passed rather than null.
    return (contextNode == DTM.NULL)
      ? new XNodeSet (xctxt)
      : new XNodeSet (contextNode, xctxt);
  }
  /**
    * Check the number of args passed to us.
    * If there's a problem, return a
    * string indicating how many arguments are required,
    * otherwise null.
   */
  public String checkNumberArgs (int argNum)
  {
    int minArgs = m_desc.getMinArgs ();
    // A negative maximum means there is no upper bound.
    int maxArgs = m_desc.getMaxArgs () >= 0 ? m_desc.getMaxArgs () : Integer.MAX_VALUE;
    if ( (argNum >= minArgs) && (argNum <= maxArgs))
      return null;  // ok
    String errString = null;
    // Message examples: min 2 and max 2 give "2"; min 1 and no maximum give "1+"; min 1 and max 3
    // give "1-3".
    if (minArgs == maxArgs)
    {
      errString = Integer.toString (minArgs);
    }
    else if (maxArgs == Integer.MAX_VALUE)
    {
      errString = Integer.toString (minArgs) + "+";
    }
    else
    {
      errString = Integer.toString (minArgs) + "-" + Integer.toString (maxArgs);
    }
    return errString;
  }
}

package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.org.apache.xml.dtm.DTM;
import com.raldevik.org.apache.xpath.Expression;
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.compiler.FunctionTable;
import com.raldevik.org.apache.xpath.functions.Function;
import com.raldevik.org.apache.xpath.functions.WrongNumberArgsException;
import com.raldevik.org.apache.xpath.objects.XNodeSet;
import com.raldevik.org.apache.xpath.objects.XObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
* Function loader for
* calls to external Java functions.
*/


public class ExternalFuncLoader implements FunctionTable.FunctionLoader
{

  private static boolean _apDoNotTranslate;
  private FunctionExecutor m_exec;
  private FunctionDescriptor m_desc;

  /**
   * Adapts a descriptor and executor to FunctionTable's loader interface for calls to external
   * functions.
   */
  public ExternalFuncLoader (FunctionDescriptor desc, FunctionExecutor exec)
  {
    m_exec = exec;
    m_desc = desc;
  }

  public String getExternalName ()
    {
      return m_desc.getName ();
    }

  public Function getFunction ()
  {
    // Each call gets a fresh ExternalFunction with its own argument list, so arguments compiled
    // for one call never reach another.
    return new ExternalFunction ();
  }

  public String getName ()
  {
    return m_desc.getName ();
  }

  public String getDescription ()
  {
    return m_desc.getDescription ();
  }

  public int getMinArgs ()
  {
    return m_desc.getMinArgs ();
  }

  public int getMaxArgs ()
  {
    return m_desc.getMaxArgs ();
  }

  public boolean currentNodeIsDefaultArg ()
  {
    return m_desc.currentNodeIsDefaultArg ();
  }

  public int getReturnType ()
  {
    return m_desc.getReturnType ();
  }

  public String getURI()
  {
    return m_desc.getURI ();
  }

  /**
   * This class also serves as its own fallback DocumentFinder, answering null to every lookup.
   */
  class ExternalFunction extends Function implements DocumentFinder
  {
    private List args = new ArrayList();
    /**
     * A negative maximum means unbounded, as in ExtensionFunction.
     */
    private int maxArgs = m_desc.getMaxArgs () >= 0 ? m_desc.getMaxArgs () : Integer.MAX_VALUE;
    XPathContext m_ctx;

    /**
     * "Action" function to add argument expression to function call. This is called
     * by compiler for the location path arguments to the function.  The argument
     * epression objects will be evaluated by the method body of execute.
     * @param arg The argument element/expression object.
     * @param argNum The index of the arguemnt.
     * @throws WrongNumberArgsException
     */
    public void setArg(Expression arg, int argNum)
            throws WrongNumberArgsException
    {
      // Indexes start at 0, so with a maximum of 2, index 2 (a third argument) is rejected.
      if (argNum >= maxArgs)
        throw new WrongNumberArgsException (wrongArgsString ());
      // Gaps are padded with null so the expression lands at its own index. For example, index 2
      // on an empty list adds two nulls first.
      while (args.size()<argNum)
        args.add(null);
      args.add(arg);
    }

    /**
     * Throw an error if the number of args passed to us
     * is bad; its message indicates how many arguments are required.
     */
    public void checkNumberArgs (int argNum)
            throws WrongNumberArgsException
    {
       int minArgs = m_desc.getMinArgs ();
       // Unlike setArg, this checks the total count against both bounds.
       if (argNum < minArgs || argNum > maxArgs)
         throw new WrongNumberArgsException (wrongArgsString ());
    }

    /**
     * Execute the function.
     * @param xctxt A reference to the XPath execution context.
     * @return The function result.
     * @throws TransformerException
     */
    public XObject execute (XPathContext xctxt) throws TransformerException
    {
      m_ctx = xctxt; // Save the context
      XPathObject[]xpobj;
      int numArgs=args.size();
      // optimize for the case where passing the current node-set
      // is implied (e.g. id(), name(), local-name())
      if ( (numArgs == 0) && (m_desc.currentNodeIsDefaultArg ()))
      {
        xpobj = new XPathObject[1];
        xpobj[0] = currentNode (xctxt);
      }
      // regular process....
      else
      {
        xpobj = new XPathObject[args.size()];
        for (int i=0; i<args.size(); i++){
          Expression exp = (Expression)args.get(i);
          // Arguments are evaluated anew on every execution, in index order, against the given
          // context.
          xpobj[i]=exp.execute (xctxt);
        }
      }

        DocumentFinder docFinder = xctxt.getDocumentFinder ();
        if (docFinder == null)
        {
            // Provide a workaround for a null doc finder -- in certain cases
            //  (e.g. trace listener calls for predicate evals in templates) it
            //  is possible for this to be null
            docFinder = this;
        }

        // The cast requires the executor to return an XObject subtype.
        return (XObject) m_exec.execute (xpobj, docFinder);
    }

    /**
     * Binds variable references in every argument expression before execution, skipping null
     * padding entries.
     */
    public void fixupVariables (Vector vars, int globalsSize)
    {
      Iterator iter = args.iterator();
      while (iter.hasNext()){
        Expression exp = (Expression)iter.next();
        if (exp!=null)
          exp.fixupVariables (vars, globalsSize);
      }
    }
    /**
     * True if any argument may reach nodes outside the context subtree. Null padding entries are
     * skipped.
     */
    public boolean canTraverseOutsideSubtree ()
    {
      Iterator iter = args.iterator();
      while (iter.hasNext()){
        Expression exp = (Expression)iter.next();
        if (exp!=null && exp.canTraverseOutsideSubtree())
          return true;
      }
      return false;
    }
    /**
     * Fallback document finder: no documents are available.
     */
    public Document getDocument (String uri, String baseUri)
    {
        return null;
    }

    /**
     * Fallback document finder: there is no owner.
     */
    public Object getOwner ()
    {
        return null;
    }

    /**
     * Fallback document finder: no prefixes are known.
     */
    public String getNamespaceForPrefix (String prefix)
    {
        return null;
    }


    /**
     * Same format as ExtensionFunction.checkNumberArgs: "2", "1+" or "1-3".
     */
    private String wrongArgsString ()
    {
      String errString = null;
      int minArgs = m_desc.getMinArgs ();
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

    /**
    *  Get the context node as a node set.
    */
    private XPathObject currentNode (XPathContext xctxt)
    {
      int contextNode = xctxt.getCurrentNode ();
      return (contextNode == DTM.NULL)
          ? new XNodeSet (xctxt)
          : new XNodeSet (contextNode, xctxt);
    }

  }

}

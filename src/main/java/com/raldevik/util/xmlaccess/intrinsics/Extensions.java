package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.org.apache.xalan.extensions.ExpressionContext;
import com.raldevik.org.apache.xalan.extensions.ExtensionHandler;
import com.raldevik.org.apache.xalan.templates.ElemTemplateElement;
import com.raldevik.org.apache.xalan.templates.Stylesheet;
import com.raldevik.org.apache.xalan.transformer.TransformerImpl;
import com.raldevik.org.apache.xpath.XPathContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.transform.TransformerException;

/**
 * A namespace specific collection of functions for the org.apache extension
 * mechanism. This is the class that actually implements org.apache.extensions ExtensionHandler 
 * in which the proprietary extensions are wrapped.
 */
public class Extensions extends ExtensionHandler

{

    private static boolean _apDoNotTranslate;
    /**
     * Maps function name to ExtensionFunction for this one namespace.
     */
    private Map m_functions = new HashMap();

    /**
    * Extensions constructor.  Called by FunctionManager.
    */
    Extensions(String namespace )
    {
        super(namespace, "");	
    }
 
    /**
    * add a function to the list.
    * @param desc - function description
           * @param exec - function executor
    */
    void addFunction(FunctionDescriptor desc, FunctionExecutor exec)
    {
        ExtensionFunction ef = new ExtensionFunction(desc, exec);
        // The name is the key, so adding a name that is already present replaces the earlier
        // function. FunctionManager uses this to let a new install override a function copied from
        // a parent table.
        m_functions.put(desc.getName(), ef);
    }
 
    /**
    * Tell whether a function with the given name is registered.
    */
    public boolean isFunctionAvailable(
          String funcName)
    {
       return (m_functions.get(funcName) != null);
    }

    public boolean isElementAvailable(
          String elementName)
    {
         // No extension elements are supported, and processElement throws for any element.
         return false;
    }

    /**
    * Process an extension element. We don't support this.
    * 
    * @exception TransformerException
    */
    public void processElement(
        String                  localPart, 
        ElemTemplateElement     element, 
        TransformerImpl   transformer, 
        Stylesheet      stylesheetTree,
        Object                  methodKey
    ) throws TransformerException, IOException
     {
        String fmsg = "Unknown element " + m_namespaceUri + ":" + localPart;
        throw new TransformerException(fmsg);
    }

/**
* Find the function and call it.
* 
* @param funcName             the function name
* @param args                 the evaluated arguments
* @param obj                  the method key
* @param exprContext          the expression context of the call
* @throws TransformerException a wrapper for any nested exception, including a missing
*                             function.
*
*/
    public Object callFunction(
        String      funcName,
        Vector      args,
        Object      obj,
        ExpressionContext exprContext
    ) throws TransformerException
    {
       // The method key obj is not used; lookup is by name only.
       ExtensionFunction ef = (ExtensionFunction) m_functions.get(funcName);
        if (null == ef)
        {
          String fmsg = "Unknown function " + m_namespaceUri + ":" + funcName;
            throw new TransformerException(fmsg);
        }
       // The cast assumes the expression context is XPathContext's own XPathExpressionContext. Any
       // other ExpressionContext fails with ClassCastException.
       XPathContext ctx = ((XPathContext.XPathExpressionContext) exprContext).getXPathContext();
        return ef.execute(ctx, args);

    } // callFunction
    /**
         * Get a function from its function name,
         * 
     * @param funcName the function to retrieve
         *
     * @return ExtensionsFunction class
     */
    public ExtensionFunction getFunction(
        String      funcName )
    {
      // Returns null when no function has this name.
      return (ExtensionFunction) m_functions.get(funcName);
    }
    /**
         * Get a function from its function name,
         * 
     * @param funcName the function to retrieve
         *
     * @return FunctionDescriptor class
     */
    public FunctionDescriptor getDescriptor(
        String      funcName )
    {
      ExtensionFunction ef = (ExtensionFunction) m_functions.get(funcName);
      return ef == null ? null : ef.getDescriptor();
    }
    
    /**
     * Get All function descriptors for a particular namespace uri
     * @return List of function descriptors
     */
    public List getAllDescriptors()
    {
      // The order follows HashMap iteration, so it is neither sorted nor stable between
      // registrations.
      Iterator iter = m_functions.values().iterator();
      List result = new ArrayList ();
      while (iter.hasNext ())
      {
        ExtensionFunction ef = (ExtensionFunction) iter.next ();
        result.add (ef.getDescriptor ());
      }
      return result;
    }
    /**
     * Return the executor for a function with a given descriptor
     * @param desc The function descriptor
     * @return A function executor or null if the function is not found
     */
    public FunctionExecutor getExecutor (FunctionDescriptor desc)
    {
      // Only the descriptor's name is compared. Its URI and other fields are ignored.
      ExtensionFunction ef = (ExtensionFunction) m_functions.get (desc.getName ());
      if (ef == null)
        return null;
      else
        return ef.getExecutor ();
    }

}

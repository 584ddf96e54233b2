package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.org.apache.xalan.extensions.ExtensionsTable;
import com.raldevik.org.apache.xpath.compiler.FunctionTable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* Manages extension functions for the specified Java URI.
* All functions use the extensions facility of org.apache.
*/
public class FunctionManager
{
	private static boolean _apDoNotTranslate;

	/**
	 * Only static methods; no instances.
	 */
	private FunctionManager() {}

    /**
     * Clean up the extension tables so that no functions
     * get propagated to a later use.
     */
    public static void cleanup()
    {
        // Clears the extension tables so functions registered for one use are not seen by a later
        // one.
        ExtensionsTable.cleanup ();
    }

    /**
     * Register a function with an Xalan invocation. Use
     * the extensions table facility when the function has a namespace.
     *
     * @param desc - the descriptor for this extension function
     * @param executor - the executor for this extension function
     *
     */

    public static void installFunction(FunctionDescriptor desc, FunctionExecutor executor)
    {
      String namespace = desc.getURI ();
      // Functions without a namespace go into the global FunctionTable. The rest go into an
      // extensions table.
      if (namespace == null)
      {
        FunctionTable.installFunction (desc, executor);
      }
      else
      {
        // get the classloader and use that to get a table
        ClassLoader cl = executor.getClass ().getClassLoader ();
        // The table is chosen by the executor's class loader, so executors from different loaders
        // are kept in separate tables.
        ExtensionsTable extensions = ExtensionsTable.getTableForCL (cl);
        Extensions ext;
        // Locking the table keeps two installs for a new namespace from each creating and
        // registering their own Extensions.
        synchronized (extensions)
        {
          // Check if there is a function for this namespace
          ext = (Extensions) extensions.get (namespace, false);
          if (ext == null)
          {
            // No previous functions for this namespace
            ext = new Extensions (namespace);
            // See if there is a parent
            Extensions parent = (Extensions) extensions.get (namespace, true);
            // A new namespace entry starts with copies of the parent's functions, so they stay
            // visible and can be overridden by the add below.
            if (parent != null)
            {
              // Copy all functions from parent
              List existingFuncs = parent.getAllDescriptors ();
              Iterator iter = existingFuncs.iterator ();
              while (iter.hasNext ())
              {
                FunctionDescriptor toCopy = (FunctionDescriptor)iter.next ();
                ext.addFunction (toCopy, parent.getExecutor (toCopy));
              }
            }
            // Registered after the parent lookup, which would otherwise find this new entry.
            extensions.addExtensionNamespace (namespace, ext);
          }
        }
        // Added after any copying, so a parent function with the same name is replaced.
        ext.addFunction (desc, executor);
      }
    }

    /**
     * Get a function descriptor for a function with an namespace uri and function name.
     * @param namespace The namespace uri for the function
     * @param functionName The function name
     *
     */
    public static FunctionDescriptor getFunction (String namespace, String functionName)
    {
      if (namespace == null)
        return FunctionTable.getFunctionDescriptor(functionName);

      ExtensionsTable extns = ExtensionsTable.getTable ();
      Extensions ext = (Extensions) extns.get (namespace);
      if (ext == null)
        return null;
      else
        return ext.getDescriptor (functionName);
    }

    /**
     * Get a function executor for a function with a given descriptor.
     * @param desc The descriptor for the functoin
     *
     */
    public static FunctionExecutor getExecutor (FunctionDescriptor desc)
    {
      ExtensionsTable extns = ExtensionsTable.getTable ();
      Extensions ext;
      synchronized (extns)
      {
        ext = (Extensions) extns.get (desc.getURI ());
        if (ext == null)
          return null;
      }
      return ext.getExecutor (desc);
    }
    /**
     * Return a list function descriptors for all installed functions.
     * @return A list of function descriptors
     */
    public static List getAllFunctions ()
    {
        // The FunctionTable list is extended in place with the namespaced functions.
        List list = FunctionTable.getAllFunctionDescriptors();

        ExtensionsTable extensions = ExtensionsTable.getTable();
        // Only handlers of the Extensions class are gathered.
        Map tables = extensions.getHandlers (Extensions.class);
        Iterator iter = tables.values ().iterator ();
        while (iter.hasNext ())
        {
          Extensions ex = (Extensions)iter.next ();
          list.addAll (ex.getAllDescriptors ());
        }
        return list;
    }
}

package com.raldevik.org.apache.xpath.compiler;

import com.raldevik.org.apache.xpath.functions.Function;
import com.raldevik.util.xmlaccess.intrinsics.ExternalFuncLoader;
import com.raldevik.util.xmlaccess.intrinsics.FunctionDescriptor;
import com.raldevik.util.xmlaccess.intrinsics.FunctionExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <meta name="usage" content="advanced"/>
 * The functions without a namespace that are installed from outside, by name.
 */
public class FunctionTable
{
  /**
   * A descriptor that also makes the function for each call the compiler compiles.
   */
  public interface FunctionLoader extends FunctionDescriptor
  {
    /**
     * @return The name the function is called by.
     */
    String getExternalName();

    /**
     * @return A new function object, with no arguments set yet.
     */
    Function getFunction();
  }

  /** Maps each name to its FunctionLoader. */
  private static Map m_functions = new HashMap();

  private FunctionTable()
  {
  }

  /**
   * Install a function under its descriptor's name, in place of any function of that name.
   *
   * @param desc The descriptor of the function.
   * @param exec The executor that computes it.
   */
  public static synchronized void installFunction(FunctionDescriptor desc, FunctionExecutor exec)
  {
    m_functions.put(desc.getName(), new ExternalFuncLoader(desc, exec));
  }

  /**
   * @return The descriptor of the function of that name, a FunctionLoader; null if none is
   * installed.
   */
  public static synchronized FunctionDescriptor getFunctionDescriptor(String name)
  {
    return (FunctionDescriptor) m_functions.get(name);
  }

  /**
   * @return A new list of the descriptors of all installed functions.
   */
  public static synchronized List getAllFunctionDescriptors()
  {
    return new ArrayList(m_functions.values());
  }
}

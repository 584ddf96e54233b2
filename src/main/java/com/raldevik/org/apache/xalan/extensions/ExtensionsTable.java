package com.raldevik.org.apache.xalan.extensions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <meta name="usage" content="internal"/>
 * The extension handlers by namespace. There is one table per class loader; a lookup may go
 * on to the tables of the loader's parents.
 */
public class ExtensionsTable
{
  /** Maps each class loader to its table. */
  private static Map m_tables = new HashMap();

  /** The class loader this table belongs to. */
  private ClassLoader m_classLoader;

  /** Maps each namespace to its ExtensionHandler. */
  private Map m_extensionFunctionNamespaces = new HashMap();

  private ExtensionsTable(ClassLoader classLoader)
  {
    m_classLoader = classLoader;
  }

  /**
   * @return The table of a class loader, made on first use.
   */
  public static synchronized ExtensionsTable getTableForCL(ClassLoader classLoader)
  {
    ExtensionsTable table = (ExtensionsTable) m_tables.get(classLoader);
    if (null == table)
    {
      table = new ExtensionsTable(classLoader);
      m_tables.put(classLoader, table);
    }
    return table;
  }

  /**
   * @return The table of a class loader, or null when none has been made for it.
   */
  private static synchronized ExtensionsTable getMadeTable(ClassLoader classLoader)
  {
    return (ExtensionsTable) m_tables.get(classLoader);
  }

  /**
   * @return The table of the current thread's context class loader.
   */
  public static ExtensionsTable getTable()
  {
    return getTableForCL(Thread.currentThread().getContextClassLoader());
  }

  /**
   * Empty every table.
   */
  public static synchronized void cleanup()
  {
    Iterator iter = m_tables.values().iterator();
    while (iter.hasNext())
      ((ExtensionsTable) iter.next()).m_extensionFunctionNamespaces.clear();
  }

  /**
   * Register the handler of a namespace, in place of any handler it had.
   */
  public void addExtensionNamespace(String uri, ExtensionHandler extNS)
  {
    m_extensionFunctionNamespaces.put(uri, extNS);
  }

  /**
   * Get the handler of a namespace.
   *
   * @param extns The namespace.
   * @param withParents False to look in this table only; true to look then in the tables of
   * the class loader's parents, nearest first.
   * @return The handler, or null when none is found.
   */
  public ExtensionHandler get(String extns, boolean withParents)
  {
    ExtensionHandler handler = (ExtensionHandler) m_extensionFunctionNamespaces.get(extns);
    for (ClassLoader cl = m_classLoader;
         null == handler && withParents && null != cl; )
    {
      cl = cl.getParent();
      ExtensionsTable table = getMadeTable(cl);
      if (null != table)
        handler = (ExtensionHandler) table.m_extensionFunctionNamespaces.get(extns);
    }
    return handler;
  }

  /**
   * @return The handler of a namespace, from this table or the tables of the class loader's
   * parents.
   */
  public ExtensionHandler get(String extns)
  {
    return get(extns, true);
  }

  /**
   * @return A new map, namespace to handler, of the handlers that are instances of the class,
   * from this table and the tables of the class loader's parents; as in get, a namespace of a
   * nearer table stands in place of the same namespace further up.
   */
  public Map getHandlers(Class handlerClass)
  {
    Map handlers = new HashMap();
    for (ClassLoader cl = m_classLoader; ; cl = cl.getParent())
    {
      ExtensionsTable table = getMadeTable(cl);
      if (null != table)
      {
        Map nearer = handlers;
        handlers = new HashMap(table.m_extensionFunctionNamespaces);
        handlers.putAll(nearer);
      }
      if (null == cl)
        break;
    }
    Iterator iter = handlers.values().iterator();
    while (iter.hasNext())
    {
      if (!handlerClass.isInstance(iter.next()))
        iter.remove();
    }
    return handlers;
  }
}

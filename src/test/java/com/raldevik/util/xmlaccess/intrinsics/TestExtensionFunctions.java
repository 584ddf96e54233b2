/*
 * Exercises FunctionManager, which registers extension functions as a FunctionDescriptor paired
 * with a FunctionExecutor, and the two ways XPath reaches them. A function without a namespace URI
 * comes back from getFunction as a FunctionTable.FunctionLoader, whose Function calls the
 * executor. A function with a URI is looked up per namespace and called through the Extensions
 * handler that ExtensionsTable holds for that URI. setUp resets namespaced registrations and
 * builds an XPathContext whose current node is the element holding "current". The Executor records
 * its arguments and document finder and returns the argument count, so each result shows how many
 * arguments arrived.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import com.raldevik.org.apache.xalan.extensions.ExtensionsTable;
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.compiler.FunctionTable;
import com.raldevik.org.apache.xpath.functions.FuncFloor;
import com.raldevik.org.apache.xpath.functions.Function;
import com.raldevik.org.apache.xpath.functions.WrongNumberArgsException;
import com.raldevik.org.apache.xpath.objects.XNumber;
import com.raldevik.org.apache.xpath.objects.XObject;
import com.raldevik.util.test.MapDocumentFinder;
import com.raldevik.util.xmlaccess.scanner.DOMCreator;
import com.raldevik.util.xmlaccess.scanner.XMLScanner;

import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import junit.framework.TestCase;

/**
 * Tests for installing extension functions with FunctionManager and calling them, without a
 * namespace through FunctionTable's loader and with one through Extensions.
 */
public class TestExtensionFunctions extends TestCase
{
   /**
    * Descriptor with fixed answers set by the constructor; every function it describes declares a
    * number result.
    */
   static class Descriptor implements FunctionDescriptor
   {
      String m_uri, m_name;
      int m_min, m_max;
      /**
       * Whether the function receives the context's current node when it is called without
       * arguments; used by plainNode and node.
       */
      boolean m_currentNode;

      Descriptor(String uri, String name, int min, int max, boolean currentNode)
      {
         m_uri = uri;
         m_name = name;
         m_min = min;
         m_max = max;
         m_currentNode = currentNode;
      }

      public String getName() { return m_name; }
      public String getURI() { return m_uri; }
      public String getDescription() { return "test function " + m_name; }
      public int getMinArgs() { return m_min; }
      public int getMaxArgs() { return m_max; }
      public boolean currentNodeIsDefaultArg() { return m_currentNode; }
      public int getReturnType() { return XPathObjectTypes.XPATH_OBJECT_NUMBER; }
   }

   /**
    * Keeps what it was called with; its result is the number of arguments.
    */
   static class Executor implements FunctionExecutor
   {
      XPathObject[] m_args;
      DocumentFinder m_finder;

      public XPathObject execute(XPathObject[] args, DocumentFinder docFinder)
      {
         m_args = args;
         m_finder = docFinder;
         // The count as result lets a test read how many arguments arrived, e.g. 2.0 for two.
         return XPathObjectFactory.create(args.length);
      }
   }

   /**
    * Built anew in setUp for each test, holding the current node that default arguments come from.
    */
   private XPathContext m_ctx;

   protected void setUp() throws Exception
   {
      FunctionManager.cleanup();
      m_ctx = new XPathContext();
      // The pushed node is the document element, whose string value "current" is what
      // default-argument functions receive.
      m_ctx.pushCurrentNode(m_ctx.getDTMHandleFromNode(
         new DOMCreator(new XMLScanner(new StringReader("<a>current</a>"))).getCompleteDOM().getDocumentElement()));
   }

   /**
    * Matches by local name only, so a name listed under any namespace, or none, counts.
    */
   private static boolean listed(String name)
   {
      Iterator iter = FunctionManager.getAllFunctions().iterator();
      while (iter.hasNext())
      {
         if (name.equals(((FunctionDescriptor) iter.next()).getName()))
            return true;
      }
      return false;
   }

   public void testInstallAndLookUp()
   {
      Executor plainExec = new Executor();
      FunctionManager.installFunction(new Descriptor(null, "plainFn", 0, 1, false), plainExec);
      Descriptor ns = new Descriptor("urn:ext", "nsFn", 0, 1, false);
      Executor nsExec = new Executor();
      FunctionManager.installFunction(ns, nsExec);

      FunctionDescriptor plain = FunctionManager.getFunction(null, "plainFn");
      assertEquals("test function plainFn", plain.getDescription());
      // A plain function comes back wrapped in a FunctionTable.FunctionLoader carrying the
      // descriptor's details, while the namespaced lookup returns the very descriptor that was
      // installed.
      assertTrue(plain instanceof FunctionTable.FunctionLoader);
      assertSame(ns, FunctionManager.getFunction("urn:ext", "nsFn"));
      assertSame(nsExec, FunctionManager.getExecutor(ns));
      // A lookup needs both URI and name to match; either alone gives null.
      assertNull(FunctionManager.getFunction("urn:ext", "other"));
      assertNull(FunctionManager.getFunction("urn:none", "nsFn"));
      assertTrue(listed("plainFn"));
      assertTrue(listed("nsFn"));

      // Installing a name again replaces the function.
      Executor nsExec2 = new Executor();
      FunctionManager.installFunction(new Descriptor("urn:ext", "nsFn", 2, 2, false), nsExec2);
      // The executor is found by the URI and name of the descriptor passed, so the replaced
      // descriptor ns now leads to nsExec2.
      assertSame(nsExec2, FunctionManager.getExecutor(ns));
      assertEquals(2, FunctionManager.getFunction("urn:ext", "nsFn").getMinArgs());
      // Reinstalling a plain name also replaces it, seen in the new minimum of 3.
      FunctionManager.installFunction(new Descriptor(null, "plainFn", 3, 3, false), plainExec);
      assertEquals(3, FunctionManager.getFunction(null, "plainFn").getMinArgs());

      // cleanup forgets the namespaced functions only.
      FunctionManager.cleanup();
      assertNull(FunctionManager.getFunction("urn:ext", "nsFn"));
      assertFalse(listed("nsFn"));
      assertNotNull(FunctionManager.getFunction(null, "plainFn"));
   }

   public void testClassLoaderTables()
   {
      FunctionManager.installFunction(new Descriptor("urn:tree", "inParent", 0, 0, false), new Executor());
      // An executor whose class a child class loader defines is installed in that loader's table.
      ClassLoader child = new URLClassLoader(new URL[0], getClass().getClassLoader());
      // A dynamic proxy defined in the child loader gives an executor whose class belongs to that
      // loader without compiling a class for it.
      FunctionExecutor childExec = (FunctionExecutor) Proxy.newProxyInstance(child,
         new Class[] { FunctionExecutor.class }, new InvocationHandler()
         {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
               return null;
            }
         });
      FunctionManager.installFunction(new Descriptor("urn:tree", "inChild", 0, 0, false), childExec);

      // Lookups follow the thread's context class loader; it is switched to the child and restored
      // in finally so later tests see the usual loader.
      Thread thread = Thread.currentThread();
      ClassLoader saved = thread.getContextClassLoader();
      thread.setContextClassLoader(child);
      try
      {
         // The child's entry for the namespace starts with copies of its parent's functions.
         assertNotNull(FunctionManager.getFunction("urn:tree", "inParent"));
         assertNotNull(FunctionManager.getFunction("urn:tree", "inChild"));
         // A namespace only the parent's table holds is found and listed from the child too.
         FunctionManager.installFunction(new Descriptor("urn:shop", "rate", 0, 0, false), new Executor());
         assertNotNull(FunctionManager.getFunction("urn:shop", "rate"));
         assertTrue(listed("rate"));
         assertTrue(listed("inChild"));
      }
      finally
      {
         thread.setContextClassLoader(saved);
      }
      // Back on the original loader, the function installed for the child is not found.
      assertNull(FunctionManager.getFunction("urn:tree", "inChild"));
   }

   public void testCallWithoutNamespace() throws Exception
   {
      Executor exec = new Executor();
      FunctionManager.installFunction(new Descriptor(null, "plainCall", 1, 3, false), exec);
      FunctionTable.FunctionLoader loader = (FunctionTable.FunctionLoader) FunctionManager.getFunction(null, "plainCall");

      // Each getFunction gives a fresh Function; arguments are set by position, then
      // checkNumberArgs checks the count of 2 against 1-3.
      Function f = loader.getFunction();
      // A nested function as argument: floor(3.7) is evaluated before the call, so the executor
      // receives 3 rather than the expression.
      FuncFloor floor = new FuncFloor();
      floor.setArg(new XNumber(3.7), 0);
      f.setArg(new XNumber(2), 0);
      f.setArg(floor, 1);
      f.checkNumberArgs(2);
      // Two arguments arrive, so the result is 2.0.
      assertEquals(2.0, f.execute(m_ctx).num(), 0.0);
      assertEquals(3.0, exec.m_args[1].asNumber(), 0.0);
      // With no finder set on the context the executor still gets one; once a MapDocumentFinder is
      // set, that same object is passed.
      assertNotNull(exec.m_finder);
      MapDocumentFinder finder = new MapDocumentFinder(m_ctx);
      m_ctx.setDocumentFinder(finder);
      f.execute(m_ctx);
      assertSame(finder, exec.m_finder);

      try
      {
         // Index 3 is a fourth argument, above the maximum of 3; the message gives the allowed
         // range as min-max.
         loader.getFunction().setArg(new XNumber(1), 3);
         fail("A fourth argument was set");
      }
      catch (WrongNumberArgsException e)
      {
         assertEquals("1-3", e.getMessage());
      }
      try
      {
         // Zero arguments fall below the minimum of 1, with the same range message.
         loader.getFunction().checkNumberArgs(0);
         fail("No arguments were taken");
      }
      catch (WrongNumberArgsException e)
      {
         assertEquals("1-3", e.getMessage());
      }

      // With min 0, max -1 and the current node as default, zero arguments pass the check and the
      // executor's first argument is the current node, whose string is "current".
      FunctionManager.installFunction(new Descriptor(null, "plainNode", 0, -1, true), exec);
      Function g = ((FunctionTable.FunctionLoader) FunctionManager.getFunction(null, "plainNode")).getFunction();
      g.checkNumberArgs(0);
      g.execute(m_ctx);
      assertEquals("current", exec.m_args[0].asString());
   }

   public void testCallWithNamespace() throws Exception
   {
      Executor exec = new Executor();
      FunctionManager.installFunction(new Descriptor("urn:call", "add", 1, 3, false), exec);
      FunctionManager.installFunction(new Descriptor("urn:call", "node", 0, 1, true), exec);
      // Installing a namespaced function leaves an Extensions handler for its URI in
      // ExtensionsTable, through which calls go.
      Extensions ext = (Extensions) ExtensionsTable.getTable().get("urn:call");

      Vector args = new Vector();
      args.add(XPathObjectFactory.create(2));
      args.add(XPathObjectFactory.create("b"));
      // Arguments go in as XPathObjects in a Vector; the XObject result's number is the argument
      // count, 2.
      assertEquals(2.0, ((XObject) ext.callFunction("add", args, null, m_ctx.getExpressionContext())).num(), 0.0);
      assertEquals("b", exec.m_args[1].asString());
      assertNotNull(exec.m_finder);

      // Called with no arguments, node gets the current node from the expression context.
      ext.callFunction("node", new Vector(), null, m_ctx.getExpressionContext());
      assertEquals("current", exec.m_args[0].asString());

      // Here an out-of-range count gives back the allowed range as text, where the plain Function
      // threw WrongNumberArgsException.
      assertEquals("1-3", ext.getFunction("add").checkNumberArgs(4));
      assertEquals("0-1", ext.getFunction("node").checkNumberArgs(2));
      try
      {
         // An unknown name raises TransformerException whose message names the URI and the
         // function.
         ext.callFunction("missing", args, null, m_ctx.getExpressionContext());
         fail("An unknown function was called");
      }
      catch (TransformerException e)
      {
         assertEquals("Unknown function urn:call:missing", e.getMessage());
      }
   }
}

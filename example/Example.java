/*
 * Parses the XML file named by the first argument into a DOM and makes its document element the
 * current node of a new XPathContext. It then builds one encoded-ref expression from the second
 * argument and evaluates count, sum, avg, min and max over it, printing each result as text. Each
 * aggregate function gets the expression as its only argument, set before its argument count is
 * checked.
 */
import com.raldevik.org.apache.xpath.XPathContext;
import com.raldevik.org.apache.xpath.functions.FuncAvg;
import com.raldevik.org.apache.xpath.functions.FuncCount;
import com.raldevik.org.apache.xpath.functions.FuncEncodedRef;
import com.raldevik.org.apache.xpath.functions.FuncMax;
import com.raldevik.org.apache.xpath.functions.FuncMin;
import com.raldevik.org.apache.xpath.functions.FuncSum;
import com.raldevik.org.apache.xpath.functions.Function;
import com.raldevik.org.apache.xpath.objects.XString;
import com.raldevik.util.xmlaccess.intrinsics.XPathFormatter;
import com.raldevik.util.xmlaccess.scanner.DOMCreator;
import com.raldevik.util.xmlaccess.scanner.XMLScanner;

import java.io.FileInputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Prints the count, sum, average, minimum and maximum of the children of an XML file's
 * document element that have a given name.
 */
public class Example {
   public static void main(String[] args) throws Exception {
      // Exactly two arguments are needed, the file and the child name; any other count prints the
      // usage line and exits.
      if (args.length != 2) {
         usage();
         return;
      }
      Document doc;
      // The try-with-resources closes the stream once the complete DOM has been built, whether or
      // not parsing fails.
      try (FileInputStream in = new FileInputStream(args[0])) {
         doc = new DOMCreator(new XMLScanner(new InputSource(in))).getCompleteDOM();
      } catch (IOException | SAXException e) {
         System.err.println("Cannot read " + args[0] + ": " + e.getMessage());
         usage();
         return;
      }

      // The document element is the current node; encoded-ref selects its children by name.
      XPathContext ctx = new XPathContext();
      // The first handle lookup in this new context numbers the whole document tree, so the pushed
      // handle refers to a node this context can resolve.
      ctx.pushCurrentNode(ctx.getDTMHandleFromNode(doc.getDocumentElement()));
      FuncEncodedRef children = new FuncEncodedRef();
      // Argument 0 is set before the count check, the order the function base class expects.
      children.setArg(new XString(args[1]), 0);
      children.checkNumberArgs(1);

      String[] names = { "count", "sum", "avg", "min", "max" };
      // The names and functions arrays are parallel, so names[i] labels the result of
      // functions[i].
      Function[] functions = { new FuncCount(), new FuncSum(), new FuncAvg(), new FuncMin(), new FuncMax() };
      for (int i = 0; i < functions.length; i++) {
         // The one children expression is the argument of all five functions.
         functions[i].setArg(children, 0);
         functions[i].checkNumberArgs(1);
         // Each result is turned into a double with num() before it is formatted.
         System.out.println(names[i] + ": " + XPathFormatter.formatAsText(functions[i].execute(ctx).num()));
      }
   }

   private static void usage() {
      System.err.println("usage: java -cp \"target/classes:target/lib/*\" example/Example.java FILE.xml CHILD-NAME");
      // This exits with status 1, so the returns that follow the usage calls are not reached in a
      // normal run.
      System.exit(1);
   }
}

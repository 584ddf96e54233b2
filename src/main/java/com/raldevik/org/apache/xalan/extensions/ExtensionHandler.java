package com.raldevik.org.apache.xalan.extensions;

import com.raldevik.org.apache.xalan.templates.ElemTemplateElement;
import com.raldevik.org.apache.xalan.templates.Stylesheet;
import com.raldevik.org.apache.xalan.transformer.TransformerImpl;

import java.io.IOException;
import java.util.Vector;

import javax.xml.transform.TransformerException;

/**
 * <meta name="usage" content="advanced"/>
 * Handles the extension functions and elements of one namespace.
 */
public abstract class ExtensionHandler
{
  /** The namespace this handler serves. */
  protected String m_namespaceUri;

  /**
   * @param namespaceUri The namespace this handler serves.
   * @param scriptLang The language of its scripts; "" where there are none.
   */
  protected ExtensionHandler(String namespaceUri, String scriptLang)
  {
    m_namespaceUri = namespaceUri;
  }

  /**
   * @return True if the namespace has a function of that name.
   */
  public abstract boolean isFunctionAvailable(String function);

  /**
   * @return True if the namespace has an element of that name.
   */
  public abstract boolean isElementAvailable(String element);

  /**
   * Call a function of the namespace.
   *
   * @param funcName The name of the function.
   * @param args The evaluated arguments.
   * @param methodKey A key the handler may cache the method under.
   * @param exprContext The context of the call.
   * @return The result of the function.
   *
   * @throws TransformerException
   */
  public abstract Object callFunction(
    String funcName, Vector args, Object methodKey, ExpressionContext exprContext)
      throws TransformerException;

  /**
   * Process an extension element of the namespace.
   *
   * @throws TransformerException
   * @throws IOException
   */
  public abstract void processElement(
    String localPart, ElemTemplateElement element, TransformerImpl transformer,
    Stylesheet stylesheetTree, Object methodKey)
      throws TransformerException, IOException;
}

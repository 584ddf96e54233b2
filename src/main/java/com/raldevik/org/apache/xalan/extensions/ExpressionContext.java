package com.raldevik.org.apache.xalan.extensions;

/**
 * <meta name="usage" content="general"/>
 * The context of an XPath evaluation, as an extension function gets it.
 */
public interface ExpressionContext
{
}

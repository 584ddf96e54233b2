/*
 * Stand-in: the XSLT processor's type for the XSLT transformer. The XSLT processor is not
 * rebuilt; here the type is only a parameter of ExtensionHandler.processElement,
 * which Extensions refuses for every element.
 */
package com.raldevik.org.apache.xalan.transformer;

public class TransformerImpl
{
}

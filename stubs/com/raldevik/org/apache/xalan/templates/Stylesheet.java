/*
 * Stand-in: the XSLT processor's type for a stylesheet. The XSLT processor is not
 * rebuilt; here the type is only a parameter of ExtensionHandler.processElement,
 * which Extensions refuses for every element.
 */
package com.raldevik.org.apache.xalan.templates;

public class Stylesheet
{
}

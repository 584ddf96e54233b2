/*
 * Empty subclass that inherits everything from XPATHErrorResources unchanged.
 */
package com.raldevik.org.apache.xpath.res;

public class XPATHErrorResources_en extends XPATHErrorResources
{
}

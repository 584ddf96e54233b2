/*
 * Abstract base whose subclasses compare two XMLStrings or two doubles, each yielding a boolean.
 */
package com.raldevik.org.apache.xpath.objects;

import com.raldevik.org.apache.xml.utils.XMLString;

abstract class Comparator
{
    abstract boolean compareStrings(XMLString s1, XMLString s2);
    abstract boolean compareNumbers(double n1, double n2);
}

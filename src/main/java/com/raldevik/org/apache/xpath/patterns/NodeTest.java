package com.raldevik.org.apache.xpath.patterns;

/**
 * <meta name="usage" content="advanced"/>
 * A test that a location step puts to nodes. Only its type is used here: a NodeTestFilter
 * takes one.
 */
public class NodeTest
{
}

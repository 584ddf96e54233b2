/*
 * Interface whose single method hands an implementor a NodeTest.
 */
package com.raldevik.org.apache.xpath.patterns;

public interface NodeTestFilter 
{

  void setNodeTest(NodeTest test);
  
}

package com.raldevik.org.apache.xpath.functions;

/**
 * <meta name="usage" content="advanced"/>
 * Thrown when the number or arguments is wrong for a function.
 */
public class WrongNumberArgsException extends Exception
{
  /**
   * Create a WrongNumberArgsException object.
   *
   * @param argsExpected Message string to pass to super class
   */
  public WrongNumberArgsException(String argsExpected)
  {
    // The expected-arguments text becomes the exception message, read back with getMessage().
    super(argsExpected);
  }
}

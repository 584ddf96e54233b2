package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.Expression;

/**
 * <meta name="usage" content="advanced"/>
 * The base of the XPath functions. The compiler hands a function its arguments with setArg,
 * then checks their count with checkNumberArgs. This base takes no arguments; subclasses that
 * take some override both.
 */
public abstract class Function extends Expression
{
  /**
   * Set an argument of the function.
   *
   * @param arg The argument expression.
   * @param argNum The index of the argument, from 0.
   * @throws WrongNumberArgsException as this function takes no arguments.
   */
  public void setArg(Expression arg, int argNum)
          throws WrongNumberArgsException
  {
    throw new WrongNumberArgsException("0");
  }

  /**
   * Check the number of arguments the function was given.
   *
   * @param argNum The number of arguments.
   * @throws WrongNumberArgsException if the number is wrong; its message says the count
   * expected.
   */
  public void checkNumberArgs(int argNum) throws WrongNumberArgsException
  {
    if (argNum != 0)
      throw new WrongNumberArgsException("0");
  }
}

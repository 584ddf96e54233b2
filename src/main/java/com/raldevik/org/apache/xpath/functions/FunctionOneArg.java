package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.Expression;

import java.util.Vector;

/**
 * <meta name="usage" content="advanced"/>
 * The base of functions that take one argument.
 */
public abstract class FunctionOneArg extends Function
{
  /** The first argument. */
  protected Expression m_arg0;

  /**
   * Set the argument. An index past the last one is a count the function refuses, and
   * checkNumberArgs reports it.
   */
  public void setArg(Expression arg, int argNum)
          throws WrongNumberArgsException
  {
    if (0 == argNum)
      m_arg0 = arg;
    else
      checkNumberArgs(argNum + 1);
  }

  public void checkNumberArgs(int argNum) throws WrongNumberArgsException
  {
    if (argNum != 1)
      throw new WrongNumberArgsException("1");
  }

  public void fixupVariables(Vector vars, int globalsSize)
  {
    if (null != m_arg0)
      m_arg0.fixupVariables(vars, globalsSize);
  }

  public boolean canTraverseOutsideSubtree()
  {
    return (null != m_arg0) && m_arg0.canTraverseOutsideSubtree();
  }
}

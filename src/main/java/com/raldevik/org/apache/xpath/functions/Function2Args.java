/*
 * Adds a second argument, m_arg1, to the argument FunctionOneArg keeps. setArg stores index 1 here
 * and passes other indexes up, and variable fixing and the subtree check cover both arguments.
 */
package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.Expression;

import java.util.Vector;

/**
 * <meta name="usage" content="advanced"/>
 * The base of functions that take two arguments.
 */
public abstract class Function2Args extends FunctionOneArg
{
  /** The second argument. */
  protected Expression m_arg1;

  public void setArg(Expression arg, int argNum)
          throws WrongNumberArgsException
  {
    // Index 1 is stored here, and any other index goes to FunctionOneArg, which decides whether it
    // is accepted.
    if (1 == argNum)
      m_arg1 = arg;
    else
      super.setArg(arg, argNum);
  }

  public void checkNumberArgs(int argNum) throws WrongNumberArgsException
  {
    // Only a count of exactly two passes, so 1 or 3 throws with the message "2".
    if (argNum != 2)
      throw new WrongNumberArgsException("2");
  }

  public void fixupVariables(Vector vars, int globalsSize)
  {
    super.fixupVariables(vars, globalsSize);
    if (null != m_arg1)
      m_arg1.fixupVariables(vars, globalsSize);
  }

  public boolean canTraverseOutsideSubtree()
  {
    return super.canTraverseOutsideSubtree()
      || ((null != m_arg1) && m_arg1.canTraverseOutsideSubtree());
  }
}

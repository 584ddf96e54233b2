package com.raldevik.org.apache.xpath.functions;

import com.raldevik.org.apache.xpath.Expression;

import java.util.Vector;

/**
 * <meta name="usage" content="advanced"/>
 * The base of functions that take one or more arguments. The first two are m_arg0 and
 * m_arg1; m_arg1 is null when there is only one.
 */
public abstract class FunctionMultiArgs extends Function2Args
{
  /** The arguments after the second, in order; null when there are none. */
  protected Expression[] m_args;

  public void setArg(Expression arg, int argNum)
          throws WrongNumberArgsException
  {
    if (argNum < 2)
    {
      super.setArg(arg, argNum);
      return;
    }
    if (null == m_args || m_args.length < argNum - 1)
    {
      Expression[] args = new Expression[argNum - 1];
      if (null != m_args)
        System.arraycopy(m_args, 0, args, 0, m_args.length);
      m_args = args;
    }
    m_args[argNum - 2] = arg;
  }

  public void checkNumberArgs(int argNum) throws WrongNumberArgsException
  {
    if (argNum < 1)
      throw new WrongNumberArgsException("1+");
  }

  public void fixupVariables(Vector vars, int globalsSize)
  {
    super.fixupVariables(vars, globalsSize);
    for (int i = 0; null != m_args && i < m_args.length; i++)
    {
      if (null != m_args[i])
        m_args[i].fixupVariables(vars, globalsSize);
    }
  }

  public boolean canTraverseOutsideSubtree()
  {
    for (int i = 0; null != m_args && i < m_args.length; i++)
    {
      if (null != m_args[i] && m_args[i].canTraverseOutsideSubtree())
        return true;
    }
    return super.canTraverseOutsideSubtree();
  }
}

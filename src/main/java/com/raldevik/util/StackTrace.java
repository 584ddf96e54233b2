package com.raldevik.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Gives a throwable's stack trace as text.
 */
public final class StackTrace
{
    private StackTrace()
    {
    }

    /**
     * The stack trace as printStackTrace would print it.
     */
    public static String getStackTrace(Throwable t)
    {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}

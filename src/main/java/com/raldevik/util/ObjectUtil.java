package com.raldevik.util;

/**
 * Helpers for reporting on objects.
 */
public final class ObjectUtil
{
    private ObjectUtil()
    {
    }

    /**
     * The throwable's message followed by the messages of its causes.
     */
    public static String getMessageWithCause(Throwable t)
    {
        StringBuffer buffer = new StringBuffer(String.valueOf(t.getMessage()));
        for (Throwable cause = t.getCause(); cause != null; cause = cause.getCause())
        {
            buffer.append(" Caused by: ").append(cause.getMessage());
        }
        return buffer.toString();
    }
}

/*
 * Stand-in: a replacement for the product's relocated copy of Xerces' XMLChar.
 * Only the character table that ScannerReader reads and its two masks are kept;
 * the table is filled from the served Xerces' own name rules.
 */
package com.raldevik.xerces24.org.apache.xerces.util;

public class XMLChar
{
    /** The bit of CHARS that marks an XML name-start character. */
    public static final int MASK_NAME_START = org.apache.xerces.util.XMLChar.MASK_NAME_START;

    /** The bit of CHARS that marks an XML name character. */
    public static final int MASK_NAME = org.apache.xerces.util.XMLChar.MASK_NAME;

    /**
     * One byte per char, holding the MASK_ bits that apply to it.
     */
    public static final byte[] CHARS = new byte[0x10000];

    static
    {
        for (int c = 0; c < CHARS.length; c++)
        {
            if (org.apache.xerces.util.XMLChar.isNameStart(c))
                CHARS[c] |= MASK_NAME_START;
            if (org.apache.xerces.util.XMLChar.isName(c))
                CHARS[c] |= MASK_NAME;
        }
    }

    private XMLChar()
    {
    }
}

/*
 * Stand-in: a replacement for the product's relocated copy of Xerces' XMLChar.
 * Only the character table that ScannerReader reads is kept; it is filled from
 * the served Xerces' own name rules.
 */
package com.raldevik.xerces24.org.apache.xerces.util;

public class XMLChar
{
    /**
     * One byte per char: 0x04 marks an XML name-start character, 0x08 a name character.
     */
    public static final byte[] CHARS = new byte[0x10000];

    static
    {
        for (int c = 0; c < CHARS.length; c++)
        {
            if (org.apache.xerces.util.XMLChar.isNameStart(c))
                CHARS[c] |= 0x04;
            if (org.apache.xerces.util.XMLChar.isName(c))
                CHARS[c] |= 0x08;
        }
    }

    private XMLChar()
    {
    }
}

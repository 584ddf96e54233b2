package com.raldevik.util.xmlaccess.scanner;

import com.raldevik.util.ObjectUtil;
import com.raldevik.util.StackTrace;
import com.raldevik.xerces24.org.apache.xerces.util.XMLChar;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.w3c.dom.DOMException;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 *
 * This class is responsible for reading the input document. It reads a buffer at a
 * time and then returns character by character.  It can handle any number of buffers
 * and manages them in an array.
 * <p>This class is not to be used as a public API as it is intended as
 * an internal helper class for the scanner.
 */
public class ScannerReader
{
    // BUFFER_SIZE has to be a power of 2, so that BUFFER_SHIFT and
    // BUFFER_MASK are working correctly.
    private static final int BUFFER_SHIFT = 12;
    private static final int BUFFER_SIZE = (1 << BUFFER_SHIFT); // 4k
    private static final int BUFFER_MASK = BUFFER_SIZE - 1;
    private static final int BUFFER_ARRAY_SIZE = 100;
    private static final char BOM = (char)0xfeff;

    protected static final char TAB = '\u0009';
    protected static final char CR = '\r';
    protected static final char NL = '\n';
    protected static final char SP = '\u0020';

    
    // the underlying Reader.
    private Reader rdr;
    
    // an array of all the buffers that have been read.
    private char[][] bufferArray;
    
    // the current size of the array.
    private int bufferArraySize;
    
    // the current buffer.
    private char curBuf[];
    
    // the current index in bufferArray at which curBuf resides.
    private int curBufIndex = -1;
    
    // the current offset inside the current buffer. 
    // This always points to the *next* character to be read.
    private int curOffset = 0;
    
    // the length of the curBuf that has actually been read.
    private int curBufLen = 0;
    
    // the character just read.
    private char curChar;
    
    // the current position in the Reader.
    private int curPosition = -1;
    
    // the current line number
    private int m_lineNo = 1;

    // a flag indicating whether the last parsed section of the input buffer 
    // contained an entity.
    private boolean m_entitySeen;
    
    // a flag indicating whether the last parsed section of the input buffer
    // contained an EOL character
    private boolean m_needsEOLNormalization;
    
    // a flag indicating whether the last parsed section of the input buffer 
    // contained a whitespace character
    private boolean m_hasWhiteSpace;
	
    // True when end of file has been reached
    private boolean m_eofSeen = false;

    /**
     *   default constructor
     */
    ScannerReader(Reader rdr) throws IOException
    {
        this.rdr = rdr;
        init(false);
    }

    /**
     * Constructor that allows a single small buffer to be used.
     * @param forEncodingCheck if set, only 1 buffer of size 64
     * gets allocated and that buffer is filled up instead of
     * allocating further buffers.
     */
    ScannerReader(Reader rdr, boolean forEncodingCheck) throws IOException
    {
        this.rdr = rdr;
        init(forEncodingCheck);
    }
    
    /**
     * Initializes the ScannerReader
     */
    private void init(boolean forEncodingCheck) throws IOException
    {
        if (forEncodingCheck)
        {
            // we only allocate space for one buffer and make the
            // buffer quite small.
            bufferArray = new char [1][];
            bufferArraySize = 1;
            curBufIndex = 0;
            curBuf = new char[64];
            bufferArray[curBufIndex] = curBuf;
            curBufLen = rdr.read(curBuf);
            if (curBufLen == -1)
                m_eofSeen = true;
            curOffset = 0;
        }
        
        // otherwise we allocate the buffer array
        // and read the first buffer.
        else
        {
            bufferArray = new char [BUFFER_ARRAY_SIZE][];
            bufferArraySize = BUFFER_ARRAY_SIZE;
            readBuf();
        }
        if (curBuf[0] == BOM)
        {
            // ignore BOM
            curOffset ++;
            curPosition ++;
        }
        
    }
    
    /**
    * Closes the reader.
    */
    public void close()
    {
        if (rdr != null)
        {
            try
            {
                rdr.close();
            }
            catch (IOException ex)
            {
                // nothing to be done here.
            }
        }
    }

    /**
     * Tries to read more chars from the Reader. Returns true if it succeeded.
     */
    private boolean readBuf() throws IOException
    {
        // we've alread read all the chars from the Reader
        if (m_eofSeen)
            return false;

        // if the current buffer isn't full yet then
        // there's no need to allocate a new one
        if ( (curBuf != null) && (curBufLen < curBuf.length))
        {
            // read the rest of the buffer
            int maxToRead = curBuf.length - curBufLen;
            int len = rdr.read(curBuf, curBufLen, maxToRead);
            if (len == -1)
            {
                // end of the stream
                m_eofSeen = true;
                close();
                rdr = null;
                return false;
            }
            curBufLen += len;
            return true;
        }

        // the current buffer is full, so we have to
        // (1) grow the buffer array when it is full,
        // (2) allocate a new buffer and add it to the buffer array,
        // (3) read another buffer worth of chars.
        curBufIndex++;
        if (curBufIndex >= bufferArraySize)
        {
            int newSize = bufferArraySize * 2;
            char[][] newBufArr = new char [newSize][];
            System.arraycopy(bufferArray, 0, newBufArr, 0, bufferArraySize);
            bufferArray = newBufArr;
            bufferArraySize = newSize;
        }
        curBuf = new char[BUFFER_SIZE];
        bufferArray[curBufIndex] = curBuf;
        curBufLen = rdr.read(curBuf);
        if (curBufLen == -1)
        {
            m_eofSeen = true;
            close();
            rdr = null;
            return false;
        }
        curOffset = 0;
        return true;
    }
    
    /**
     * Read the next character from the stream.  If no more characters remain,
     * it throws an exception.
     * @param  eofErrStr The errString to be used in the exception if no more
     *                   characters remain. If this is null, then no exception
     *                   will be thrown when no more characters remain, and '\0'
     *                   is returned as a sentine.
     * @exception IOException is thrown if no more characters remain
     * @return the character read.
     */
    char readChar(String eofErrStr) throws IOException
    {
        if (curOffset >= curBufLen)
        {
            if (!readBuf())
            {
                if (eofErrStr != null)
                {
                    throw new IOException("Unexpected end of input"
                                          + " while reading a "
                                          + eofErrStr
                                          + ".");
                }
                return '\0';
            }
        }
        curPosition++;
        
        // get the next char out of the Reader and increment
        // the offset after it to point to the next char.
        curChar = curBuf[curOffset++];
        if (curChar == '\n') 
        {   
            m_lineNo++;
        }
        return curChar;
    }
    
    /**
     * Sets the current position back one character. I.e., it makes 
     * getCurPosition and curChar to point to the last character read,
     * rather than the next character to be read.
     */
    void unReadChar()
    {
        curOffset--;
        curPosition--; 
        if (curOffset < 0)
            throw new RuntimeException("ungetChar called twice"
                                       + " in succession");
        // set the new curChar
        curChar = curBuf[curOffset];
    }
    
    /** Read characters upto and including the specified character.
     * It records whether skipped chars contained whitespace, EOL or
     * entities, and optionally checks the entity references.
      * @param readToChar Specified character.
      * @param eofErrStr Error string; if null, '\0' is returned at end of input.
      * @param checkEntity whether entity references should be checked.
      * @throws IOException
      */
    char readTo(
        char readToChar, String eofErrStr, boolean checkEntity)
        throws IOException, SAXException
    {
        // if the current buffer has been completely used up
        if (curOffset >= curBufLen)
        {
            // if there's more to be read
            if (!readBuf())
            {
                if (eofErrStr != null)
                {
                    throw new IOException("Unexpected end of input"
                                          + " looking for '"
                                          + readToChar
                                          + "' within a "
                                          + eofErrStr
                                          + ".");
                }
                return '\0';
            }
        }
        curPosition++;
        char ch;
        int entityStart = -1;
        while ((ch = curBuf[curOffset++]) != readToChar)
        {
            if (ch == NL)
            {
                m_lineNo++;
                m_hasWhiteSpace = true;
            }
            else if (ch == CR)
            {
                m_needsEOLNormalization = true;
                m_hasWhiteSpace = true;
            }
            else if (ch == TAB)
            {
                m_hasWhiteSpace = true;
            }
            else if (ch == ';' && checkEntity && entityStart != -1)
            {
                int entityEnd = curPosition;
                int nameLen = entityEnd - entityStart - 1;
                if (nameLen <= 0)
                {
                    throw syntaxError("No name given for entity within an attribute value.");                 
                }
                if (charAt(entityStart + 1) == '#')
                {
                    getCharRef(entityStart + 2, entityEnd - 1);
                }
                else if (!checkName(entityStart + 1, entityEnd - 1))
                {
                    String name = getString(entityStart + 1, entityEnd - 1);
                    throw syntaxError(
                        "Illegal name '" + name + "' given in entity reference"                     
                             + " within an attribute value.");                 
                }
                entityStart = -1;    
            }
            else if (ch == '&')
            {
                if (entityStart != -1 && checkEntity)
                {
                    throw syntaxError("No ; found for entity reference.");                                     
                }
                entityStart = curPosition;                
                m_entitySeen = true;                
            }
            curPosition++;
            if (curOffset >= curBufLen)
            {
                if (!readBuf())
                {
                    if (eofErrStr != null)
                    {
                        throw new IOException("Unexpected end of input"
                                              + " looking for '"
                                              + readToChar
                                              + "' within a "
                                              + eofErrStr
                                              + ".");
                    }
                    return '\0';
                }
            }   
        }
        if (checkEntity && entityStart != -1)
        {
            String str = getString(entityStart, curPosition);
            throw syntaxError("No ; found for entity reference starting with " + str+ "'.");                                     
        }

        curChar = readToChar;
        return readToChar;
    }

    /**
     * Read characters upto and including either of the two specified characters.
     * It records whether skipped chars contained whitespace, EOL or entities.
     * @param ch1 Specified character.
     * @param ch2 Specified character.
     * @param includeCur whether the current character is taken into account
     *                   for the flags.
     * @param eofErrStr Error string; if null, '\0' is returned at end of input.
     * @throws IOException
     */
    char readTo(
        char ch1, char ch2, boolean includeCur, String eofErrStr)
        throws IOException
    {
        // if the current buffer has been completely used up
        if (curOffset >= curBufLen)
        {
            // if there's more to be read
            if (!readBuf())
            {
                if (eofErrStr != null)
                {
                    throw new IOException("Unexpected end of input"
                                          + " looking for '" + ch1
                                          + "' or '" + ch2
                                          + "' within a "
                                          + eofErrStr
                                          + ".");
                }
                return '\0';
            }
        }
        if (includeCur)
        {
            m_needsEOLNormalization = (curChar == CR);
            m_hasWhiteSpace = (curChar == NL || curChar == CR || curChar == TAB);      
            m_entitySeen = (curChar == '&');
        }
        char ch;
        curPosition ++;
        while (((ch = curBuf[curOffset++]) != ch1) && (ch != ch2))
        {
            if (ch == NL)
            {
                m_lineNo++;
                m_hasWhiteSpace = true;
            }
            else if (ch == CR)
            {
                m_needsEOLNormalization = true;
                m_hasWhiteSpace = true;
            }
            else if (ch == '&')
            {
                m_entitySeen = true;
            }
            else if (ch == TAB)
            {
                m_hasWhiteSpace = true;
            }
            curPosition++;
            if (curOffset >= curBufLen)
            {
                if (!readBuf())
                {
                    if (eofErrStr != null)
                    {
                        throw new IOException("Unexpected end of input"
                                              + " looking for '" + ch1
                                              + "' or '" + ch2
                                              + "' within a "
                                              + eofErrStr
                                              + ".");
                    }
                    return '\0';
                }
            }   
        }
        curChar = ch;        
        return ch;
    }    
    /** Read until (but does not read) whitespace, '>' or '/'
    * @throws IOException
    */
    char skipToEndTagWS() throws IOException
    {
        while( curChar != SP
            && curChar != TAB
            && curChar != CR
            && curChar != NL
            && curChar != '>'
            && curChar != '/')
        {
            curPosition++;
            if (curOffset >= curBufLen)
            {
                if (!readBuf())
                {
                    throw new IOException("Unexpected end of input"
                                          + " looking for '>'.");
                }
            } 
            curChar = curBuf[curOffset++];                           
            if (curChar == NL)
                m_lineNo++;
        }               
        return curChar;
    }

    /** Read until(not reading ) whitespace, '>', '/' or a colon.
     * @throws IOException
     */
    char skipToEndTagColonWS() throws IOException
    {
        while(curChar != SP
              && curChar != TAB
              && curChar != CR
              && curChar != NL
              && curChar != '>'
              && curChar != '/')
        {                                                            
            if(curChar == ':')
            {    
                return curChar;
            }         
            curPosition++;
            if (curOffset >= curBufLen)
            {
                if (!readBuf())
                {
                    throw new IOException("Unexpected end of input"
                                          + " looking for '>'.");
                }
            }
            curChar = curBuf[curOffset++];                 
            if (curChar == NL)
                m_lineNo++;
        } 
        return curChar;
    } 
    /** Reads up to and returns the next non-whitespace character.
    * @param eofErrStr Error string used at end of input
    * @exception IOException if the end of input is reached
    */
    char readToNonWhiteSpace(String eofErrStr)
        throws IOException
   {

       if (curOffset >= curBufLen)
       {
           if (!readBuf())
           {
               throw new IOException("Unexpected end of input"
                                     + " while reading "
                                     + eofErrStr
                                     + ".");
           }
       }

       char ch = curBuf[curOffset++];                  
       curPosition++;
       while (ch == SP || ch == TAB || ch == CR || ch == NL )
       {
           if (ch == NL)
               m_lineNo++;
           if (curOffset >= curBufLen)
           {
               if (!readBuf())
               {
                   throw new IOException("Unexpected end of input"
                                         + " while reading "
                                         + eofErrStr
                                         + ".");
               }
           }
           ch = curBuf[curOffset++];
           curPosition++;
       }
       curChar = ch;
       return curChar;
    }

    /** Returns whether the specified character is a whitespace
     * character (SP, TAB, CR or NL).
      */
    boolean isWhiteSpace( char ch )
    {
        return ( ch == SP ) || ( ch == TAB ) || ( ch == CR ) || ( ch == NL );
    }

    /**
     * Skips until whitespace or throws at end of input.
     * @throws IOException
      */
    void skipToWhiteSpace() throws IOException
    {
        if (curOffset >= curBufLen)
        {
            if (!readBuf())
            {
                throw new IOException("Unexpected end of input.");
            }
        }

        char ch = curBuf[curOffset];                   
        while (ch != SP && ch != TAB && ch != CR && ch != NL)
        {
            curPosition++;
            curOffset++;
            if (curOffset >= curBufLen)
            {
                if (!readBuf())
                {
                    throw new IOException("Unexpected end of input.");
                }
            }  
            ch = curBuf[curOffset];
        }
    }

    /**
     * Skips until whitespace or the specified character or throws at end of input.
     * @throws IOException
      */
    void skipToCharOrWS( char theChar, String eofErrStr) throws IOException
    {

        if (curOffset >= curBufLen)
        {
            if (!readBuf())
            {
                throw new IOException("Unexpected end of input"
                                      + " looking for a '"
                                      + theChar                                     
                                      + "' while reading "
                                      + eofErrStr
                                      + ".");
            }
        }
        char ch = curBuf[curOffset];
        while ((ch != theChar)
               && (ch != SP)
               && (ch != TAB)
               && (ch != CR)
               && (ch != NL))
        {
            curPosition++;   
            curOffset++;
            if (curOffset >= curBufLen)
            {
                if (!readBuf())
                {
                    throw new IOException("Unexpected end of input"
                                          + " looking for a '"
                                          + theChar                                      
                                          + "' while reading "
                                          + eofErrStr
                                          + ".");
                }
            }  
            ch = curBuf[curOffset];           
        }
    }

    /**
     * Reads the next character. Checks that it is a '=' possible
     * with whitespace on both sides.
     * @return whether a '=' was found
     * @throws IOException
      */
    boolean getEq( String eofErrStr) throws IOException
    {

        char ch = readChar(eofErrStr);
        if( isWhiteSpace( ch ))
        {
            ch = readToNonWhiteSpace(eofErrStr);
        }

        if( ch != '=' )
        {
            return false;
        }
        skipWhiteSpace(eofErrStr);

        return true;
    }

    /**
     * Skips whitespace up to (but not including) the next non-white space
     * character. White space is one of SP, TAB, CR or NL
     * @throws IOException
     */
    void skipWhiteSpace(String eofErrStr) throws IOException
    {
        
        if (curOffset >= curBufLen)
        {
            if (!readBuf())
            {
                throw new IOException("Unexpected end of input"
                                      + " while reading "
                                      + eofErrStr
                                      + ".");
            }
        }
        char ch = curBuf[curOffset];
        while (ch == SP || ch == TAB || ch == CR || ch == NL)
        {
            if (ch == NL)
                m_lineNo++;
            curOffset++;
            curPosition++;
            if (curOffset >= curBufLen)
            {
                if (!readBuf())
                {
                    throw new IOException("Unexpected end of input"
                                          + " while reading "
                                          + eofErrStr
                                          + ".");
                }
            }
            ch = curBuf[curOffset];
        }
    }    
    
    /**
     * get the current position in the string.
     */
    int getPosition()
    {
        return curPosition;
    }

    /**
     * get the character at the specified position
     */
    char charAt(int position)
    {
        int bufIndex = position >> BUFFER_SHIFT;
        int charIndex = position & BUFFER_MASK;
        return bufferArray[bufIndex][charIndex];
    }

    /**
     * Sets the character at the specified position.
     */
    private void setCharAt(int offset, char ch)
    {
        int bufIndex = (offset) >> BUFFER_SHIFT;
        int charIndex = (offset) & BUFFER_MASK;
        bufferArray[bufIndex][charIndex] = ch;
    }
    /**
     * Clears the entitySeen flag. This flag gets set when an entity is seen
     * while scanning a section of the input buffer
     */     
    protected void clearEntitySeen()
    {
        m_entitySeen = false;
    }
    
    /**
     * Returns the "entitySeen" flag. This flag gets set when an entity is seen
     * when scanning a section of the input buffer
     */    
    protected boolean getEntitySeen()
    {
        return m_entitySeen;
    }
    
    /**
     * Clears the "needsEOLNormalization" flag. This flag gets set when an EOL 
     * character is seen when scanning a section of the input buffer
     */     
   protected void clearNeedsEOLNormalization()
   {
	   m_needsEOLNormalization = false;
   }

   /**
     * Returns the "needsEOLNormalization" flag. This flag gets set when an EOL 
     * character is seen when scanning a section of the input buffer
     */    
    protected boolean getNeedsEOLNormalization()
    {
        return m_needsEOLNormalization;
    }

    
    /**
     * Clears the "hasWhiteSpace" flag. This flag gets set when a 
     * whitespace charactertter is seen when scanning a section 
     * of the input buffer
     */     
   protected void clearHasWhiteSpace()
   {
	   m_hasWhiteSpace = false;
   }

   /**
     * Returns the "hasWhiteSpace" flag. This flag gets set when a 
     * whitespace character is seen when scanning a section of
     * the input buffer
     */    
    protected boolean getHasWhiteSpace()
    {
        return m_hasWhiteSpace;
    }    


    /**
     * Get a string from the specifed range in the input buffers.
     */
    public String getString(int startPos, int endPos)
    {
        if (startPos > endPos)
        {
            return "";
        }
        int startBIndex = (startPos) >> BUFFER_SHIFT;
        int startCIndex = (startPos) & BUFFER_MASK;
        int endBIndex = (endPos) >> BUFFER_SHIFT;
        int endCIndex = (endPos) & BUFFER_MASK;
        int len = endPos - startPos + 1;
        char[] charBuf = bufferArray[startBIndex];
        if (startBIndex == endBIndex)
        {
            return new String(charBuf, startCIndex, len);
        }
        // the range spans several buffers, so collect
        // the parts of each buffer.
        StringBuffer strBuf = new StringBuffer(len);
        while (startBIndex != endBIndex)
        {
            strBuf.append(charBuf, startCIndex, BUFFER_SIZE - startCIndex);
            startCIndex = 0;
            charBuf = bufferArray[++startBIndex];
        }
        strBuf.append(charBuf, startCIndex, endCIndex - startCIndex + 1);
        return strBuf.toString();
    }
    
    /**
     * Returns true if the string contained in the specified
     * input buffers starts with the specified prefix string.
     * Returns false otherwise
     */
    public boolean startsWith(int startPos, int endPos, String prefix)
    {
        if (startPos > endPos)
        {
            return prefix.length() == 0;
        }
        int startBIndex = (startPos) >> BUFFER_SHIFT;
        int startCIndex = (startPos) & BUFFER_MASK;
        int endBIndex = (endPos) >> BUFFER_SHIFT;
        int endCIndex = (endPos) & BUFFER_MASK;
        char[] charBuf = bufferArray[startBIndex];
        int prefixIndex = 0;
        int prefixLen = prefix.length();
        int i = startCIndex;
        int end = (startBIndex == endBIndex) ? endCIndex + 1 : BUFFER_SIZE;

        while (prefixIndex < prefixLen)
        {
            if (i >= end)
            {
                // we're gonna go over the end of a buffer,
                // so let's check if we've even gone over the
                // end of the string.
                if (++startBIndex > endBIndex)
                {
                    break;
                }
                // nope, not over the end of the string.
                // so go ahead and move on
                charBuf = bufferArray[startBIndex];
                i = 0;
                end = (startBIndex == endBIndex) 
                      ? endCIndex + 1 
                      : BUFFER_SIZE;
            }
            if (charBuf[i] != prefix.charAt(prefixIndex++))
            {
                return false;
            }
            i++;
        }
        if (prefixIndex < prefixLen)
        {
            return false;
        }
        return true;
    }
    
    /**
     * Returns true if the string contained in the specified
     * input buffers equals the specified string.
     * Returns false otherwise
     */
    public boolean equals(final int startPos, final int endPos, String str)
    {
        int strLen = str.length();
        if (strLen != endPos - startPos + 1)
        {
            return false;
        }
        int startBIndex = (startPos) >> BUFFER_SHIFT;
        int startCIndex = (startPos) & BUFFER_MASK;
        int endBIndex = (endPos) >> BUFFER_SHIFT;
        int endCIndex = (endPos) & BUFFER_MASK;
        char[] charBuf = bufferArray[startBIndex];
        int strIndex = 0;
        int i = startCIndex;
        int end = (startBIndex == endBIndex) ? endCIndex + 1 : BUFFER_SIZE;
        
        while (strIndex < strLen)
        {
            if (i >= end)
            {
                // we're gonna go over the end of a buffer,
                // so let's check if we've even gone over the
                // end of the string.
                if (++startBIndex > endBIndex)
                {
                    break;
                }
                // nope, not over the end of the string.
                // so go ahead and move on
                charBuf = bufferArray[startBIndex];
                i = 0;
                end = (startBIndex == endBIndex) 
                      ? endCIndex + 1 
                      : BUFFER_SIZE;
            }
            if (charBuf[i] != str.charAt(strIndex++))
            {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Compare the two strings chars specified by the ranges in the input buffer
     */
    public boolean equals(int start1, int end1, int start2, int end2)
    {
        int len1 = end1 - start1 + 1;
        int len2 = end2 - start2 + 1;
        if (len1 < 0 || len2 < 0)
        {
            return false;
        }
        if (len1 != len2)
        {
            return false;
        }
        if (len1 == 0)
        {
            return true;
        }
        
        int startBI1 = (start1) >> BUFFER_SHIFT;
        int startCI1 = (start1) & BUFFER_MASK;
        int endBI1 = (end1) >> BUFFER_SHIFT;
        int endCI1 = (end1) & BUFFER_MASK;
        char[] charBuf1 = bufferArray[startBI1];
        int i1 = startCI1;
        end1 = (startBI1 == endBI1) ? endCI1 + 1 : BUFFER_SIZE;
                
        int startBI2 = (start2) >> BUFFER_SHIFT;
        int startCI2 = (start2) & BUFFER_MASK;
        int endBI2 = (end2) >> BUFFER_SHIFT;
        int endCI2 = (end2) & BUFFER_MASK;
        char[] charBuf2 = bufferArray[startBI2];
        int i2 = startCI2;
        end2 = (startBI2 == endBI2) ? endCI2 + 1 : BUFFER_SIZE;
        
        for ( ; len1 > 0 ; len1--)
        {
            if (i1 >= end1)
            {
                if (++startBI1 > endBI1)
                {
                    break;
                }
                charBuf1 = bufferArray[startBI1];
                i1 = 0;
                end1 = (startBI1 == endBI1) ? endCI1 + 1 : BUFFER_SIZE;
            }
            if (i2 >= end2)
            {
                if (++startBI2 > endBI2)
                {
                    break;
                }
                charBuf2 = bufferArray[startBI2];
                i2 = 0;
                end2 = (startBI2 == endBI2) ? endCI2 + 1 : BUFFER_SIZE;
            }
            if (charBuf1[i1] != charBuf2[i2])
            {
                return false;
            }
            i1++;
            i2++;
        }
        return true;
    }
    
    /**
     * getNormalizedAttributeValue gets the actual value of an attribute from the
     * specified ranges of the input buffer. Character references and predefined
     * entities are replaced by their values, and whitespace is normalized.
     */     
    public String getNormalizedAttributeValue(int startPos, int endPos, String attrName)
    {
        if (startPos > endPos)
        {
            return "";
        }

        int startBIndex = (startPos) >> BUFFER_SHIFT;
        int startCIndex = (startPos) & BUFFER_MASK;
        int endBIndex = (endPos) >> BUFFER_SHIFT;
        int endCIndex = (endPos) & BUFFER_MASK;
        StringBuffer strBuf = new StringBuffer(endPos - startPos + 1);
        char[] charBuf = bufferArray[startBIndex];
        int cur = startCIndex;
        int curEnd = (startBIndex == endBIndex) 
                     ? endCIndex 
                     : BUFFER_MASK;
        boolean crSeen = false;
        
        StringBuffer entityName = null;
        char ch;
        try
        {
            while (true)
            {
                ch = charBuf[cur];
                if (entityName != null) // We're in the middle of an entity
                {
                    if (ch == ';') // check if it's the end of an entity
                    {
                        int len = entityName.length();
                        if (len <= 0)
                        {
                            throw syntaxError(
                                "No name given for entity reference inside attribute"
                                + " with name '"
                                + attrName
                                + "'.");
                        }
                        // check if it's a character reference
                        if (entityName.charAt(0) == '#')
                        {
                            if (len == 1)
                            {
                                throw syntaxError(
                                    "No number given for entity reference inside attribute"
                                    + " with name '"
                                    + attrName
                                    + "'.");                                
                            }
                            int radix = 10;
                            int offset = 1;
                            
                            if (entityName.charAt(offset) == 'x')
                            {
                                radix = 16;
                                offset++;
                            }
                            strBuf.append(
                                getCharRef(entityName.substring(offset), radix));
                        }
                        else
                        {
                            // is it a predefined entity
                            String name = entityName.toString();
                            
                            if (!checkName(name))
                            {
                                throw syntaxError(
                                    "Illegal entity reference name '"
                                    + entityName
                                    + "' given for entity reference"
                                    + " inside attribute with name '"
                                    + attrName
                                    + "'.");
                            }
                            EntityValue ev = getPredefinedEntity(name);
                            if (ev == null)
                            {
                                // other entities are not resolved,
                                // so the reference is kept as it is.
                                strBuf.append('&');
                                strBuf.append(name);
                                strBuf.append(';');
                            }
                            else
                            {
                                strBuf.append(ev.getValue());
                            }
                        }
                        // reset entityName so that we know that we're
                        // not currently in an entity.
                        entityName = null;
                    }
                    else
                    {
                        // accumulating entity name, more may be coming.
                        entityName.append(ch);
                    }
                }
                else // not currently inside an entity, so let's look at char.
                {
                    if (ch == '&')
                    {
                        if (crSeen)
                        {
                            strBuf.append(' ');
                            crSeen = false;
                        }
                        // entering an entity
                        entityName = new StringBuffer(8); // entityName is a temp buf 
                    }
                    else if (ch == CR) // take care of EOL normalization
                    {
                        if (crSeen)
                        {
                            strBuf.append(' ');
                        }
                        crSeen = true;
                    }
                    else if (ch == NL)
                    {
                        strBuf.append(' ');
                        crSeen = false;
                    }
                    else
                    {
                        if (crSeen)
                        {
                            strBuf.append(' ');
                        }
                        if (ch == TAB)
                        {
                            ch = SP;
                        }
                        strBuf.append(ch);
                        crSeen = false;
                    }
                }
                
                // go to the next char in the buffer
                if (++cur > curEnd)
                {
                    if (startBIndex == endBIndex)
                    {
                        if (entityName != null)
                        {
                            throw syntaxError(
                                "No ; found for entity reference"
                                + " inside attribute with name '"
                                + attrName
                                + "'.");
                        }
                        if (crSeen)
                        {
                            strBuf.append(' ');
                        }
                        break;
                    }
                    cur = 0;
                    charBuf = bufferArray[++startBIndex];
                    curEnd = (startBIndex == endBIndex) 
                             ? endCIndex 
                             : BUFFER_MASK;
                } 
            }
        }
        catch (SAXException e)
        {
            throw new IncrementalDOMException(DOMException.SYNTAX_ERR,
                                              "Syntax error.",
                                              e);
        }
        return strBuf.toString();
    }

    
    /**
     * Does EOL normalization for the specified string.
     */
    public String getEOLNormalizedString(int startOffset, int endOffset)
    {
        if (startOffset > endOffset)
        {
            return "";
        }

        int startBIndex = (startOffset) >> BUFFER_SHIFT;
        int startCIndex = (startOffset) & BUFFER_MASK;
        int endBIndex = (endOffset) >> BUFFER_SHIFT;
        int endCIndex = (endOffset) & BUFFER_MASK;
        StringBuffer strBuf = new StringBuffer(endOffset - startOffset + 1);
        char[] charBuf = bufferArray[startBIndex];
        int cur = startCIndex;
        int curEnd = (startBIndex == endBIndex) 
                     ? endCIndex 
                     : BUFFER_MASK;
        boolean crSeen = false;
        char ch;
        while (true)
        {
            ch = charBuf[cur];
            
            if (ch == CR) // take care of EOL normalization
            {
                if (crSeen)
                    strBuf.append(NL);
                crSeen = true;
            }
            else if (ch == NL)
            {
                crSeen = false;
                strBuf.append(NL);
            }
            else
            {
                if (crSeen)
                {
                    strBuf.append(NL);
                }
                strBuf.append(ch);
                crSeen = false;
            }
            
            // go to the next char in the buffer
            if (++cur > curEnd)
            {
                if (startBIndex == endBIndex)
                {
                    if (crSeen)
                    {
                        strBuf.append(NL);
                    }
                    break;
                }
                cur = 0;
                charBuf = bufferArray[++startBIndex];
                curEnd = (startBIndex == endBIndex) 
                         ? endCIndex 
                         : BUFFER_MASK;
            }                    
        }
        return strBuf.toString();
    }
    
    // Util methods
    
    // A class to keep predefined entities in.
    // Really only a String and a String.
    protected static class EntityValue implements Comparable {
        String m_name;
        String m_value;
        
        protected EntityValue(String name, String value)
        {
            m_name = name;
            m_value = value;
        }
        
        public String getName()
        {
            return m_name;
        }
        
        public String getValue()
        {
            return m_value;
        }
        
        // necessary for sorting for binary search
        public int compareTo(Object o)
        {
            if (o instanceof String)
                return m_name.compareTo((String)o);
            
            EntityValue e = (EntityValue)o;
            return m_name.compareTo(e.m_name);
        }            
    }
        
    static EntityValue [] predefinedEntities = {
        new EntityValue("amp", "&"),  
        new EntityValue("apos", "'"),
        new EntityValue("gt", ">"),  
        new EntityValue("lt", "<"),
        new EntityValue("quot", "\"")
    };
    
    /**
     * Returns the value of a predefined entity.
     * Takes a name of an entity as a parameter and returns the 
     * value of the entity. If an entity with the name doesn't exist.
     * null is returned.
     */
    protected EntityValue getPredefinedEntity(String name)
    {
        int index = Arrays.binarySearch(predefinedEntities, name);
        if (index < 0)
        {
            return null;
        }
        return predefinedEntities[index];
    }

    /**
     * @param startPos  The index of the first character of the character ref
     * @param endPos    The index of the last character of the character ref
     * @return The character value of the character ref
     */
    protected char getCharRef(int startPos, int endPos)
        throws SAXException
    {
        if (startPos > endPos)
        {
            throw new SAXException("Illegal empty character ref &#;.");
        }
        int radix = 10; // assume base 10 representation
        if (charAt(startPos) == 'x')
        {
            radix = 16;
            startPos ++;
        }
        return getCharRef(getString(startPos, endPos), radix);
    }
    
    /**
     *@param str       The string representation of the number
     *param  radix   The base of the string representation
     */
    protected char getCharRef(String str, int radix)
        throws SAXException
    {
        int value = 0;
        try
        {
            value = Integer.parseInt(str, radix);
        }
        catch (NumberFormatException n)
        {
            throw new SAXException(
                "Illegal character reference '#"
                + (radix != 16 ? "" : "x")
                + str + ";'. The number if ill-formed.");
        }    
        // a leading '-' is accepted by Integer.parseInt,
        // but is not legal in a character reference.
        if (str.charAt(0) == '-')
        {
            throw new SAXException(
                "Illegal character reference '#"
                + str + ";'. The number if ill-formed.");
        }             
        
        if (value < 0 || value > 65535)
        {
            throw new SAXException(
                "Illegal character reference '#"
                + str 
                + ";'. The value "
                + value
                + " is outside the legal range of "
                + " 0x0000 to 0xFFFF.");
        }
        return (char)value;
    }        
    
    protected int getLineNumber()
    {
        return m_lineNo;     
    }
    
    /**
     * Returns true if the substring in the specified range 
     * is a legal XML name. 
     */
    protected boolean checkName(int start, int end)
    {
        int len = end - start + 1;
        
        if (len <= 0)
        {
            return false;
        }
        int startBI = (start) >> BUFFER_SHIFT;
        int startCI = (start) & BUFFER_MASK;
        int endBI = (end) >> BUFFER_SHIFT;
        int endCI = (end) & BUFFER_MASK;
        // mask for name start characters
        int mask = XMLChar.MASK_NAME_START;
        char[] charBuf = bufferArray[startBI];
        int i = startCI;
        end = (startBI == endBI) ? endCI + 1 : BUFFER_SIZE;
        while (len > 0)
        {
            if (i >= end)
            {
                // we're gonna go over the end of a buffer,
                // so let's check if we've even gone over the
                // end of the string.
                if (++startBI > endBI)
                {
                    break;
                }
                // nope, not over the end of the string.
                // so go ahead and move on
                charBuf = bufferArray[startBI];
                i = 0;
                end = (startBI == endBI) ? endCI + 1 : BUFFER_SIZE;
            }
            char ch = charBuf[i];
            if( (XMLChar.CHARS[ch] &
                mask) == 0)
            {
                return false;
            }
            // mask for name characters
            mask = XMLChar.MASK_NAME;
            len--;
            i++;
        }        
        return true;
    }

    /**
     * Returns true if the specified string is a legal XML name. 
     */
    protected boolean checkName(String str)
    {
        int len = str.length();
        
        if (len == 0)
        {
            return false;
        }
        // mask for name start characters
        int mask = XMLChar.MASK_NAME_START;
        for (int i = 0; i < len; i++)
        {
            char ch = str.charAt(i);
            if( (XMLChar.CHARS[ch] &
                mask) == 0)
            {
                return false;
            }
            // mask for name characters
            mask = XMLChar.MASK_NAME;
        }
        
        return true;
    }
    
    /**
     * Returns true if the a substring in the specified range 
     * is composed totally of whitespace chars. 
     */
    protected boolean isAllWS(int start, int end)
    {
        // once the end of input has been reached, the char
        // at the current position is not valid so we skip it.
        if (m_eofSeen && end == curPosition)
        {
            end--;
        }
        
        int len = end - start + 1;
        if (len <= 0)
        {
            return true;
        }
        int startBI = (start) >> BUFFER_SHIFT;
        int startCI = (start) & BUFFER_MASK;
        int endBI = (end) >> BUFFER_SHIFT;
        int endCI = (end) & BUFFER_MASK;
        char[] charBuf = bufferArray[startBI];
        int i = startCI;
        end = (startBI == endBI) ? endCI + 1 : BUFFER_SIZE;

        while (len > 0)
        {
            if (i >= end)
            {
                // we're gonna go over the end of a buffer,
                // so let's check if we've even gone over the
                // end of the string.
                if (++startBI > endBI)
                {
                    break;
                }
                // nope, not over the end of the string.
                // so go ahead and move on
                charBuf = bufferArray[startBI];
                i = 0;
                end = (startBI == endBI) ? endCI + 1 : BUFFER_SIZE;
            }
            char ch = charBuf[i];
            if (ch != SP  && ch != TAB && ch != CR && ch != NL)
            {
                return false;
            }
            len--;
            i++;
        }        
        return true;
    }

    SAXException syntaxError(String msg)
    {
        return new SAXParseException(msg, new ScannerLocator(getLineNumber()));
    }

    // create a private locator to throw exceptions.
    private static class ScannerLocator implements Locator
    {
        int m_line;

        ScannerLocator(int line)
        {
            m_line = line;
        }

        public int getColumnNumber()
        {
            return -1;
        }

        public int getLineNumber()
        {
            return m_line;
        }

        public String getPublicId()
        {
            return null;
        }

        public String getSystemId()
        {
            return null;
        }
    }
    
    
    // Debugging aid: writes all chars read so far and the
    // rest of the input to a file.
    public void dumpAllCharsToFile()
    {
    	try
    	{
		    OutputStreamWriter writer = new OutputStreamWriter(
		    			new FileOutputStream("c:/XmlScannerBugChars.xml"),
		    			Charset.forName("UTF-8"));
		    	for (int buffer = 0; buffer <= curBufIndex; buffer++)
		    	{
		    	    char[] buf = bufferArray[buffer];
		    	    
		    	    int size = buf.length;
		    	    if (buffer == curBufIndex)
		    	        size = Math.max(curBufLen, 0);
		    	    writer.write(buf, 0, size);    
		    	}
		    	// Now, read any remaining chars from the stream
		    	char[] readBuf = new char[2000];
		    	int len;
		    	while (rdr != null && (len = rdr.read(readBuf)) != -1)
		    	{
		    	    writer.write(readBuf, 0, len);
		    	}
		    	writer.close();	
    	}
    	catch (Exception e)
    	{
			System.err.println("Couldn't dump chars on error : " 
			                   + ObjectUtil.getMessageWithCause(e)
			                   + StackTrace.getStackTrace(e)
					);
    	}

    }

}

package com.raldevik.util.xmlaccess.scanner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Maps character encoding names between their "standard" and Java forms,
 * and recognizes the encoding of an XML entity.
 */
public class Encoding {
  // HashMaps
	
  private static HashMap m_toJava = new HashMap();
  private static HashMap m_toStandard = new HashMap();
  private static HashMap m_types = new HashMap();
  
  
  /**
	 * Code constant for EBCDIC encoding.
	 */
	public final static String EBCDIC_TYPE = "EBCDIC-CP-US";
	
  /**
	 * Code constant for ASCII encoding.
	 */
	public final static String ASCII_TYPE = "US-ASCII";
	
	/**
	 * Code constant for UTF-16 encoding.
	 */
	public final static String UTF16_TYPE = "UTF-16";

	/**
	 * Code constant for UTF-32 encoding.
	 */
	public final static String UTF32_TYPE = "UTF-32";

  // Standard encodings
  
  /*
	 * Name constants for US ASCII. Technically, this is an ASCII encoding
	 * so code should use getType(Encoding) to compare it to ASCII_TYPE to
	 * determine if an encoding is ASCII.
	 */
	public final static String US_ASCII = "US-ASCII";
	public final static String UCS_2 = "ISO-10646-UCS-2";
	public final static String UCS_4 = "ISO-10646-UCS-4";
	public final static String UCS_4_1234 = "ISO-10646-UCS-4-1234";
	public final static String UCS_4_2143 = "ISO-10646-UCS-4-2143";
	public final static String UCS_4_3412 = "ISO-10646-UCS-4-3412";
	public final static String UCS_4_4321 = "ISO-10646-UCS-4-4321";
	public final static String UTF_8 = "UTF-8";
	public final static String UTF_16 = "UTF-16";
	public final static String UTF_16BE = "UTF-16BE";
	public final static String UTF_16LE = "UTF-16LE";

  
  
  //-------------------------------------------------------------------------
  // Name translation support.
  //-------------------------------------------------------------------------
  
  private static void addJava( String type, int major, int minor, String std, String java )
  {
      // Entries are registered only on a JVM at or above major.minor, so the (1, 3) entries below
      // are skipped on 1.2.
      if( Java.isVersion( major, minor ) )
      {
          // All three maps are keyed by upper-cased names, so every lookup must upper-case first.
          String UCstd = std.toUpperCase();
          String UCjava = java.toUpperCase();
          
          // A later call for the same standard name overwrites its Java name: on 1.3 or later
          // UTF-16 maps to "UTF-16", not "UnicodeBig".
          m_toJava.put( UCstd, java );
          // Both the standard and the Java spelling get a type, so getType accepts either.
          m_types.put( UCstd, type );
          m_types.put( UCjava, type );
          
          // Putting the java form into the m_toStandard map may provoke
          // ambiguities.  Don't put if a previous entry already exists.
          if( !m_toStandard.containsKey( UCjava ) )
          {
            m_toStandard.put( UCjava, std );
          }
      }
  }
  
  private static void addAlias( String std, String alias )
  {
      String UCstd = std.toUpperCase();

      // The standard name must already be registered by addJava; otherwise the alias gets a null
      // Java name and type and is treated as unknown.
      String java = (String) m_toJava.get( UCstd );
      String type = (String) m_types.get( UCstd );
      
      String UCalias = alias.toUpperCase();

      m_toJava.put( UCalias, java );
      m_types.put( UCalias, type );
      
      // Putting the alias into the m_toStandard map may provoke
      // ambiguities.  Don't put if a previous entry already exists.
      if( !m_toStandard.containsKey( UCalias ) )
      {
        m_toStandard.put( UCalias, std );
      }
  }
  
  static {
      // Note: the order of these entry is critical, in order to force the
      // proper preference order for mappings.  Any given preferred additional
      // mapping should be place after the base mapping.  A later mapping
      // will not reset a reverse mapping previously set.

      // ASCII-compatible encodings.
      
      addJava( ASCII_TYPE, 1, 1, US_ASCII, "ASCII" );
      // Aliases must follow the addJava call for their standard name.
      addAlias( US_ASCII, "ISO646-US" );
      addAlias( US_ASCII, "CP367" );
      
      addJava( ASCII_TYPE, 1, 1, UTF_8, "UTF8" );
      
      // UTF-16 encodings.
      
      addJava( UTF16_TYPE, 1, 1, UTF_16, "UnicodeBig" );
	  // The reverse entry for "UNICODEBIG" set just above is kept, because the first reverse
	  // mapping wins.
	  addJava( UTF16_TYPE, 1, 3, UTF_16, "UTF-16" );

	  addJava( UTF16_TYPE, 1, 1, UTF_16LE, "UnicodeLittle" );
	  addJava( UTF16_TYPE, 1, 3, UTF_16LE, "UnicodeLittleUnmarked" );
	  
	  // "UNICODEBIG" already maps back to UTF-16, so toStandard("UnicodeBig") stays UTF-16 rather
	  // than UTF-16BE.
	  addJava( UTF16_TYPE, 1, 1, UTF_16BE, "UnicodeBig" );
	  addJava( UTF16_TYPE, 1, 3, UTF_16BE, "UnicodeBigUnmarked" );
      
      // Code pages
  
      addJava( ASCII_TYPE, 1, 1, "ISO-8859-1", "ISO8859_1");
      addJava( ASCII_TYPE, 1, 1, "ISO-8859-2", "ISO8859_2");
	  addJava( ASCII_TYPE, 1, 1, "ISO-8859-3", "ISO8859_3" );
      addJava( ASCII_TYPE, 1, 1, "ISO-8859-4", "ISO8859_4");
      addJava( ASCII_TYPE, 1, 1, "ISO-8859-6", "ISO8859_6");
      addJava( ASCII_TYPE, 1, 1, "ISO-8859-7", "ISO8859_7");
      addJava( ASCII_TYPE, 1, 1, "ISO-8859-8", "ISO8859_8");
      addJava( ASCII_TYPE, 1, 1, "ISO-8859-5", "ISO8859_5");
      addJava( ASCII_TYPE, 1, 1, "ISO-8859-9", "ISO8859_9");
	  addJava( ASCII_TYPE, 1, 3, "ISO-8859-13", "ISO8859_13" );
      addJava( ASCII_TYPE, 1, 1, "ISO-8859-15", "ISO8859_15_FDIS");
      // Several EBCDIC names share one code page; toStandard("Cp037") gives EBCDIC-CP-US, the
      // first one registered.
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-US", "Cp037" );
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-CA", "Cp037" );
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-NL", "Cp037" );
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-DK", "Cp277" );
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-NO", "Cp277" );
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-FI", "Cp278" );
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-SE", "Cp278" );
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-IT", "Cp280" );
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-ES", "Cp284" );
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-GB", "Cp285" );
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-FR", "Cp297" );
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-AR1", "Cp420" );
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-HE", "Cp424" );
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-CH", "Cp500" );
	  addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-ROECE", "Cp870" );
	  addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-YU", "Cp870" );
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-IS", "Cp871" );
      addJava( EBCDIC_TYPE, 1, 1, "EBCDIC-CP-AR2", "Cp918" );
      
      addJava( ASCII_TYPE, 1, 1, "KOI8-R", "KOI8_R");
	  addJava( ASCII_TYPE, 1, 1, "ISO-2022-KR", "ISO2022KR" );
	  addJava( ASCII_TYPE, 1, 1, "EUC-KR", "EUC_KR" );
      addAlias( "EUC-KR", "KSC5601" );
      addJava( ASCII_TYPE, 1, 1, "ISO-2022-JP", "ISO2022JP");
      addAlias( "ISO-2022-JP", "JIS" );
      addJava( ASCII_TYPE, 1, 1, "EUC-JP", "EUC_JP");
      addAlias( "EUC-JP", "EUCJIS" );
      addJava( ASCII_TYPE, 1, 1, "Shift_JIS", "SJIS");
	  addJava( ASCII_TYPE, 1, 1, "GB2312", "GB2312" );
      addJava( ASCII_TYPE, 1, 1, "Big5", "Big5");
      addJava( ASCII_TYPE, 1, 1, "TIS-620", "TIS620");
}  

  private Encoding()
  {
      // no-one can construct this.
  }

  // Convenience allocators.
  
  /**
   * Return an Iterator of strings, with each string the name of a supported
   * "standard" (XML or IANA) character encoding (not Java).  This can be
   * used to validate externally-provided encodings.
   */
   
  public static Iterator getStandardEncodings() 
  {
    // Names come back upper-cased and include aliases.
    return m_toJava.keySet().iterator();
  }

  /**
   * Return an Iterator of strings, with each string the name of a supported
   * Java character encoding (not "standard").  Note that Java encodings in
   * general do not match the canonical encoding names--use toStandard(Encoding)
   * for display.
   */
   
  public static Iterator getJavaEncodings()
  {
    // Names come back upper-cased and include the aliases as well as the Java names.
    return m_toStandard.keySet().iterator();
  }

  /**
   * Translate a "standard" encoding name to a "Java" one, and return
   * the result.  If the name is unknown, it is returned unchanged.
   *
   * <p>This is exposed to allow traversal of the name table (via
   * getStandardEncodings and getJavaEncodings).  For translation, use the
   * appropriate getReader or getWriter method.
   */
  public static String toJava(String encoding)
  {
    // Lookup ignores case, but an unknown name is returned in the caller's original case.
    String s = (String)m_toJava.get(encoding.toUpperCase());
    return (s == null) ? encoding : s;
  }

  /**
   * The caller must pass an upper-cased name; an unknown one is returned as given.
   */
  static String toJavaUC(String encodingUC)
  {
    String s = (String)m_toJava.get(encodingUC);
    return (s == null) ? encodingUC : s;
  }

  /**
   * Translate a "Java" encoding name to a "standard" one, and return
   * the result.  If the name is unknown, it is returned unchanged.
   */
  
  public static String toStandard( String encoding )
  {
      String s = (String) m_toStandard.get( encoding.toUpperCase() );
      return (s == null) ? encoding : s;
  }
  
  /**
   * The caller must pass an upper-cased name; an unknown one is returned as given.
   */
  static String toStandardUC( String encodingUC )
  {
      String s = (String) m_toStandard.get( encodingUC );
      return (s == null) ? encodingUC : s;
  }
  
  /**
   * Return the type of the given encoding.  The type of an encoding is
   * either ASCII_TYPE, EBCDIC_TYPE, UTF16_TYPE, or the name of the
   * encoding itself (if unrecognized).
   */
   
  public static String getType(String encoding)
  {
      // Either spelling works: "Cp037" maps to EBCDIC-CP-US, whose type is EBCDIC_TYPE. An unknown
      // name is returned in its original case.
      String s = (String) m_types.get( toStandard( encoding ).toUpperCase() );
      return (s == null) ? encoding : s;
  }

  // I/O
  
  /**
   * Return a Reader on the given input stream for the given encoding.  If the
   * encoding is not supported, an error is thrown.  The encoding name may be
   * either a "standard" name or a Java one.  The Encoding must not be null.
   */
  public static Reader getReader( InputStream os, String encoding )
  throws IOException, UnsupportedEncodingException
  {
  	if( encoding == null )
  		throw new NullPointerException( "Encoding must not be null" );

  	// Try the encoding itself.
  	
    Reader reader = null;
    String jencoding = encoding;

  	try {
  		// Java accepts many standard names directly, so the table is consulted only when this
  		// throws.
  		reader = new InputStreamReader( os, jencoding );
  	} catch( UnsupportedEncodingException ex ) {
  		// Encoding unsupported, just use the Java version.
  		
  		try {
  			// If the translated name fails too, the exception carries the caller's original name.
  			jencoding = toJava( encoding );
  			reader = new InputStreamReader( os, jencoding );
  		} catch( UnsupportedEncodingException ex2 ) {
  			// The standard name was also unrecognized by Java.
  			throw new UnsupportedEncodingException( encoding );
  		}
  	}
    
    return reader;
  }

  /**
   * Return a Writer on the given output stream for the given encoding.  If the
   * encoding is not supported, an error is thrown.  The encoding name may be
   * either a "standard" name or a Java one.  The Encoding must not be null. 
   */
  
  public static Writer getWriter( OutputStream os, String encoding )
  throws IOException, UnsupportedEncodingException
  {
  	if( encoding == null )
  		throw new NullPointerException( "Encoding must not be null" );

  	// Try the encoding itself.
  	
    Writer writer = null;
    String jencoding = encoding;

  	try {
  		// Same fallback as getReader: the name as given first, then its translation.
  		writer = new OutputStreamWriter( os, jencoding );
  	} catch( UnsupportedEncodingException ex ) {
  		// Encoding unsupported, just use the Java version.
  		
  		try {
  			jencoding = toJava( encoding );
        writer = new OutputStreamWriter( os, jencoding );
  		} catch( UnsupportedEncodingException ex2 ) {
  			// The standard name was also unrecognized by Java.
        throw new UnsupportedEncodingException( encoding );
  		}
  	}
    
    return writer;
  }

  // Recognition
  
   /**
    * Recognize the encoding of the given input stream using the method
    * algorithm detailed in Appendix F of the XML spec, and return an
    * appropriate Reader object.  The stream will be NOT closed.
    *
    * <p>This method detects the various Byte Order Marks and other
    * strings of initial bytes, most prominently "<?xml".
    *
    * <p>If no Byte Order Mark settles the encoding, it reads the encoding
    * from the XML declaration, falling back to the encoding inferred from
    * the byte stream content alone.
    */
   
   public static Reader recognize( InputStream istrm, InputSource src )
   throws IOException, SAXException
   {
	// the input source needs to mark the stream and later reset it
	// if we could guarantee the stream supports mark/reset, we wouldn't have to do this.
   	RewindableStream strm = new RewindableStream( istrm, true );
       
    // These bytes are recorded for replay. At end of stream read returns -1, which matches no test
    // below, so an empty entity falls through to UTF-8.
    int b0 = strm.read(), b1 = strm.read(), b2 = strm.read(), b3 = strm.read();
    
    // Look for Byte Order Mark
    String encodingFinal = null, encodingGuess = null, encodingError = null;
    
    if( b0 == 0xEF && b1 == 0xBB && b2 == 0xBF ) {
    	encodingFinal = UTF_8;
    }
    else if( b0 == 0xFE && b1 == 0xFF ) {
		// FE FF 00 00 is read as a UCS-4 order mark in 3412 order, not as UTF-16 followed by a
		// NUL.
		if( b2 == 0x00 && b3 == 0x00 )
			encodingFinal = UCS_4_3412;
		else
			encodingFinal = UTF_16;
	}
	else if( b0 == 0xFF && b1 == 0xFE ) {
		if( b2 == 0x00 && b3 == 0x00 )
			encodingFinal = UCS_4_4321;
		else
			encodingFinal = UTF_16;
	}
	else if( b0 == '<' ) { // Assume "<?xml" and guess based on the next 3 bytes
		// An ASCII guess is enough to read the declaration itself; the declared encoding then
		// decides.
		if( b1 == '?' && b2 == 'x' && b3 == 'm' ) { // US-ASCII or UTF-8
			encodingGuess = US_ASCII;
		}
		else if( b1 == 0x00 && b3 == 0x00 ) {
			// Check if we can decide between UTF-16LE and UTF-32:
			if( b2 == '?' )
				encodingGuess = UTF_16LE;
			else
				if( b2 == 0x00 )
					encodingGuess = UCS_4_4321;
				else
					encodingError = UTF_16LE;
		}
	}
	else if( b0 == 0x00 ) { // Assume "<?" preceded by zero bytes and guess based on the last byte
		// 00 3C 00 3F is "<?" in UTF-16BE; 00 3C 00 00 is taken as UCS-4 in 3412 order.
		if( b1 == '<' ) {
			if( b2 == 0x00 ) { // UTF-16BE or UTF-32
				if( b3 == '?' ) {
					encodingGuess = UTF_16BE;
				}
				else if( b3 == 0x00 ) {
					encodingGuess = UCS_4_3412;
				}
				else {
					encodingError = UTF_16BE;
				}
			}
		}
		else if( b1 == 0x00 ) { // Assume either UCS-4-1234, UCS-4-2143
			// 00 00 FE FF and 00 00 FF FE are UCS-4 order marks; 00 00 00 3C and 00 00 3C 00 are
			// "<" without one.
			if( b2 == 0xFE && b3 == 0xFF ) {
				encodingFinal = UCS_4_1234;
			}
			else if( b2 == 0xFF && b3 == 0xFE ) {
				encodingFinal = UCS_4_2143;
			}
			else if( b2 == 0x00 && b3 == 0x3C ) {
				encodingGuess = UCS_4_1234;
			}
			else if( b2 == 0x3C && b3 == 0x00 ) {
				encodingGuess = UCS_4_2143;
			}
		}
		else if( b2 == 0x00 ) {
			encodingError = UTF_16BE;
		}
	}
	else if( b0 == 0x4C && b1 == 0x6F && b2 == 0xA7 && b3 == 0x94 ) {
		// 4C 6F A7 94 is "<?xm" in EBCDIC; getReader falls back to Cp037 if Java rejects the
		// EBCDIC-CP-US name.
		encodingGuess = EBCDIC_TYPE;
	}
	else if( b1 == 0x00 && b2 != 0x00 && b3 == 0x00 ) { // This goes under the leading Byte Order Mark (because the first test will fail).
		// Reached only when b0 matched none of the earlier tests, e.g. 'a' 00 'b' 00.
		encodingError = UTF_16LE; // UTF-16LE
	}
       
       if( encodingFinal == null ) {
       	if( encodingGuess != null ) {
       		// rewind(true) keeps recording, so the bytes consumed by the declaration scan are
       		// replayed again by the final rewind.
       		strm.rewind( true );
            Reader reader = getReader( strm, encodingGuess );
            ScannerReader scanner = new ScannerReader( reader, true );
			// Null here means the declaration named no encoding.
			encodingFinal = XMLScanner.preReadXMLDecl( scanner );
			if( encodingFinal == null ) {
				// Without a declared encoding only UTF-8 and UTF-16 are allowed; an
				// ASCII-compatible start therefore means UTF-8.
				if( encodingGuess.equals( US_ASCII ) )
					encodingFinal = UTF_8;
				else if( encodingGuess.startsWith( "UTF-16" ) )
					encodingFinal = encodingGuess;
				else
					throw scanner.syntaxError( "Missing encoding declaration for XML entity not encoded in UTF-8 or UTF-16 (based on the first few bytes of the entity, the encoding might be " + encodingGuess + ")" );
			}
       	}
       	else if( encodingError != null ) {
            // This reader is used only to build the syntax error.
            Reader reader = getReader( strm, encodingError );
            ScannerReader scanner = new ScannerReader( reader );
			throw scanner.syntaxError( "Missing XML declaration for XML entity not encoded in UTF-8 or UTF-16 (based on the first few bytes of the entity, the encoding might be " + encodingError + ")" );
       	}
		else {
			// No order mark and no recognizable prefix: default to UTF-8.
			encodingFinal = UTF_8;
		}
	}
	
	// Replays every recorded byte from the start, including any order mark, and stops recording so
	// the rest of the entity is read straight from the source.
	strm.rewind( false );
	// Tells the caller's InputSource which encoding was chosen.
	src.setEncoding( encodingFinal );
	return getReader( strm, encodingFinal );
   }
   
/**
 * Knows the version of the JVM under which we're running.
 */
public static class Java
{
  private Java() { }
  
  private static String m_javaVersion;
  private static int[] m_javaParts;
  
  public static boolean isVersion( int major, int minor, int tiny )
  {
      boolean val = false;
      
      // The version is parsed on first use.
      if( m_javaVersion == null )
      {
          buildJavaVersion();
      }
      
      // Compares major, then minor, then tiny: on "1.4.2", isVersion(1, 3) and isVersion(1, 4, 2)
      // are true, and isVersion(1, 4, 3) is false.
      if( m_javaParts[0] > major )
      {
          val = true;
      }
      else if( m_javaParts[0] < major )
      {
          val = false;
      }
      else if( m_javaParts[1] > minor )
      {
          val = true;
      }
      else if( m_javaParts[1] < minor )
      {
          val = false;
      }
      else if( m_javaParts[2] >= tiny )
      {
          val = true;
      }
      else
      {
          val = false;
      }
      
      return val;
  }
  
  public static boolean isVersion( int major, int minor )
  {
      return isVersion( major, minor, 0 );
  }
  
  public static int getMajor()
  {
      if( m_javaVersion == null )
      {
          buildJavaVersion();
      }
      
      return m_javaParts[0];
  }
  
  public static int getMinor()
  {
      if( m_javaVersion == null )
      {
          buildJavaVersion();
      }
      
      return m_javaParts[1];
  }
  
  public static int getTiny()
  {
      if( m_javaVersion == null )
      {
          buildJavaVersion();
      }
      
      return m_javaParts[2];
  }
  
  private static void buildJavaVersion()
  {
      String ver;
      
      try {
        // If the property cannot be read, 1.3.0 is assumed; ThreadDeath is rethrown so a stopped
        // thread still ends.
        ver = System.getProperty( "java.version" );
      } catch( Throwable t ) {
        if( t instanceof ThreadDeath )
          throw (ThreadDeath) t;
        ver = "1.3.0";
      }
      
      int[] parts = parseJavaVersion( ver );

      m_javaVersion = ver;
      m_javaParts = parts;
  }

  /**
   * Parses a java version string (e.g., "1.4.2"), providing
   * relevant major version numbers for comparison.
   */

  public static int[] parseJavaVersion( String version )
  {
    // Splits on '.' and '_': "1.4.2_05" yields {1, 4, 2}. Extra tokens are dropped and missing
    // ones stay 0, so "9" yields {9, 0, 0}.
    StringTokenizer st = new StringTokenizer( version, "._" );
    int[] parts = new int[3];
    
    try
    {
        int part = 0;
        
        while( st.hasMoreTokens() && part < parts.length )
        {
            parts[part++] = Integer.parseInt( st.nextToken() );
        }
    }
    catch( NumberFormatException ex )
    {
        // Any non-numeric token, e.g. "0-ea" in "1.5.0-ea", gives 1.3.0.
        parts = new int[] { 1, 3, 0 };
    }
    
    return parts;
  }
}

	/*
	 * Utility class used internally to recognize an encoding.
	 * Wraps a stream and records the bytes read from it, so that they can
	 * be replayed after a rewind.
	 */
	static class RewindableStream
		extends InputStream
	{
		InputStream m_strm;
		/**
		 * With needsRewind false nothing is recorded, and rewind always throws.
		 */
		RewindableStream( InputStream strm, boolean needsRewind ) 
		{
			m_strm = strm;
			m_bufferedBytes = null;
			if( needsRewind )
				m_byteBuffer = new ByteArrayOutputStream();
		}
	
		/**
		 * m_bufferedBytes holds bytes being replayed; m_byteBuffer records every byte taken from
		 * m_strm while rewinding is still allowed.
		 */
		ByteArrayInputStream m_bufferedBytes = null;
		ByteArrayOutputStream m_byteBuffer = null;
		
		// InputStream implementation, largely delegates.

		public int available() throws IOException
		{
			int rval = 0;
			if( m_bufferedBytes != null )
				rval = m_bufferedBytes.available();
			return rval + m_strm.available();
		}

		public void close() throws IOException
		{
			m_strm.close();
			m_bufferedBytes = null;
			m_byteBuffer = null;
		}

		public int read() throws IOException
		{
			int rval = -1;
			// Replayed bytes are served first and are not recorded again, since the record already
			// holds them.
			if( m_bufferedBytes != null ) {
				rval = m_bufferedBytes.read();
				if( rval == -1 )
					m_bufferedBytes = null;
			}
			if( rval == -1 ) {
				rval = m_strm.read();
				// Only bytes fresh from m_strm are appended, so the record always holds the stream
				// from its first byte.
				if( rval != -1 && m_byteBuffer != null )
					m_byteBuffer.write( rval );
			}
			return rval;
		}

		public int read( byte b[] ) throws IOException
		{
			return read( b, 0, b.length );
		}

		public int read( byte b[], int off, int len ) throws IOException
		{
			int rval = -1;
			if( m_bufferedBytes != null ) {
				// At the end of the replay this may return fewer than len bytes; the next call
				// continues from m_strm.
				rval = m_bufferedBytes.read( b, off, len );
				if( rval == -1 )
					m_bufferedBytes = null;
			}
			if( rval == -1 ) {
				rval = m_strm.read( b, off, len );
				if( rval != -1 && m_byteBuffer != null )
					m_byteBuffer.write( b, off, rval );
			}
			return rval;
		}

		public long skip( long len ) throws IOException
		{
			throw new IOException( "skip is not implemented on a rewindable stream" );
		}
		
		public void mark( int readlimit )
		{
			// mark does nothing, since we begin with it.
		}
		
		public void reset() throws IOException
		{
			throw new IOException(
				"reset is not supported on a RewindableStream."
			);
		}
		
		public boolean markSupported()
		{
			// Mark/reset is not supported; use rewind instead.
			return false;
		}
		
		public void rewind( boolean needsRewind ) throws IOException
		{
			if( m_byteBuffer == null )
				throw new IOException(
					"rewind called on RewindableStream after the stream was told rewinding is no longer needed." );
			// Each rewind replays from the first byte ever read, even if an earlier rewind already
			// replayed part of it.
			m_bufferedBytes = new ByteArrayInputStream( m_byteBuffer.toByteArray() );
			// After rewind(false) new bytes are no longer recorded, and a further rewind throws.
			if( !needsRewind )
				m_byteBuffer = null;
		}
	}
}

package com.raldevik.util.xmlaccess.scanner;

import org.w3c.dom.DOMException;

/** 
 * This class is an specialization of a DOM exception for XML Access incremental DOMs.
 * It simply has a nested exception which will be emitted when the exception is
 * printed or queried.
 */ 

public class IncrementalDOMException extends DOMException {
	private Exception m_nested;
	
	IncrementalDOMException(short code, String message, Exception e) {
		super(code, message);
		m_nested = e;
	}
	
	/**
	 * Reports the nested exception as the cause, so chained stack traces include it.
	 */
	public Throwable getCause() { return m_nested; }
	public String toString() { return super.toString() + " caused by\n" + m_nested; }
	/**
	 * The nested message follows on its own line.
	 */
	public String getMessage() { return super.getMessage() + " caused by\n" + m_nested.getMessage(); }
}

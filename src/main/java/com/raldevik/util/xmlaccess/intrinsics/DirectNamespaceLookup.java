package com.raldevik.util.xmlaccess.intrinsics;

/**
 * An implementation of <code>DirectNamespaceLookup</code> provides an explicit
 * way of having the namespace prefixes defined by the stylesheet available to 
 * extension functions.
 */

public interface DirectNamespaceLookup {

    /**
     * Given a namespace prefix, return the corresponding namespace URI. If the
     * prefix is not defined on the stylesheet, return <code>null</code>.
     */
    String getNSForPrefix(String prefix);
}

package com.raldevik.util.xmlaccess.intrinsics;

/**
 *
 * This is a CallBack to get the XML value of an indexed dynamic text node.
 * 
 */



public interface IndexedTextCallback {
    /**
     * Called on every read of a dynamic text node, with the index fixed when that node was built.
     */
    public String returnText(int index);
}

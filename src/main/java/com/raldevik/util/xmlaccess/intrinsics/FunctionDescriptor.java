package com.raldevik.util.xmlaccess.intrinsics;

/**
* Interface that defines a descriptor for an external Java function.
* This interface would be implemented by the author of individual functions.
*  Normally a user would want to register a set of functions such that the
* are between a certain name and a highly correlated set of methods.
*/

public interface FunctionDescriptor {
    /**
     * Get the name of the function. This is also the function that will be
     * used in composing XSLT and XPath expressions.
     * @return the name of the function
     */
    public String getName();

    /**
     * get the namespace URI of the function, or null
     * @return the namespace URI of the function, or null.
     */
    public String getURI ();

    /**
     * Get a description of the function.
     * @return a description of the function
     */
    public String getDescription();

    /**
     * Get minimum number of required arguements
     */
    public int getMinArgs();

    /**
     * Get the maximum number of arguements.
     */
    public int getMaxArgs();

    /**
     * The current node is planted as the parameter. This
     * is used for the applicable function names.
     */
    public boolean currentNodeIsDefaultArg();

    /**
     * @return the return type of this function.
     */
    public int getReturnType();
}

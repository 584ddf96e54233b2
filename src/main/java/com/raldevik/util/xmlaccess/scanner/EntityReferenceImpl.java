/*
 * A DOM entity-reference node that stores only the referenced entity's name and returns it as the
 * node name; the two-argument constructor builds it as completed.
 */
package com.raldevik.util.xmlaccess.scanner;

import org.w3c.dom.EntityReference;

public class EntityReferenceImpl
    extends NodeImpl
    implements EntityReference 
{
	String m_name;
	
    protected EntityReferenceImpl(DocumentImpl doc, String name)
    {
    	this(doc, name, true);
    }
	
    protected EntityReferenceImpl(
        DocumentImpl doc, String name, boolean completed)
    {
    	super(doc, completed);
		m_name = name;
    }
	
    /**
     * Copies only the source's node name and always passes true for completed; the deep flag is
     * not read.
     */
    protected EntityReferenceImpl(
        DocumentImpl doc, EntityReference src, boolean deep)
    {
    	super(doc, true);
		m_name = src.getNodeName();
    }
	
    public String getNodeName()
    {
	    return m_name;
    }	
	
    public short getNodeType()
    {
    	return ENTITY_REFERENCE_NODE;
    }
	
    protected String getNodeTypeName()
    {
    	return "EntityReference";
    }
}

package com.bea.al.common.views.graph.model;

/**
 * 
 * Interface for an element in the graph.
 * An element usually has a name and a parent (may be null).
 *
 */
public interface IGraphElement
{
	/**
	 * The fully qualified name of the element
	 * @return the name
	 */
    public String getName();
    
    /**
     * The short name of the element
     * @return the name
     */ 
    public String getUnqualifiedName();
    
    /**
     * The parent of the element (may be null).
     * @return the parent
     */
    public IGraphElement getParent();
}

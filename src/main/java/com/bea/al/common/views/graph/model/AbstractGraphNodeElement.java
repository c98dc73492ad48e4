package com.bea.al.common.views.graph.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Abstract class representing a node. 
 * Needs to keep track of a list of outgoing (links that link 
 * to another node) and incoming links.
 * Concrete class will provide the extra information for a specific type of node.
 *
 */
public abstract class AbstractGraphNodeElement implements IGraphElement
{
    protected IGraphElement _parentElement;
    protected List<AbstractGraphLinkElement> _inConnections 
        = new ArrayList<AbstractGraphLinkElement> ();
    /**
     * Both lists keep insertion order and accept duplicates, so a link added twice is listed
     * twice.
     */
    protected List<AbstractGraphLinkElement> _outConnections 
        = new ArrayList<AbstractGraphLinkElement> ();

    /**
     * Default constructor.
     * @param parentElement
     */
    public AbstractGraphNodeElement(IGraphElement parentElement)
    {
        // The parent may be null.
        _parentElement = parentElement;
    }

    /**
     * parentelement of this node
     * @return parent element of this node
     */
    public IGraphElement getParent()
    {
        return _parentElement;
    }

    /**
     * Add an outgoing connection
     * @param connection outgoing link
     */
    public void addOutConnection( AbstractGraphLinkElement connection)
    {
        // A null link is rejected, so code walking these lists never meets a null entry.
        if ( connection == null)
        {
            throw new IllegalArgumentException( "The link cannot be null");
        }
        _outConnections.add( connection);
    }
    
    /**
     * Add an incoming connection
     * @param connection incoming link
     */
    public void addInConnection( AbstractGraphLinkElement connection)
    {
        if ( connection == null)
        {
            throw new IllegalArgumentException( "The link cannot be null");
        }
        _inConnections.add( connection);
    }
    
    /**
     * Get all links that are incoming.
     * @return _inConnections
     */
    public List<AbstractGraphLinkElement> getInConnections()
    {
        // This returns the live list, not a copy. Adding or removing through it changes this
        // node's connections directly and skips the null check.
        return _inConnections;
    }
    
    /**
     * Get all links that are leaving this node.
     * @return _outConnections
     */
    public List<AbstractGraphLinkElement> getOutConnections()
    {
        return _outConnections;
    }
}

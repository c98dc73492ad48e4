package com.bea.al.common.views.graph.model;

/**
 * 
 * Abstract class representing a link. A link needs to have a source and
 * a destination element.
 * Concrete classes will provide the extra information for a specific type of link.
 *
 */
public abstract class AbstractGraphLinkElement implements IGraphElement
{
    protected AbstractGraphNodeElement _sourceElement;
    protected AbstractGraphNodeElement _destinationElement;

    /**
     * Default constructor creating a link from sourceElement to destinationElement.
     * @param sourceElement
     * @param destinationElement
     * 
     */
    public AbstractGraphLinkElement(
        AbstractGraphNodeElement sourceElement, 
        AbstractGraphNodeElement destinationElement
    )
    {
        // These asserts only fire when assertions are enabled. Otherwise a null endpoint fails
        // below with a NullPointerException.
        assert sourceElement != null;
        assert destinationElement != null;
        _sourceElement = sourceElement;
        _destinationElement = destinationElement;
        // The link adds itself to both endpoints here, so building a link is enough to wire it
        // into their in and out lists. Subclass constructors have not run yet when this happens.
        _sourceElement.addOutConnection(this);
        _destinationElement.addInConnection(this);
    }

    /**
     * Destination element
     * @return _destinationElement
     */
    public AbstractGraphNodeElement getDestinationElement()
    {
        return _destinationElement;
    }

    /**
     * Source element
     * @return _sourceElement
     */
    public AbstractGraphNodeElement getSourceElement()
    {
        return _sourceElement;
    }
}

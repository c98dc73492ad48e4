package com.bea.al.common.views.graph.parts;

/**
 * Marker interface for a node in the layout.
 */
public interface IGraphNodeEditPart
{
}

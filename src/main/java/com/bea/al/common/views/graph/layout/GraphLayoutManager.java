package com.bea.al.common.views.graph.layout;

import com.bea.al.common.views.graph.IGraphEditor;
import com.bea.al.common.views.graph.parts.GraphModelPart;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.CompoundDirectedGraphLayout;
import org.eclipse.draw2d.graph.DirectedGraphLayout;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 *  Layout manager for the Graph Page. This layout is used only for the graph layout. It is not used for the
 * link label layout, link layout, etc. We use this class to interface with the draw2d directed graph layout
 * to get the relative layout of the nodes.
 */
public class GraphLayoutManager extends AbstractLayout
{
  private GraphModelPart _graphModelPart;
  /**
   * Maps each edit part to the graph object contributed for it
   */
  private Map<AbstractGraphicalEditPart,Object> _partToGraphObjectMap;
  private final IGraphEditor _graphEditor;
  public GraphLayoutManager(GraphModelPart graphModelPart, IGraphEditor graphEditor)
  {
    super();
    _graphModelPart = graphModelPart;
    _graphEditor     =  graphEditor;
  }

  /**
   * Musthave client area set before
   */
  protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint)
  {
    // Validating first brings the children's bounds up to date before they are measured. The size
    // hints are ignored.
    container.validate();
    List<IFigure> children = container.getChildren();

    //Use to the get the actual area needed for this layout

    Rectangle rect = new Rectangle().setLocation(container.getClientArea().getLocation());

    // union grows rect in place, so the result spans from the client area origin to the farthest
    // child corner.
    for (int i = 0; i < children.size(); i++)
    {
      IFigure child = children.get(i);
      rect.union(child.getBounds());
    }

    // Adds the border insets on top of the children's extent.
    rect.resize(
      container.getInsets().getWidth(),
      container.getInsets().getHeight());

    return rect.getSize();
  }

  /**
   * @see org.eclipse.draw2d.LayoutManager#layout(org.eclipse.draw2d.IFigure)
   */
  public void layout(IFigure container)
  {
    // The container bounds stay as they were while the model is not ready.
    if(!_graphModelPart.isModelReady())
    {
      // Nothing to lay out until the model is ready
      return;
    }
    CompoundDirectedGraph graph = new CompoundDirectedGraph();

    //Vertical placement - true means nodes are placed left to right, false means top to bottom
    if(_graphEditor.isLayoutWestToEast())
    {
      graph.setDirection(PositionConstants.EAST);
    }

    //Leave extra room at the sides if we're displaying link labels in a west to east layout
    if(_graphEditor.isShowLinkLabelEnabled())
    {
      if(!_graphEditor.isLayoutWestToEast())
      {
        graph.setDefaultPadding(new Insets(32,32,32,32));
      }
      else
      {
        // Insets are top, left, bottom, right. Using 48 pixels at the sides instead of 32 leaves
        // room for labels on horizontal links.
        graph.setDefaultPadding(new Insets(32,48,32,48));
      }
    }
    else
    {
      graph.setDefaultPadding(new Insets(32,32,32,32));
    }

    // A fresh map is built on each layout. getAllEditParts needs at least one completed layout,
    // while getGraphObjectForPart returns null before that.
    _partToGraphObjectMap = new HashMap<AbstractGraphicalEditPart, Object>();
    _graphModelPart.getGraphElementContributer().contributeNodesToGraph(	graph,
                                               _partToGraphObjectMap);
    // Nodes go in before edges, and both fill the same map.
    _graphModelPart.getGraphElementContributer().contributeEdgesToGraph(graph, _partToGraphObjectMap);

    DirectedGraphLayout graphLayout = new CompoundDirectedGraphLayout();
    graphLayout.visit(graph);

    // Results are applied before the container bounds are computed from the same node positions.
    _graphModelPart.applyGraphResults(graph,_partToGraphObjectMap);

    // Set up the figure bounds based on the laid out graph.
    int maxY = -1, maxX = -1, minY = 0, minX = 0;
    for (Iterator<?> iter = graph.nodes.iterator(); iter.hasNext();)
    {
      Object nodeObject = iter.next();
      assert nodeObject instanceof Node;
      Node node = (Node)nodeObject;
      minY = Math.min(node.y, minY);
      minX = Math.min(node.x, minX);
      maxY = Math.max(maxY, node.y + node.height);
      maxX = Math.max(maxX, node.x + node.width);
    }
    // 50 pixels of margin past the rightmost and the lowest node.
    int  width  = maxX + 50 +  Math.abs(minX);
    int height = maxY + 50 + Math.abs(minY);
    Rectangle bounds = new Rectangle(minX, minY, width, height);
    container.setBounds(bounds);
  }

  public Set<AbstractGraphicalEditPart> getAllEditParts()
  {
    return _partToGraphObjectMap.keySet();
  }

  public Object getGraphObjectForPart(AbstractGraphicalEditPart part)
  {
    if(_partToGraphObjectMap == null)
      return null;
    return _partToGraphObjectMap.get(part);
  }
}

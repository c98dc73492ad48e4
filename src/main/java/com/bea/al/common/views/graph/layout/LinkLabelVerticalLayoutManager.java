package com.bea.al.common.views.graph.layout;

import com.bea.al.common.views.graph.figures.IGraphLinkFigure;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Places a label on the middle segment of a link by moving along y. It tries the midpoint, then
 * steps down, then up, then narrows the label by 10 pixels and repeats. Only the width shrinks;
 * the height stays the text height.
 */
public class LinkLabelVerticalLayoutManager extends GraphLabelLayoutManager
{
  //
  private final int MIDPOINT_ANALYZER = 0;
  private final int DOWNWARD_ANALYZER = 1;
  private final int UPWARD_ANALYZER = 2;

  public LinkLabelVerticalLayoutManager()
  {
    super();
  }

  /**
   * THis method will position the original label of the relationship
   */
  public Rectangle layoutLinkLabel(IGraphLinkFigure graphLinkFigure, Label repLabel)
  {
    // Any bounds already stored for this label are dropped first, so it cannot block itself.
    Rectangle bounds = null;
    //check it already exists
    if(_labelBounds.containsKey(repLabel))
    {
      //remove it
      _labelBounds.remove(repLabel);
    }
    // Get the points of the polyline connection
    PointList pl = graphLinkFigure.getPoints();
    //get the lowerrange and upperrange of points among which the label should be placed
    int totalPoints = pl.size();
    // Middle segment only, with no widening over collinear points. The link needs at least two
    // points.
    int lower = (totalPoints/2)-1;
    int higher = lower+1;

    Point point1 = pl.getPoint(lower);
    Point point2 = pl.getPoint(higher);
    //
    if(point1.y > point2.y)
    {
      Point tp = point1;
      point1 = point2;
      point2 = tp;
    }
    //
    Point midPoint = new Point();
    midPoint.x = (point1.x + point2.x)/2;
    midPoint.y = (point1.y + point2.y)/2;
    //
    Dimension size = getLabelSize(repLabel);
    //
    //adjust the bounds here if possible
    int stringWidth = size.width;
    int labelHeight = size.height;
    // Check whether the line is vertical; x stays put on a horizontal line too, as y cannot follow it
    boolean vertical = (point2.x==point1.x || point2.y==point1.y);
    float slope = 0.0F;
    Point lastPoint = midPoint.getCopy();
    if(!vertical)
    {
      // x follows the line as y moves. With ends (0,0) and (50,100) the slope is 2, so y 52 gives
      // x 26.
      slope = (float)(point2.y-point1.y)/(float)(point2.x-point1.x);
    }
    boolean labelLocationFound = false;
    int analyzer = MIDPOINT_ANALYZER;
    while(!labelLocationFound)
    {
      bounds = new Rectangle(0,0,0,0);
      bounds.x = lastPoint.x-stringWidth/2;
      bounds.y = lastPoint.y-labelHeight/2;
      bounds.height = labelHeight;
      bounds.width = stringWidth;
      switch(analyzer)
      {
        case MIDPOINT_ANALYZER:
	        {
    	      boolean intersect = intersectExistingLabelBounds(bounds);
		      if(intersect)
		      {
		        // After a midpoint collision the search moves down first.
		        lastPoint.y = lastPoint.y+INCREMENT;
		        if(!vertical)
                {
                        lastPoint.x = (int)((lastPoint.y-point1.y)/slope+point1.x);
                }
		        analyzer = DOWNWARD_ANALYZER;
		      }
    		  else
              {
                        labelLocationFound = true;
              }
	        }
           break;
        case DOWNWARD_ANALYZER:
	        {
          int paddingAmount = 0;
           // Two-point links stop 15 pixels short of either end.
           if(pl.size() == 2)
           {
              //The link is simple, so there is not enough room for us to push it up.
              paddingAmount = ENDPOINT_PADDING;
           }
          // At the lower limit the search turns upward.
          if(lastPoint.y >= point2.y - paddingAmount)
		      {
		        lastPoint.y  = midPoint.y-INCREMENT;
		        if(!vertical)
                {
                        lastPoint.x = (int)((lastPoint.y-point1.y)/slope+point1.x);
                }
		        analyzer = UPWARD_ANALYZER;
		        break;
		      }
		      boolean intersect = intersectExistingLabelBounds(bounds);
    		  if(intersect)
		      {
                  lastPoint.y= lastPoint.y + INCREMENT;
                  if(!vertical)
                  {
                          lastPoint.x = (int)((lastPoint.y-point1.y)/slope+point1.x);
                  }
		      }
    		  else
              {
                labelLocationFound = true;
              }
           }
           break;
        case UPWARD_ANALYZER:
	        {
          int paddingAmount = 0;
           if(pl.size() == 2)
           {
              //The link is simple, so there is not enough room for us to push it up.
              paddingAmount = ENDPOINT_PADDING;
           }
    	      if(lastPoint.y <= point1.y + paddingAmount)
		      {
    		    //Decrement the label width
		          stringWidth = stringWidth - LABEL_WIDTH_DECREMENT;
		          // Zero width signals that no place was found. Such bounds are neither stored nor
		          // set on the label.
		          if(stringWidth < 0)
		          {
                  //return an invalid bounds
    		      bounds.width = 0;
    		      return bounds;
              }
              //reset all the parameters
              lastPoint = midPoint.getCopy();
			  analyzer = MIDPOINT_ANALYZER;
              break;
		      }
		      boolean intersect = intersectExistingLabelBounds(bounds);
		      if(intersect)
		      {
		        lastPoint.y=lastPoint.y-INCREMENT;
		        if(!vertical)
                {
                        lastPoint.x = (int)((lastPoint.y-point1.y)/slope+point1.x);
                }
		      }
		      else
              {
                labelLocationFound = true;
              }
           }
		   break;
      }
    }
    // bounds set so stick them in map
    _labelBounds.put(repLabel,bounds);
    repLabel.setBounds(bounds);
    return bounds;
  }

  /**
   * Positions the label starting at connLocation, beginning the search with the given analyzer.
   */
  public Rectangle layoutLinkLabelFrom(PolylineConnection connection, Label repLabel, Point connLocation, int startAnalyzer)
  {
    Rectangle bounds = null;
    //check it already exists
    if(_labelBounds.containsKey(repLabel))
    {
      //remove it
      _labelBounds.remove(repLabel);
    }
    int analyzer = startAnalyzer;
    // Get the points of the polyline connection
    PointList pl = connection.getPoints();
    //get the lowerrange and upperrange of points among which the label should be placed
    int totalPoints = pl.size();
    int lower = (totalPoints/2)-1;
    int higher = lower+1;

    // Limits still come from the middle segment even when the start point lies near an end of the
    // link.
    Point point1 = pl.getPoint(lower);
    Point point2 = pl.getPoint(higher);
    //
    if(point1.y > point2.y)
    {
      Point tp = point1;
      point1 = point2;
      point2 = tp;
    }
    //
    Point midPoint = new Point();
    midPoint.x = (point1.x + point2.x)/2;
    midPoint.y = (point1.y + point2.y)/2;
    //
    Dimension size = getLabelSize(repLabel);
    //
    //adjust the bounds here if possible
    int stringWidth = size.width;
    int labelHeight = size.height;
    // Check whether the line is vertical; x stays put on a horizontal line too, as y cannot follow it
    boolean vertical = (point2.x==point1.x || point2.y==point1.y);
    float slope = 0;
    // This is the caller's point, not a copy, so it is moved in place as the search advances.
    Point lastPoint = connLocation;
    if(!vertical)
    {
      slope = (float)(point2.y-point1.y)/(float)(point2.x-point1.x);
    }
    boolean labelLocationFound = false;
    while(!labelLocationFound)
    {
      bounds = new Rectangle(0,0,0,0);
      bounds.x = lastPoint.x-stringWidth/2;
      bounds.y = lastPoint.y-labelHeight/2;
      bounds.height = labelHeight;
      bounds.width = stringWidth;
      switch(analyzer)
      {
        case MIDPOINT_ANALYZER:
	        {
    	      boolean intersect = intersectExistingLabelBounds(bounds);
		      if(intersect)
		      {
		        lastPoint.y = lastPoint.y+INCREMENT;
		        if(!vertical)
                {
                        lastPoint.x = (int)((lastPoint.y-point1.y)/slope+point1.x);
                }
		        analyzer = DOWNWARD_ANALYZER;
		      }
    		  else
              {
                        labelLocationFound = true;
              }
	        }
           break;
        case DOWNWARD_ANALYZER:
	        {
          int paddingAmount = 0;
           if(pl.size() == 2)
           {
              //The link is simple, so there is not enough room for us to push it up.
              paddingAmount = ENDPOINT_PADDING;
           }
          if(lastPoint.y >= point2.y - (paddingAmount))
		      {
		        lastPoint.y  = midPoint.y-INCREMENT;
		        if(!vertical)
                {
                        lastPoint.x = (int)((lastPoint.y-point1.y)/slope+point1.x);
                }
		        analyzer = UPWARD_ANALYZER;
		        break;
		      }
		      boolean intersect = intersectExistingLabelBounds(bounds);
    		  if(intersect)
		      {
                  lastPoint.y= lastPoint.y + INCREMENT;
                  if(!vertical)
                  {
                          lastPoint.x = (int)((lastPoint.y-point1.y)/slope+point1.x);
                  }
		      }
    		  else
              {
                labelLocationFound = true;
              }
           }
           break;
        case UPWARD_ANALYZER:
	        {
          int paddingAmount = 0;
           if(pl.size() == 2)
           {
              //The link is simple, so there is not enough room for us to push it up.
              paddingAmount = ENDPOINT_PADDING;
           }
    	      if(lastPoint.y <= point1.y + (paddingAmount))
		      {
    		    //Decrement the label width
		          stringWidth = stringWidth - LABEL_WIDTH_DECREMENT;
		          if(stringWidth < 0)
		          {
                  //return an invalid bounds
    		      bounds.width = 0;
    		      return bounds;
              }
              //reset all the parameters
              lastPoint = midPoint.getCopy();
			  analyzer = MIDPOINT_ANALYZER;
              break;
		      }
		      boolean intersect = intersectExistingLabelBounds(bounds);
		      if(intersect)
		      {
		        lastPoint.y=lastPoint.y-INCREMENT;
		        if(!vertical)
                {
                        lastPoint.x = (int)((lastPoint.y-point1.y)/slope+point1.x);
                }
		      }
		      else
              {
                labelLocationFound = true;
              }
           }
		   break;
      }
    }
    // bounds set so stick them in map
    _labelBounds.put(repLabel,bounds);
    repLabel.setBounds(bounds);
    return bounds;
  }

  /**
   * This method will position the original label of the relationship and the type change label
   * on the link.
   * The original label is laid out near the first point of the line, searching downward, and the
   * type change label near the last point of the line, searching upward.
   */
  public Rectangle[] layoutLinkLabel(PolylineConnection connection, Label repLabel,Label typeChangeLabel)
  {
    // The relationship label is placed first, so the type change label must avoid it. Either
    // rectangle can come back with zero width.
    Rectangle[] allLabelBounds = new Rectangle[2];
    PointList pl = connection.getPoints();
    // Starts 8 pixels below the first point. Example: a first point of (100,20) starts the search
    // at (100,28).
    Point startPoint = new Point(pl.getFirstPoint().x,pl.getFirstPoint().y + 8);
    Rectangle formerLabelBounds = layoutLinkLabelFrom(connection,repLabel,startPoint,DOWNWARD_ANALYZER);
    // Starts 8 pixels above the last point and searches upward.
    Point endPoint = new Point(pl.getLastPoint().x,pl.getLastPoint().y - 8);
    Rectangle typeChangeBounds = layoutLinkLabelFrom(connection,typeChangeLabel,endPoint,UPWARD_ANALYZER);
    allLabelBounds[0] = formerLabelBounds;
    allLabelBounds[1] = typeChangeBounds;
    return allLabelBounds;
  }

}

package com.bea.al.common.views.graph.layout;

import com.bea.al.common.views.graph.figures.IGraphLinkFigure;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Places a label on the middle horizontal run of a link. It tries the midpoint, then steps east,
 * then west, then narrows the label by 10 pixels and repeats until it fits or the width drops
 * below zero.
 */
public class LinkLabelHorizontalLayoutManager extends GraphLabelLayoutManager
{
  //
  private final int MIDPOINT_ANALYZER = 0;
  private final int EASTWARD_ANALYZER = 1;
  private final int WESTWARD_ANALYZER = 2;

  public LinkLabelHorizontalLayoutManager()
  {
    super();
  }

  public Rectangle layoutLinkLabel(IGraphLinkFigure graphLinkFigure, Label repLabel)
  {
    // Any bounds already stored for this label are dropped first, so it cannot collide with itself
    // when laid out again.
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
    // Middle segment: 2 or 3 points give points 0 and 1, and 4 points give 1 and 2. The link needs
    // at least two points.
    int lower = (totalPoints/2) - 1;
    int higher = lower+1;

    // Widens the segment over neighbouring points at the same y, so a flat run is used whole.
    // Example: y values 10,40,40,40,70 widen points 1..2 to 1..3.
    if(totalPoints > 2)
    {
	    //extend the range to the left over points on the same horizontal line
	    while(lower > 0 && pl.getPoint(lower-1).y==pl.getPoint(lower).y)
	    {
		    --lower;
	    }
	    //extend the range to the right over points on the same horizontal line
	    while(higher < totalPoints-1 && pl.getPoint(higher+1).y==pl.getPoint(higher).y)
	    {
		    ++higher;
	    }
    }

    Point point1 = pl.getPoint(lower);
    Point point2 = pl.getPoint(higher);
    //
    if(point1.x > point2.x)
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
    //
    // Check whether there is enough room for the label on the line
    //
    int extraReserveSpace;
    // Only two-point links keep 15 pixels clear at each end, 30 in all.
    if(pl.size() > 2)
    {
      extraReserveSpace = 0;
    }
    else
    {
	    extraReserveSpace = GraphLabelLayoutManager.ENDPOINT_PADDING * 2;
    }
    int distance = point2.x-point1.x;
    // Width is capped to the room on the segment. Example: ends at x 0 and 100 on a two-point link
    // allow at most 70.
    stringWidth = Math.min(stringWidth,distance-extraReserveSpace);
    //
    Dimension dimbounds = size;
    dimbounds.width = stringWidth;
    //
    int labelHeight = dimbounds.height;
    // This is to test if the line is vertical or horizontal
    boolean vertical = (point2.x==point1.x);
    boolean horizontal = (point2.y==point1.y);
    float slope = 0.0F;
    Point lastPoint = midPoint.getCopy();
    if(!vertical)
    {
      // The slope lets y follow the line as x moves. With ends (0,0) and (100,50) the slope is
      // 0.5, so x 52 gives y 26.
      slope = (float)(point2.y-point1.y)/(float)(point2.x-point1.x);
    }
    boolean labelLocationFound = false;
    int analyzer = MIDPOINT_ANALYZER;
    while(!labelLocationFound)
    {
      bounds = new Rectangle(0,0,0,0);
      bounds.x = lastPoint.x-dimbounds.width/2;
      bounds.y = lastPoint.y-labelHeight/2;
      bounds.height = labelHeight;
      bounds.width = dimbounds.width;
      switch(analyzer)
      {
        case MIDPOINT_ANALYZER:
	        {
    	      boolean intersect = intersectExistingLabelBounds(bounds);
		      if(intersect)
		      {
		        lastPoint.x = lastPoint.x+INCREMENT;
		        if(!horizontal)
                {
                        lastPoint.y = (int)((lastPoint.x-point1.x)*slope+point1.y);
                }
		        analyzer = EASTWARD_ANALYZER;
		      }
    		  else
              {
                        labelLocationFound = true;
              }
	        }
           break;
        case EASTWARD_ANALYZER:
	        {
          // The east limit is the right end less 15 pixels on two-point links, and the right end
          // itself otherwise.
          if(lastPoint.x >= point2.x - (extraReserveSpace/2))
		      {
		        lastPoint.x  = midPoint.x-INCREMENT;
		        if(!horizontal)
                {
                        lastPoint.y = (int)((lastPoint.x-point1.x)*slope+point1.y);
                }
		        analyzer = WESTWARD_ANALYZER;
		        break;
		      }
		      boolean intersect = intersectExistingLabelBounds(bounds);
    		  if(intersect)
		      {
                  lastPoint.x= lastPoint.x + INCREMENT;
                  if(!horizontal)
                  {
                          lastPoint.y = (int)((lastPoint.x-point1.x)*slope+point1.y);
                  }
		      }
    		  else
              {
                labelLocationFound = true;
              }
		     }
           break;
        case WESTWARD_ANALYZER:
	        {
    	      // Reaching the west limit means there is no free spot at this width.
    	      if(lastPoint.x <= point1.x + (extraReserveSpace/2))
		      {
    		    //decrease the label width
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
			    dimbounds.width = stringWidth;
                lastPoint = midPoint.getCopy();
			    analyzer = MIDPOINT_ANALYZER;
			    break;
		      }
		      boolean intersect = intersectExistingLabelBounds(bounds);
		      if(intersect)
		      {
		        lastPoint.x=lastPoint.x-INCREMENT;
		        if(!horizontal)
                {
                        lastPoint.y = (int)((lastPoint.x-point1.x)*slope+point1.y);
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
    // bounds set so stick them in the map
    _labelBounds.put(repLabel,bounds);
    repLabel.setBounds(bounds);
    return bounds;
  }

  /**
   * Positioning the original label and the type change label is not supported
   * by the horizontal layout.
   * @param connection
   * @param repLabel
   * @param typeChangeLabel
   */
  public Rectangle[] layoutLinkLabel(PolylineConnection connection, Label repLabel,Label typeChangeLabel)
  {
    // Callers needing the two-label layout must use the vertical manager.
    throw new IllegalStateException("Operation not supported");
  }
}

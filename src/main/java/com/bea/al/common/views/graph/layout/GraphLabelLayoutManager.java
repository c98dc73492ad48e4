package com.bea.al.common.views.graph.layout;

import com.bea.al.common.views.graph.figures.IGraphLinkFigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 *  This class manages the layout of Labels. We are allowed to draw labels in any position
 * along the link. We will try to display the labels at the center the line, but the label
 * will be moved along the line depending upon the existing labels
 */
public abstract class GraphLabelLayoutManager
{
  /**
   * This object is to store the bounds information of the labels. We use hashmap to store, so
   * that we can get to information about the label quickly
   */
  protected HashMap<Label,Rectangle> _labelBounds = new HashMap<Label,Rectangle>();
  //
  protected final int LABEL_WIDTH_DECREMENT = 10;
  /**
   * INCREMENT is the step in pixels between probe positions along a link; LABEL_WIDTH_DECREMENT is
   * how much the label narrows after a full sweep finds no free spot.
   */
  protected final int INCREMENT             = 2;
  //
  public static final int ENDPOINT_PADDING  = 15;
  /**
   * Space kept clear at each end of a two-point link so a label stays off the endpoints.
   */
  public static final int BEGINPOINT_PADDING  = 15;

  public GraphLabelLayoutManager()
  {

  }

  /**
   * This is to reset the layout manager . The moment the diagram is refreshed, we
   * assume that the previous labels are removed. We will have to free up the labels bounds.
   */
  public void reset()
  {
    // After this, labels laid out earlier are no longer avoided, and their Label keys are dropped.
    _labelBounds.clear();
  }

  /**
   * Created on the first call and then shared by every manager. It needs the UI thread, since
   * Display.getCurrent() is null elsewhere.
   */
  public static Font getSelectedLabelFont()
  {
    if(_selectedLabelFont == null)
    {
      FontData selFontData[] = Display.getCurrent().getSystemFont().getFontData();
      // Bold version of the first system font entry, keeping its name and height.
      _selectedLabelFont = new Font(Display.getCurrent(),selFontData[0].getName(),selFontData[0].getHeight(),selFontData[0].getStyle() | SWT.BOLD);
    }
    return _selectedLabelFont;
  }

  /**
   * Lay the label for a given graph link. The idea is to layout a label for a replationship
   * This label layout manager should make sure that the label bounds calculated do not result in overlapping
   * with other labels
   * @param graphLinkFigure
   * @param repLabel
   */
  public abstract Rectangle layoutLinkLabel(IGraphLinkFigure graphLinkFigure, Label repLabel);
  /**
   * This method will position the original label of the relationship and the type change label
   * on the link.
   * @param connection
   * @param repLabel
   * @param typeChangeLabel
   */
  public abstract Rectangle[] layoutLinkLabel(PolylineConnection connection, Label repLabel, Label typeChangeLabel);
  
  /**
   * One font for all managers; once set it is never recreated.
   */
  private static Font _selectedLabelFont = null;
  /**
   * THis is just a method to get the size of the label. This is is to layout a label appropriately.
   * If it is not possible to lay it over a long space, then we should try to truncate it. This should be
   * taken care of by the calling methods. This method will quickly compute the size of the label
   * and return the Dimension
   * @param label
   */
  protected Dimension getLabelSize(Label label)
  {
    // Sizes are measured in the bold font whatever font the label has, so the reserved space still
    // fits when the label is drawn bold.
    Font fnt = getSelectedLabelFont();
    return FigureUtilities.getStringExtents(label.getText(), fnt);
  }
  /**
   * This method will tell whether the given bounds intersect any of
   * the existing labels bounds
   * @param bounds
   */
  protected boolean intersectExistingLabelBounds(Rectangle bounds)
  {
    boolean result = false;
    if(_labelBounds.size() == 0)
    {
      return result;
    }
    Iterator<Map.Entry<Label,Rectangle>> blIterator = _labelBounds.entrySet().iterator();
    while(blIterator.hasNext())
    {
      Map.Entry<Label,Rectangle> entry = blIterator.next();
      // Stops at the first overlap. An empty map never reports one.
      if(bounds.intersects(entry.getValue()))
      {
        result = true;
        break;
      }
    }
    return result;
  }
  /**
   * This method is to return the list of label bounds. Users of this API can sort the bounds
   * to find an empty space on the diagram
   */
  public ArrayList<Rectangle> getLabelBounds()
  {
    // Returns a copy, so sorting or changing it leaves the stored bounds untouched.
    return new ArrayList<Rectangle>(_labelBounds.values());
  }
  /**
   * This returns the list of all the labels layed out on the diagram
   */
  public ArrayList<Label> getLinkLabels()
  {
    // A copy of the keys, so changing it does not remove labels from the layout.
    return new ArrayList<Label>(_labelBounds.keySet());
  }
}

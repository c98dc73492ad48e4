package com.bea.al.common.views.graph.layout;

public class GraphLabelLayoutManagerFactory
{
  /**
   * This method will give a GraphLabelLayoutManager for overviews
   * @param westToEast is the layout in west to east direction
   */
  public static GraphLabelLayoutManager getOverviewLabelLayoutManager(boolean westToEast)
  {
    // Each call gives a new manager with no recorded labels. True selects the horizontal search,
    // false the vertical one.
    if(westToEast)
    {
      return new LinkLabelHorizontalLayoutManager();
    }
    else
    {
      return new LinkLabelVerticalLayoutManager();
    }
  }

}

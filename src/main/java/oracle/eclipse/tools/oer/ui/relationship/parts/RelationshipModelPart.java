package oracle.eclipse.tools.oer.ui.relationship.parts;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.oer.ui.relationship.model.RelationshipModel;
import oracle.eclipse.tools.oer.ui.views.OERRelationshipsView;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * The diagram of a relationship model. Its children are the upstream relationship groups, the
 * selected asset and the downstream relationship groups, in that order, and its figure lays them out
 * in three rows from top to bottom, each row centered on the widest one.
 */
public class RelationshipModelPart extends AbstractGraphicalEditPart
{
  // Space around the diagram. It also keeps every connection off x = 0 and y = 0, where
  // AssetRelationFigure takes a connection as not yet placed and skips its labels.
  private static final int MARGIN = 20;

  // Horizontal space between the groups of a row
  private static final int COLUMN_GAP = 40;

  // Vertical space between rows, which the connections and their labels cross
  private static final int ROW_GAP = 80;

  private OERRelationshipsView _view;

  public RelationshipModelPart( OERRelationshipsView view )
  {
    _view = view;
  }

  public RelationshipModel getRelationshipModel()
  {
    return (RelationshipModel) getModel();
  }

  @Override
  protected IFigure createFigure()
  {
    FreeformLayer figure = new FreeformLayer();
    figure.setLayoutManager( new RowLayout() );
    return figure;
  }

  /**
   * The view is read only, so no edit policies are installed.
   */
  @Override
  protected void createEditPolicies()
  {
  }

  @Override
  protected List getModelChildren()
  {
    RelationshipModel model = getRelationshipModel();
    List<Object> children = new ArrayList<Object>( model.getUpstreamRelationshipGroups() );
    children.add( model.getSelectedAsset() );
    children.addAll( model.getDownstreamRelationshipGroups() );
    return children;
  }

  /**
   * Called when the view shows another model. The connection figures put their labels on the
   * view's link label layer, where removing the connections leaves them, so they are removed here
   * and the label layout manager forgets their bounds.
   */
  @Override
  public void deactivate()
  {
    super.deactivate();
    _view.getLinkLabelLayer().removeAll();
    _view.getLabelLayoutManager().reset();
  }

  /**
   * Places the children at their preferred sizes in three rows: upstream groups, the selected
   * asset, downstream groups. The figures are in the order of getModelChildren, so the row of a
   * figure follows from its index and the number of upstream groups. The upstream row is aligned on
   * its bottom and the downstream row on its top, so every group is ROW_GAP away from the asset.
   */
  private class RowLayout extends AbstractLayout
  {
    @Override
    protected Dimension calculatePreferredSize( IFigure container, int wHint, int hHint )
    {
      Rectangle extent = new Rectangle();
      for( Rectangle bounds : place( container ) )
      {
        extent.union( bounds );
      }
      return extent.resize( MARGIN, MARGIN ).getSize();
    }

    public void layout( IFigure container )
    {
      List children = container.getChildren();
      Rectangle[] bounds = place( container );
      for( int i = 0; i < bounds.length; i++ )
      {
        ( (IFigure) children.get( i ) ).setBounds( bounds[ i ] );
      }
    }

    private Rectangle[] place( IFigure container )
    {
      List children = container.getChildren();
      int upstreamCount = getRelationshipModel().getUpstreamRelationshipGroups().size();
      // Row r holds the children from rowStart[r] up to rowStart[r + 1]; row 1 is the asset alone.
      int[] rowStart = { 0, upstreamCount, upstreamCount + 1, children.size() };
      Dimension[] rowSize = new Dimension[ 3 ];
      int width = 0;
      for( int row = 0; row < 3; row++ )
      {
        rowSize[ row ] = new Dimension();
        for( int i = rowStart[ row ]; i < rowStart[ row + 1 ]; i++ )
        {
          Dimension size = ( (IFigure) children.get( i ) ).getPreferredSize();
          rowSize[ row ].width += size.width + ( i > rowStart[ row ] ? COLUMN_GAP : 0 );
          rowSize[ row ].height = Math.max( rowSize[ row ].height, size.height );
        }
        width = Math.max( width, rowSize[ row ].width );
      }

      Rectangle[] bounds = new Rectangle[ children.size() ];
      int y = MARGIN;
      for( int row = 0; row < 3; row++ )
      {
        int x = MARGIN + ( width - rowSize[ row ].width ) / 2;
        for( int i = rowStart[ row ]; i < rowStart[ row + 1 ]; i++ )
        {
          Dimension size = ( (IFigure) children.get( i ) ).getPreferredSize();
          int top = ( row == 0 ) ? y + rowSize[ row ].height - size.height : y;
          bounds[ i ] = new Rectangle( x, top, size.width, size.height );
          x += size.width + COLUMN_GAP;
        }
        // An empty upstream row takes no space, so the asset then starts at the top.
        if( rowSize[ row ].height > 0 )
        {
          y += rowSize[ row ].height + ROW_GAP;
        }
      }
      return bounds;
    }
  }
}

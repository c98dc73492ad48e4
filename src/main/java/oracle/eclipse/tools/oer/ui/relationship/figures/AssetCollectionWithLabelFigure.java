/*
 * Draws one relationship group as a box: a bold white header with the group name, centred over a
 * tiled background image, and one left-aligned row per contained asset below it. The constructor
 * places every child with an XYLayout, using the group's name and asset list. A static initializer
 * loads the three header images once for the class. paint tiles those images across the top of the
 * bounds and then runs the normal figure, client-area and border painting.
 */
package oracle.eclipse.tools.oer.ui.relationship.figures;

import com.renrevik.registry.openapi.entity.Asset;

import java.util.List;

import oracle.eclipse.tools.common.ui.util.FontUtil;
import oracle.eclipse.tools.common.util.StringUtil;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.relationship.model.RelationshipModel;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class AssetCollectionWithLabelFigure extends Figure
{
  private RelationshipModel.RelationshipGroup _relGroup;

  public AssetCollectionWithLabelFigure( RelationshipModel.RelationshipGroup relGroup )
  {
    _relGroup = relGroup;

    // The width is measured in the bold font because the header label is drawn in bold, and it is
    // reused both to centre the header and to size every asset row.
    Dimension size = FigureUtilities.getTextExtents( _relGroup.getName(), FontUtil.getBold() );
    // Make the rule header width at least 120 so that it does not get cropped in the view
    int headerWidth = Math.max( 120, size.width + 8 );

    setOpaque( false );
    XYLayout layout = new XYLayout();
    setBorder( new LineBorder( ColorConstants.darkBlue ) );
    setLayoutManager( layout );
    Label headerLabel = new Label();
    headerLabel.setOpaque( false );
    headerLabel.setFont( FontUtil.getBold() );
    headerLabel.setForegroundColor( ColorConstants.white );
    headerLabel.setLabelAlignment( PositionConstants.CENTER );
    headerLabel.setText( _relGroup.getName() );
    // Centres the header within headerWidth: a 40-pixel name gives width 120 and x = 40, while a
    // 150-pixel name gives width 158 and x = 4.
    int x = ( headerWidth - size.width ) / 2;
    // A height of -1 lets the XYLayout use the label's preferred height.
    add( headerLabel, new Rectangle( x, 0, size.width, -1 ) );
    List<Asset> assets = _relGroup.getContainedAssets();
    // Rows start at 24, just below the header, and step by 20, so the third asset is placed at y =
    // 64.
    int y = 24;
    for( Asset asset : assets )
    {
      Label label = new Label();
      String assetName = asset.getName();
      // Only the part after the last slash is shown, so "a/b/c" displays as "c"; the full name
      // stays in the tooltip.
      int index = assetName.lastIndexOf( "/" );
      String name = ( index == -1 ) ? assetName : assetName.substring( index + 1 );
      String version = asset.getVersion();
      // The version is appended in parentheses to both the text and the tooltip only when
      // StringUtil.isEmpty reports it non-empty.
      if( StringUtil.isEmpty( version ) )
      {
        label.setText( name );
        label.setToolTip( new Label( assetName ) );
      }
      else
      {
        label.setText( name + " (" + version + ")" );
        label.setToolTip( new Label( assetName + " (" + version + ")" ) );
      }
      label.setIcon( Activator.Images.RELATED_ASSET_IMAGE.getImage() );
      label.setOpaque( false );
      label.setIconAlignment( PositionConstants.LEFT );
      label.setLabelAlignment( PositionConstants.LEFT );
      // Rows are inset 4 pixels from the left and use the header width minus that inset.
      add( label, new Rectangle( 4, y, headerWidth - 4, -1 ) );

      y = y + 20;
    }
  }

  /**
   * The image widths and images are static, so they are shared by every instance and set once by
   * createImages.
   */
  private static int _leftIconWidth;

  private static int _rightIconWidth;

  private static int _centerIconWidth;

  private static Image _leftImage;

  private static Image _rightImage;

  private static Image _centerImage;
  /**
   * Runs when the class is initialized, so the images exist before any instance is painted.
   */
  static
  {
    createImages();
  }

  @Override
  public void paint( Graphics graphics )
  {
    if( getLocalBackgroundColor() != null )
    {
      graphics.setBackgroundColor( getLocalBackgroundColor() );
    }
    if( getLocalForegroundColor() != null )
    {
      graphics.setForegroundColor( getLocalForegroundColor() );
    }
    // The saved state is restored after the background and figure painting so the client area
    // starts from it; popState in finally discards it even if painting throws.
    graphics.pushState();
    Rectangle r = getBounds();
    try
    {
      graphics.drawImage( _leftImage, r.x, r.y );

      // end is the offset where the right cap starts. Centre tiles repeat from the end of the left
      // cap up to end, and the right cap is drawn last over any overhang. With width 120 and caps
      // and tile of 5, 5 and 10, tiles land at offsets 5 to 105 and the right cap at 115.
      int x, end = r.width - _rightIconWidth;
      for( x = _leftIconWidth + r.x; x < end + r.x; x += _centerIconWidth )
      {
        graphics.drawImage( _centerImage, x, r.y );
      }

      graphics.drawImage( _rightImage, r.x + end, r.y );

      paintFigure( graphics );
      graphics.restoreState();

      paintClientArea( graphics );
      paintBorder( graphics );
    }
    finally
    {
      graphics.popState();
    }
  }

  private static void createImages()
  {
    ImageDescriptor leftImageDescriptor = Activator.Images.HEADER_BACKGROUND_LEFT_IMAGE.getImageDescriptor();
    ImageDescriptor rightImageDescriptor = Activator.Images.HEADER_BACKGROUND_RIGHT_IMAGE.getImageDescriptor();
    ImageDescriptor centerImageDescriptor = Activator.Images.HEADER_BACKGROUND_CENTER_IMAGE.getImageDescriptor();
    // Widths are read from the descriptors' image data so the tiling step and cap offsets match
    // the images created below.
    _leftIconWidth = leftImageDescriptor.getImageData().width;
    _centerIconWidth = centerImageDescriptor.getImageData().width;
    _rightIconWidth = rightImageDescriptor.getImageData().width;
    _leftImage = leftImageDescriptor.createImage();
    _rightImage = rightImageDescriptor.createImage();
    _centerImage = centerImageDescriptor.createImage();
  }
}

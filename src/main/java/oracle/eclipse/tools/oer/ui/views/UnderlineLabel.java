/*
 * Draws a draw2d label as a link while its underline flag is on: painting turns the text blue and
 * draws a line under the text bounds, and a mouse-motion listener shows a hand cursor only while
 * the pointer is over the text. The flag is set through setUnderline and read by both the painting
 * and the cursor choice; setting it only assigns the field.
 */
package oracle.eclipse.tools.oer.ui.views;

import oracle.eclipse.tools.common.ui.util.LinkConstants;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 *
 *  class to add some underlining capabilities to the Label class
 * 
 */
public class UnderlineLabel extends Label {
	private boolean _shouldUnderline = false;

	public UnderlineLabel(String string) {

		super(string);
		this.addMouseMotionListener(new MouseMotionListener.Stub() {
			public void mouseEntered(MouseEvent me) {
				setCursor(me);
			}

			public void mouseExited(MouseEvent me) {
				// Leaving the figure always restores the arrow, whatever the flag says.
				UnderlineLabel.this.setCursor(LinkConstants.ARROW_CURSOR);
			}

			public void mouseHover(MouseEvent me) {

				setCursor(me);
			}

			public void mouseMoved(MouseEvent me) {

				setCursor(me);
			}

			// Little method to sort out which cursor is to be set
			private void setCursor(MouseEvent me) {
				// The hand needs both the flag and the pointer inside the text bounds, so empty
				// space beside the text in a wider label keeps the arrow.
				if (_shouldUnderline && getTextBounds().contains(me.x, me.y)) {
					UnderlineLabel.this.setCursor(LinkConstants.HAND_CURSOR);
				} else {
					UnderlineLabel.this.setCursor(LinkConstants.ARROW_CURSOR);
				}
			}
		});
	}

	public void setUnderline(boolean u) {
		_shouldUnderline = u;
	}

	public boolean isUnderline() {
		return _shouldUnderline;
	}

	@Override
	protected void paintFigure(Graphics g) {
		// blue while underlined, black otherwise
		setForegroundColor(_shouldUnderline ? ColorConstants.blue : ColorConstants.black);
		super.paintFigure(g);
		Rectangle r = getTextBounds();

		if (_shouldUnderline) {
			// The line sits on the last pixel row of the text bounds and spans its width; e.g.
			// bounds at (10,5) of size 40x12 give a line from (10,16) to (50,16).
			g.drawLine(r.x, r.y + r.height - 1, r.width + r.x, r.y + r.height - 1);
		}
	}
}

package com.bea.al.common.views.graph.util;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Static utility methods to aid graph editor related tasks.
 *
 */
public final class GraphEditorUtil {

    /**
     * Created once at class load and shared. None is disposed here, and several constants below
     * alias the same object, so disposing one would break every alias.
     */
    public static final Color DARK_BG_COLOR = new Color(null, 236, 242, 247);
    public static final Color GREY_BLUE_BG_COLOR = new Color(null, 217, 228, 242);
    public static final Color LIGHT_BG_COLOR = new Color(null, 255, 255, 255);
    public static final Color TOOLBAR_LIGHT_BG_COLOR = LIGHT_BG_COLOR;
    public static final Color TOOLBAR_DARK_BG_COLOR = new Color(null, 213, 221, 229);
    public static final Color SELECTED_BACKGROUND_COLOR = new Color(null, new RGB(0, 75, 150));
    public static final Color SELECTED_BACKGROUND_WOUT_FOCUS_COLOR = new Color(null, new RGB(224, 223, 227));
    public static final Color ARROW_FILL_COLOR = new Color(null, new RGB(118, 179, 240));
    public static final Color DROP_TARGET_HIGHLIGHT_COLOR = new Color(null, 0, 31, 63);
    public static final Color DOWNSTREAM_DROP_TARGET_HIGHLIGHT_COLOR = new Color(null, 243, 243, 243);
    public static final Color DOWNSTREAM_NODE_DROP_TARGET_HIGHLIGHT_COLOR = new Color(null, 198, 91, 17);
    /** Doc node text and caption text */
    public static final Color SELECTED_FOREGROUND_COLOR = LIGHT_BG_COLOR;
    /** Non navigable node color */
    public static final Color NON_NAVIGABLE_NODE_COLOR = new Color(null, new RGB(102, 102, 102));
    /** Arrow border color */
    public static final Color ARROW_BORDER_COLOR = new Color(null, new RGB(29, 106, 183));
    public static final Color SELECTED_BORDER_COLOR = new Color(null, new RGB(63, 95, 159));
    public static final Color STANDARD_BORDER_COLOR = new Color(null, new RGB(44, 146, 248));
    /** Navigation pane breadcrumb separator border color */
    public static final Color NAV_PANE_SEPARATOR_COLOR = new Color(null, 239, 242, 245);
    public static final Color PATH_PANE_DARK_BORDER_COLOR = new Color(null, 185, 192, 198);
    /** Top navigation pane top border color */
    public static final Color TOP_NAV_PANE_TOP_BORDER_COLOR = ARROW_BORDER_COLOR;
    public static final Color TOP_NAV_PANE_BOTTOM_BORDER_COLOR = new Color(null, 185, 199, 217);
    /** Bottom navigation pane top border color */
    public static final Color BOTTOM_NAV_PANE_TOP_BORDER_COLOR = ColorConstants.white;
    /** Bottom navigation pane gradient light color */
    public static final Color BOTTOM_NAV_PANE_LIGHT_COLOR = GREY_BLUE_BG_COLOR;
    /** Bottom navigation pane gradient dark color */
    public static final Color BOTTOM_NAV_PANE_DARK_COLOR = TOP_NAV_PANE_BOTTOM_BORDER_COLOR;

    /**
     * Paint gradient
     * @param g The graphics
     * @param bounds The region where the gradients are to be drawn
     * @param upperHeight The height of the upper gradient
     * @param middleHeight The height of the lower gradient
     * @param lowerHeight The height of the region below the gradients that is rendered as a solid color
     */
    public static void paintGradient(Graphics g, Rectangle bounds, int upperHeight, int middleHeight, int lowerHeight) {

        /* Draw 2 gradients followed by a region rendered as a pure color */

        // Draw the 1st row of gradient
        int y = bounds.y + 1;
        // Drawing starts one pixel below bounds.y. With bounds.y=10, upper=5, middle=8 and
        // lower=4, the bands start at 11, 16 and 24, and the border line is at 28.
        g.fillGradient(bounds.x, y, bounds.width, upperHeight, true);

        // Draw the 2nd row of gradient
        Color currentBgColor = g.getBackgroundColor();
        // Swapping foreground and background makes the second band run back from the first band's
        // end color to its start color.
        g.setBackgroundColor(g.getForegroundColor());
        g.setForegroundColor(currentBgColor);
        y += upperHeight;
        g.fillGradient(bounds.x, y, bounds.width, middleHeight, true);

        // Draw the middle part in pure color
        g.setBackgroundColor(GREY_BLUE_BG_COLOR);
        y += middleHeight;
        g.fillRectangle(bounds.x, y, bounds.width, lowerHeight);

        // Draw bottom border line
        int x2 = bounds.x + bounds.width;
        // The line sits just below the solid region, so the painted height is 1 + upper + middle +
        // lower plus one pixel.
        y += lowerHeight;
        g.setForegroundColor(TOP_NAV_PANE_BOTTOM_BORDER_COLOR);
        g.drawLine(bounds.x, y, x2, y);
    }
}

package oracle.eclipse.tools.common.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * Cursors of link-like labels. They are the display's system cursors, so they must not be
 * disposed.
 */
public final class LinkConstants
{
    /** Shown while the pointer is over an active link. */
    public static final Cursor HAND_CURSOR = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);

    /** Shown everywhere else. */
    public static final Cursor ARROW_CURSOR = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);

    private LinkConstants()
    {
    }
}

package oracle.eclipse.tools.common.ui.util;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;

/**
 * Shared fonts. They belong to the JFace font registry, so callers must not dispose them.
 */
public final class FontUtil
{
    private FontUtil()
    {
    }

    /**
     * The bold variant of the default font.
     */
    public static Font getBold()
    {
        return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    }
}

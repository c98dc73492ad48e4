package oracle.eclipse.tools.common.util;

/**
 * String helpers.
 */
public final class StringUtil
{
    private StringUtil()
    {
    }

    /**
     * True for null and for "". The text is not trimmed.
     */
    public static boolean isEmpty(String text)
    {
        return text == null || text.length() == 0;
    }
}

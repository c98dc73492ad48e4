package oracle.eclipse.tools.oer.util;

/**
 * File name helpers.
 */
public final class FileUtils
{
    /** Characters a file name may not hold on any of the usual file systems. */
    private static final String INVALID_CHARS = "\\/:*?\"<>|";

    private FileUtils()
    {
    }

    /**
     * True when the file name holds a path separator, a character Windows forbids in file names,
     * or a control character.
     */
    public static boolean hasInvalidChars(String fileName)
    {
        for (int i = 0; i < fileName.length(); i++)
        {
            char c = fileName.charAt(i);
            if (c < ' ' || INVALID_CHARS.indexOf(c) >= 0)
            {
                return true;
            }
        }
        return false;
    }
}

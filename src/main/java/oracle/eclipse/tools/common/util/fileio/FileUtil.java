package oracle.eclipse.tools.common.util.fileio;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

/**
 * File system helpers.
 */
public final class FileUtil
{
    /** Characters no file or folder name may hold on any of the usual file systems. */
    private static final String INVALID_NAME_CHARS = "<>:\"/\\|?*";

    private FileUtil()
    {
    }

    /**
     * True when the text can be a path on this system and no name in it holds a character that
     * file names may not have. A drive prefix such as "C:" is allowed at the start.
     */
    public static boolean isPathValid(String path)
    {
        try
        {
            Paths.get(path);
        }
        catch (InvalidPathException e)
        {
            return false;
        }
        String rest = path;
        // A Windows drive prefix is the only place a colon may appear.
        if (rest.length() >= 2 && rest.charAt(1) == ':' && Character.isLetter(rest.charAt(0)))
        {
            rest = rest.substring(2);
        }
        for (String name : rest.split("[/\\\\]"))
        {
            for (int i = 0; i < name.length(); i++)
            {
                char c = name.charAt(i);
                if (c < ' ' || INVALID_NAME_CHARS.indexOf(c) >= 0)
                {
                    return false;
                }
            }
        }
        return true;
    }
}

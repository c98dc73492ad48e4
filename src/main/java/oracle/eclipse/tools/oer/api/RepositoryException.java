package oracle.eclipse.tools.oer.api;

/**
 * A failed call to the repository, with the repository's error code. An error code of 0 means
 * the connection to the repository was lost.
 */
public class RepositoryException extends Exception
{
    private static final long serialVersionUID = 1L;

    /** The code of a lost connection: the server could not be reached or forgot the session. */
    public static final int CONNECTION_LOST = 0;

    private final int _oerErrorCode;

    public RepositoryException(String message, int oerErrorCode, Throwable cause)
    {
        super(message, cause);
        _oerErrorCode = oerErrorCode;
    }

    public int getOerErrorCode()
    {
        return _oerErrorCode;
    }
}

package oracle.eclipse.tools.oer;

/**
 * One entry of a status report: what kind of outcome it is and the text shown for it.
 */
public class ReportItem
{
    /**
     * The kinds of outcome: a failure, a warning, a note, an artifact written to disk, and an
     * artifact that is only a link to a remote location.
     */
    public enum ItemType
    {
        ERROR, WARNING, INFO, DOWNLOAD, REMOTE
    }

    private final ItemType _type;
    private final String _message;

    public ReportItem(ItemType type, String message)
    {
        _type = type;
        _message = message;
    }

    public ItemType getType()
    {
        return _type;
    }

    public String getMessage()
    {
        return _message;
    }

    /**
     * The message, so a list of items reads as its messages.
     */
    @Override
    public String toString()
    {
        return _message;
    }
}

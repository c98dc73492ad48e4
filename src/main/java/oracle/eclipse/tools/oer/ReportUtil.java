package oracle.eclipse.tools.oer;

import java.util.List;

/**
 * Turns report items into the text of a details area, one item per line.
 */
public final class ReportUtil
{
    private ReportUtil()
    {
    }

    /**
     * The messages of the items, one per line.
     */
    public static String getDetailsReport(List<ReportItem> items)
    {
        StringBuilder sb = new StringBuilder();
        for (ReportItem item : items)
        {
            sb.append(item.getMessage()).append('\n');
        }
        return sb.toString();
    }

    /**
     * The items one per line, each message preceded by its type, e.g. "ERROR: ...".
     */
    public static String getFullDetailsReport(List<ReportItem> items)
    {
        StringBuilder sb = new StringBuilder();
        for (ReportItem item : items)
        {
            sb.append(item.getType()).append(": ").append(item.getMessage()).append('\n');
        }
        return sb.toString();
    }
}

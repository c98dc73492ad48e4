package oracle.eclipse.tools.oer;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.oer.ReportItem.ItemType;

/**
 * The outcome of an operation (a download, a query check) as a list of report items in the order
 * they were added. A download also records its metadata.
 */
public class StatusReport
{
    private final List<ReportItem> _items = new ArrayList<ReportItem>();

    /** Set by the download; null for other reports. */
    private DownloadMetadata _downloadMetadata;

    public void addItem(ItemType type, String message)
    {
        _items.add(new ReportItem(type, message));
    }

    /**
     * True when any item is an ERROR.
     */
    public boolean hasErrors()
    {
        return !getItemsOfType(ItemType.ERROR).isEmpty();
    }

    public List<ReportItem> getItems()
    {
        return _items;
    }

    public List<ReportItem> getItemsOfType(ItemType type)
    {
        List<ReportItem> items = new ArrayList<ReportItem>();
        for (ReportItem item : _items)
        {
            if (item.getType() == type)
            {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The items whose type is in the list, in report order.
     */
    public List<ReportItem> getItemsOfTypes(List<ItemType> types)
    {
        List<ReportItem> items = new ArrayList<ReportItem>();
        for (ReportItem item : _items)
        {
            if (types.contains(item.getType()))
            {
                items.add(item);
            }
        }
        return items;
    }

    public DownloadMetadata getDownloadMetadata()
    {
        return _downloadMetadata;
    }

    public void setDownloadMetadata(DownloadMetadata downloadMetadata)
    {
        _downloadMetadata = downloadMetadata;
    }
}

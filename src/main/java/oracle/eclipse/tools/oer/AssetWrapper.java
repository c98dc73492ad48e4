package oracle.eclipse.tools.oer;

import com.renrevik.registry.openapi.entity.Asset;
import com.renrevik.registry.openapi.entity.Categorization;

import java.text.DateFormat;
import java.util.Date;

/**
 * A search result: the asset with its categorizations and dates as display strings.
 */
public class AssetWrapper extends Asset
{
    private static final long serialVersionUID = 1L;

    private final String _categorizationString;

    /**
     * @param asset the asset found
     * @param categorizationString its categorizations as one display string
     */
    public AssetWrapper(Asset asset, String categorizationString)
    {
        super(asset);
        _categorizationString = categorizationString;
    }

    public String getCategorizationString()
    {
        return _categorizationString;
    }

    public String getCreatedDateString()
    {
        return format(getCreatedDate());
    }

    public String getUpdatedDateString()
    {
        return format(getUpdatedDate());
    }

    private static String format(Date date)
    {
        return (date == null) ? null : DateFormat.getDateTimeInstance().format(date);
    }

    /** The display names of the asset's categorizations, joined with ", ". */
    public static String toCategorizationString(Categorization[] categorizations)
    {
        StringBuilder sb = new StringBuilder();
        for (Categorization c : categorizations)
        {
            if (sb.length() > 0)
            {
                sb.append(", ");
            }
            sb.append(c.getDisplayName());
        }
        return sb.toString();
    }
}

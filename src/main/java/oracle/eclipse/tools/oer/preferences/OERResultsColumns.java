package oracle.eclipse.tools.oer.preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Which columns the search results table shows, and in what order, while the user edits them.
 * The name column always comes first. saveChanges() stores the shown columns.
 */
public class OERResultsColumns
{
    public static final String ASSET_NAME_COLUMN = "Name";

    public static final String ASSET_VERSION_COLUMN = "Version";

    public static final String TYPE_COLUMN = "Type";

    public static final String STATUS_COLUMN = "Status";

    public static final String ARTIFACTS_COLUMN = "Artifacts";

    public static final String CATEGORIZATIONS_COLUMN = "Categorizations";

    /** Every column, in the order the available list shows them. */
    static final String[] ALL_COLUMNS = { ASSET_NAME_COLUMN, ASSET_VERSION_COLUMN, TYPE_COLUMN, STATUS_COLUMN,
            ARTIFACTS_COLUMN, CATEGORIZATIONS_COLUMN };

    /** One column of the results table. */
    public static class OERResultColumn
    {
        private final String _name;

        OERResultColumn(String name)
        {
            _name = name;
        }

        public String getName()
        {
            return _name;
        }
    }

    private final List<OERResultColumn> _available = new ArrayList<OERResultColumn>();

    private final List<OERResultColumn> _shown = new ArrayList<OERResultColumn>();

    public OERResultsColumns()
    {
        List<String> shown = OERPreferenceInitializer.getInstance().getShownColumnLabels();
        for (String label : shown)
        {
            _shown.add(new OERResultColumn(label));
        }
        for (String label : ALL_COLUMNS)
        {
            if (!shown.contains(label))
            {
                _available.add(new OERResultColumn(label));
            }
        }
    }

    public List<OERResultColumn> getAvailableColumns()
    {
        return _available;
    }

    public List<OERResultColumn> getShownColumns()
    {
        return _shown;
    }

    /** Moves a column from the available list to the end of the shown list. */
    public void addColumn(OERResultColumn column)
    {
        if (_available.remove(column))
        {
            _shown.add(column);
        }
    }

    /** Moves a shown column back to the available list; the name column stays. */
    public void removeColumn(OERResultColumn column)
    {
        if (!column.getName().equals(ASSET_NAME_COLUMN) && _shown.remove(column))
        {
            _available.add(column);
        }
    }

    /** Moves a shown column one place up, but never above the name column. */
    public void moveUpColumn(OERResultColumn column)
    {
        int index = _shown.indexOf(column);
        if (index > 1)
        {
            _shown.add(index - 1, _shown.remove(index));
        }
    }

    /** Moves a shown column one place down; the name column stays first. */
    public void moveDownColumn(OERResultColumn column)
    {
        int index = _shown.indexOf(column);
        if (index > 0 && index < _shown.size() - 1)
        {
            _shown.add(index + 1, _shown.remove(index));
        }
    }

    public void saveChanges()
    {
        List<String> labels = new ArrayList<String>();
        for (OERResultColumn column : _shown)
        {
            labels.add(column.getName());
        }
        OERPreferenceInitializer.getInstance().setShownColumnLabels(labels);
    }
}

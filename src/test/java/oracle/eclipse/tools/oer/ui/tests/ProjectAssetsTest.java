package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.oer.api.OER;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.views.AssetListView;
import oracle.eclipse.tools.oer.ui.views.OERBrowser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PageBookView;
import org.junit.Test;

/**
 * Job 2: the Project Assets tab lists a project's prescribed and used assets with their flags; a
 * selected row goes to the Properties view and gets the asset actions in its context menu.
 */
public class ProjectAssetsTest
{
    /** Shows the Project Assets tab and searches the project's assets; returns the tab's table. */
    static Table search(OERBrowser view, String project)
    {
        return Bot.ui(() -> {
            CTabFolder tabs = (CTabFolder) view.getMainPane();
            tabs.setSelection(1);
            Composite tab = (Composite) tabs.getItem(1).getControl();
            Bot.choose(Bot.named(tab, CCombo.class, AssetListView.PROJECT_WIDGET_NAME), project);
            Bot.click(Bot.named(tab, Button.class, AssetListView.SEARCH_WIDGET_NAME));
            return Bot.find(tab, Table.class, t -> true);
        });
    }

    /** Each row as its name [status] and the flags prescribed, used by me, used by the project. */
    static List<String> rows(Table table)
    {
        return Bot.ui(() -> {
            List<String> found = new ArrayList<String>();
            for (TableItem item : table.getItems())
            {
                found.add(item.getText(AssetListView.COL_ASSETNAME) + " [" + item.getText(AssetListView.COL_STATUS) + "] "
                    + (item.getImage(AssetListView.COL_PRESCRIBED) != null ? "P" : "-")
                    + (item.getImage(AssetListView.COL_MYEXTRACTION) != null ? "M" : "-")
                    + (item.getImage(AssetListView.COL_PROJECTEXTRACTION) != null ? "U" : "-"));
            }
            return found;
        });
    }

    /** The used-by-the-project flag of each row. */
    static List<String> used(Table table)
    {
        List<String> used = new ArrayList<String>();
        for (String row : rows(table))
        {
            used.add(row.substring(row.length() - 1));
        }
        return used;
    }

    /** Clicks the header of the table's column, as a user sorts by it. */
    static void sort(Table table, int column)
    {
        Bot.run(() -> table.getColumn(column).notifyListeners(SWT.Selection, new Event()));
    }

    @Test
    public void projectAssetsWithTheirFlags() throws Exception
    {
        // the views where the perspective puts them, whatever an earlier test moved
        Bot.run(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().resetPerspective());
        OERBrowser view = Results.browser("admin");
        PageBookView sheet = (PageBookView) Bot.showView(OERBrowser.PROPERTIES_VIEW_ID);
        Bot.showView(OERBrowser.VIEW_ID);
        CTabFolder tabs = (CTabFolder) view.getMainPane();
        Table table = search(view, "Billing Portal");
        try
        {
            assertEquals(List.of("Billing Portal", "Mobile Banking"), Bot.ui(() -> List.of(Bot.named(
                (Composite) tabs.getItem(1).getControl(), CCombo.class, AssetListView.PROJECT_WIDGET_NAME).getItems())));
            assertEquals(List.of("Customer Service [DEPLOYED] --U", "Legacy Billing Service [REJECTED] ---",
                "Logging Library [] PMU", "Payment Gateway [] P--"), rows(table));

            // the prescribed-only row
            Bot.run(() -> {
                Event e = new Event();
                e.item = table.getItem(3);
                table.setSelection(3);
                table.notifyListeners(SWT.Selection, e);
            });
            Map<String, String> properties = new HashMap<String, String>();
            Bot.waitFor(() -> {
                Tree tree = (Tree) sheet.getCurrentPage().getControl();
                properties.clear();
                AssetPropertiesTest.rows(tree, tree.getItems(), properties);
                return "Payment Gateway".equals(properties.get("Name"));
            }, 20);
            assertTrue(Bot.ui(Results.item(table, "Show in Asset Repository")::isEnabled));
        }
        finally
        {
            Bot.run(() -> tabs.setSelection(0));
        }
    }

    @Test
    public void flagColumnsSortAndAFailedSearchLeavesNoRows() throws Exception
    {
        OERBrowser view = Results.browser("admin");
        Table table = search(view, "Billing Portal");
        try
        {
            // the rows used by the project first, then (clicked again) last
            sort(table, AssetListView.COL_PROJECTEXTRACTION);
            assertEquals(List.of("U", "U", "-", "-"), used(table));
            sort(table, AssetListView.COL_PROJECTEXTRACTION);
            assertEquals(List.of("-", "-", "U", "U"), used(table));

            // the repository no longer knows the session (it was restarted): the search fails
            Method logout = OER.class.getDeclaredMethod("logout");
            logout.setAccessible(true);
            logout.invoke(OERPreferences.get().getConnectionConfiguration().getConnection().getOERInterface());
            Bot.expectDialog(Shell::close);
            search(view, "Billing Portal");
            // sorting redraws each row that the failed search left
            sort(table, AssetListView.COL_ASSETNAME);
            assertEquals(List.of(), rows(table));
        }
        finally
        {
            Bot.run(() -> ((CTabFolder) view.getMainPane()).setSelection(0));
            Bot.connect("admin");
        }
    }
}

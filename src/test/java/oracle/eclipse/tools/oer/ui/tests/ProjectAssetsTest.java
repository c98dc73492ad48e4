package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.oer.ui.views.AssetListView;
import oracle.eclipse.tools.oer.ui.views.OERBrowser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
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
    @Test
    public void projectAssetsWithTheirFlags() throws Exception
    {
        // the views where the perspective puts them, whatever an earlier test moved
        Bot.run(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().resetPerspective());
        OERBrowser view = Results.browser("admin");
        PageBookView sheet = (PageBookView) Bot.showView(OERBrowser.PROPERTIES_VIEW_ID);
        Bot.showView(OERBrowser.VIEW_ID);
        CTabFolder tabs = (CTabFolder) view.getMainPane();
        Table table = Bot.ui(() -> {
            tabs.setSelection(1);
            Composite tab = (Composite) tabs.getItem(1).getControl();
            CCombo projects = Bot.named(tab, CCombo.class, AssetListView.PROJECT_WIDGET_NAME);
            assertEquals(List.of("Billing Portal", "Mobile Banking"), List.of(projects.getItems()));
            Bot.choose(projects, "Billing Portal");
            Bot.click(Bot.named(tab, Button.class, AssetListView.SEARCH_WIDGET_NAME));
            return Bot.find(tab, Table.class, t -> true);
        });
        try
        {
            // name [status] and the flags prescribed, used by me, used by the project
            List<String> rows = Bot.ui(() -> {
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
            assertEquals(List.of("Customer Service [DEPLOYED] --U", "Legacy Billing Service [REJECTED] ---",
                "Logging Library [] PMU", "Payment Gateway [] P--"), rows);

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
}

package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.oer.ui.views.OERBrowser;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.PageBookView;
import org.junit.Test;

/** Job 3: the selected asset's fields appear in the Properties view. */
public class AssetPropertiesTest
{
    /** Every row of the tree, expanded, as label to value. */
    static void rows(Tree tree, TreeItem[] items, Map<String, String> rows)
    {
        for (TreeItem item : items)
        {
            SearchTest.expand(item);
            rows.put(item.getText(0), item.getText(1));
            rows(tree, item.getItems(), rows);
        }
    }

    @Test
    public void selectedAssetFieldsAreShown() throws Exception
    {
        OERBrowser view = Results.browser("admin");
        PageBookView sheet = (PageBookView) Bot.showView(OERBrowser.PROPERTIES_VIEW_ID);
        Bot.showView(OERBrowser.VIEW_ID);
        Results.select(view, "payment", "Payment Gateway");
        Map<String, String> rows = new HashMap<String, String>();
        Bot.waitFor(() -> {
            Tree tree = (Tree) sheet.getCurrentPage().getControl();
            rows.clear();
            rows(tree, tree.getItems(), rows);
            // the search result (not a Project Assets row, which has fewer fields) is shown
            return "Payment Gateway".equals(rows.get("Name")) && rows.containsKey("Artifacts");
        }, 20);
        assertEquals("Service", rows.get("Asset type"));
        assertEquals("Registered", rows.get("Registration status"));
        assertEquals("Active", rows.get("Active status"));
        assertEquals("SOAP gateway that authorizes and settles card payments.", rows.get("Description"));
        assertEquals("Payment Gateway API (payment-gateway-api.txt), Client Library (payment-gateway-client.zip), "
            + "Release Notes (release-notes.txt), Installer", rows.get("Artifacts"));
        assertTrue(rows.containsKey("UUID"));
        assertTrue(rows.get("Created").length() > 0);

        // Properties opened anew in the browser's stack shows its message page; the browser's tab
        // then updates no page, and nothing is thrown
        assertEquals(List.of(), Bot.logged(() -> {
            Bot.run(() -> view.getSite().getPage().hideView(sheet));
            Bot.showView(OERBrowser.PROPERTIES_VIEW_ID);
            Bot.showView(OERBrowser.VIEW_ID);
            Thread.sleep(500);
            Bot.run(() -> {});
            return null;
        }));
    }
}

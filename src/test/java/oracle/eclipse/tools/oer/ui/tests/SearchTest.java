package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.oer.ui.views.OERBrowser;
import oracle.eclipse.tools.oer.ui.views.browser.OERBrowserSearchPane;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** Job 1: searching the repository from the Repository Browser view. */
public class SearchTest
{
    static Table results(Composite pane)
    {
        return Bot.find(pane, Table.class, t -> t.getColumnCount() > 0 && t.getColumn(0).getText().equals("Name"));
    }

    static List<String> names(Table table)
    {
        List<String> names = new ArrayList<String>();
        for (TableItem item : table.getItems())
        {
            names.add(item.getText(0));
        }
        return names;
    }

    /** Runs a keyword search in the view and returns the names found. */
    static List<String> search(OERBrowser view, String keyword)
    {
        return Bot.ui(() -> {
            Composite pane = view.getMainPane();
            Bot.type(Bot.named(pane, Text.class, OERBrowserSearchPane.KEYWORD_WIDGET_NAME), keyword);
            Bot.click(Bot.named(pane, Button.class, OERBrowserSearchPane.SEARCH_WIDGET_NAME));
            return names(results(pane));
        });
    }

    @Test
    public void keywordSearchShowsTheMatchingAssets() throws Exception
    {
        Bot.connect("admin");
        OERBrowser view = (OERBrowser) Bot.showView(OERBrowser.VIEW_ID);
        List<String> found = search(view, "payment");
        found.sort(null);
        assertEquals(List.of("Ledger Adapter", "Payment Gateway"), found);
        assertEquals(List.of("Logging Library"), search(view, "logging"));
    }
}

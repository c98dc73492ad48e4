/*
 * Drives the Repository Browser's search pane through its named widgets and checks the asset names
 * returned by keyword searches, by searches limited by ticking a categorization tree node, and the
 * criteria table after rows are added. results finds the results table by its first column
 * heading, names reads column 0 of each row, and search types the keyword, clicks Search and reads
 * the table in one UI-thread call. searchTicked expands tree nodes with synthetic Expand events,
 * ticks a node, runs an empty-keyword search and then clicks Clear, so the tick does not carry
 * into later searches.
 */
package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.eclipse.tools.oer.ui.views.OERBrowser;
import oracle.eclipse.tools.oer.ui.views.browser.OERBrowserSearchPane;
import oracle.eclipse.tools.oer.ui.views.browser.QueryFilterTablePane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

/** Job 1: searching the repository from the Repository Browser view. */
public class SearchTest
{
    static Table results(Composite pane)
    {
        // The column count is checked first so tables without columns are skipped instead of
        // throwing on getColumn(0).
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
            // The table is read directly after the click with no wait, so the click must leave the
            // results already filled.
            return names(results(pane));
        });
    }

    @Test
    public void keywordSearchShowsTheMatchingAssets() throws Exception
    {
        Bot.connect("admin");
        OERBrowser view = (OERBrowser) Bot.showView(OERBrowser.VIEW_ID);
        List<String> found = search(view, "payment");
        // The order of results is not fixed, so this multi-row result is sorted before the
        // comparison; the single-row logging search needs no sort.
        found.sort(null);
        assertEquals(List.of("Ledger Adapter", "Payment Gateway"), found);
        assertEquals(List.of("Logging Library"), search(view, "logging"));
    }

    static void expand(TreeItem item)
    {
        Event e = new Event();
        e.item = item;
        // The Expand event goes out before the item is opened, so any Expand listener sees the
        // item the way it would when a user expands it.
        item.getParent().notifyListeners(SWT.Expand, e);
        item.setExpanded(true);
    }

    /** Expands Lines of Business and Finance, ticks Finance or the named child of it, then searches. */
    static List<String> searchTicked(String name) throws Exception
    {
        Bot.connect("admin");
        OERBrowser view = (OERBrowser) Bot.showView(OERBrowser.VIEW_ID);
        Bot.run(() -> {
            // The categorization tree is told apart from other trees by its first item, Lines of
            // Business.
            Tree tree = Bot.find(view.getMainPane(), Tree.class, t -> t.getItemCount() > 0 && t.getItem(0).getText().equals("Lines of Business"));
            expand(tree.getItem(0));
            TreeItem finance = Arrays.stream(tree.getItem(0).getItems()).filter(i -> i.getText().equals("Finance")).findFirst().get();
            expand(finance);
            // Ticks Finance itself or its named child; findFirst().get() throws when the child is
            // absent.
            TreeItem ticked = name.equals("Finance") ? finance : Arrays.stream(finance.getItems()).filter(i -> i.getText().equals(name)).findFirst().get();
            Event tick = new Event();
            tick.item = ticked;
            ticked.setChecked(true);
            tick.detail = SWT.CHECK;
            // As with a user click, the item is checked first and then a Selection event with
            // CHECK detail is sent, so the pane's listener reads the new checked state.
            tree.notifyListeners(SWT.Selection, tick);
        });
        // An empty keyword leaves the ticked categorization as the only restriction on the search.
        List<String> found = search(view, "");
        Bot.run(() -> Bot.click(Bot.named(view.getMainPane(), Button.class, OERBrowserSearchPane.CLEAR_WIDGET_NAME)));
        found.sort(null);
        return found;
    }

    @Test
    public void tickedCategorizationFindsTheAssetsInItOrItsChildren() throws Exception
    {
        // ticking the expanded Finance ticks its children Accounting and Payments too
        assertEquals(List.of("Ledger Adapter", "Legacy Billing Service", "Payment Gateway"), searchTicked("Finance"));
    }

    @Test
    public void childTickedAloneDoesNotSearchItsGreyCheckedParent() throws Exception
    {
        // Only the asset under Payments is found; the parent shown as grey-checked does not widen
        // the search to Finance's other children.
        assertEquals(List.of("Payment Gateway"), searchTicked("Payments"));
    }

    @Test
    public void anAddedCriterionIsTheRowEdited() throws Exception
    {
        Bot.connect("admin");
        OERBrowser view = (OERBrowser) Bot.showView(OERBrowser.VIEW_ID);
        List<String> found = Bot.ui(() -> {
            Composite pane = view.getMainPane();
            Button add = Bot.named(pane, Button.class, QueryFilterTablePane.ADD_ROW_WIDGET_NAME);
            Bot.click(add);
            Bot.click(add);
            // the first of the two rows selected again, then a third added
            Table criteria = Bot.find(pane, Table.class, t -> t.getColumnCount() > 1 && t.getColumn(1).getText().equals("Field"));
            criteria.setSelection(0);
            criteria.notifyListeners(SWT.Selection, new Event());
            // The new third row, not the reselected first one, must become the row being edited.
            Bot.click(add);
            // each row's operator, the row edited and whether Search is enabled
            List<String> state = new ArrayList<String>();
            for (TableItem item : criteria.getItems())
            {
                state.add(item.getText(2));
            }
            state.add("editing " + criteria.getSelectionIndex());
            state.add("search " + Bot.named(pane, Button.class, OERBrowserSearchPane.SEARCH_WIDGET_NAME).isEnabled());
            Bot.click(Bot.named(pane, Button.class, OERBrowserSearchPane.CLEAR_WIDGET_NAME));
            return state;
        });
        // Three rows, each with the default operator, with the last-added row (index 2) selected
        // and Search enabled.
        assertEquals(List.of("equals", "equals", "equals", "editing 2", "search true"), found);
    }
}

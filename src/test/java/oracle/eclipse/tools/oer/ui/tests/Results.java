package oracle.eclipse.tools.oer.ui.tests;

import oracle.eclipse.tools.oer.ui.views.OERBrowser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

/** Steps the asset tests share: a result row selected as a user selects it, and its context menu. */
public class Results
{
    /** Connects as the user and shows the Repository Browser. */
    static OERBrowser browser(String user) throws Exception
    {
        Bot.connect(user);
        return (OERBrowser) Bot.showView(OERBrowser.VIEW_ID);
    }

    /** Searches for the keyword and selects the result row with the name; returns the results table. */
    static Table select(OERBrowser view, String keyword, String name)
    {
        SearchTest.search(view, keyword);
        return Bot.ui(() -> {
            Table table = SearchTest.results(view.getMainPane());
            Bot.row(table, name, false);
            return table;
        });
    }

    /** Opens the control's context menu and returns the item whose text starts with the prefix. */
    static MenuItem item(Control control, String prefix)
    {
        return Bot.ui(() -> Ui.item(control.getMenu(), text -> text.startsWith(prefix)));
    }

    /** Runs the menu item as a click does. */
    static void run(MenuItem item)
    {
        Bot.run(() -> {
            item.notifyListeners(SWT.Selection, new Event());
            item.getParent().notifyListeners(SWT.Hide, new Event());
        });
    }
}

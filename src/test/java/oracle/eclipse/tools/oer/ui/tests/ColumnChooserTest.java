package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.oer.ui.views.OERBrowser;
import oracle.eclipse.tools.oer.ui.views.browser.OERResultsColumnChooser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.Test;

/** Job 9: the column chooser adds the "Type" column to the results table. */
public class ColumnChooserTest
{
    @Test
    public void addedColumnIsShown() throws Exception
    {
        OERBrowser view = Results.browser("admin");
        SearchTest.search(view, "logging");
        choose(view, OERResultsColumnChooser.ADD_COLUMN_WIDGET_NAME);
        Bot.run(() -> {
            Table table = SearchTest.results(view.getMainPane());
            List<String> columns = new ArrayList<String>();
            for (TableColumn column : table.getColumns())
            {
                columns.add(column.getText());
            }
            assertEquals(List.of("Name", "Version", "Status", "Type"), columns);
            assertEquals("Component", table.getItem(0).getText(3));
        });
        // the default columns again for the tests that follow, and the table rebuilt from them
        choose(view, OERResultsColumnChooser.REMOVE_COLUMN_WIDGET_NAME);
    }

    /** Moves "Type" to the other list of the column chooser with the button, and presses OK. */
    private static void choose(OERBrowser view, String button)
    {
        Bot.expectDialog(shell -> {
            org.eclipse.swt.widgets.List list = Bot.find(shell, org.eclipse.swt.widgets.List.class, l -> l.indexOf("Type") >= 0);
            list.select(list.indexOf("Type"));
            list.notifyListeners(SWT.Selection, new Event());
            Bot.click(Bot.named(shell, Button.class, button));
            Bot.click(Bot.button(shell, "OK"));
        });
        Bot.run(() -> Bot.click(Bot.named(view.getMainPane(), Button.class, OERBrowser.CUSTOMIZE_RESULTS_WIDGET_NAME)));
    }
}

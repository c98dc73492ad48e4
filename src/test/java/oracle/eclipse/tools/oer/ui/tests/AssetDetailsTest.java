package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;

import java.util.List;

import oracle.eclipse.tools.oer.ui.views.OERBrowser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * Job 4: selecting an asset shows its detail page in the workbench browser; with automatic
 * opening turned off, "Show in Asset Details" shows it.
 */
public class AssetDetailsTest
{
    /** The workbench's browser, or null when none is open. */
    static Browser browser()
    {
        try
        {
            return Bot.find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Browser.class, b -> true);
        }
        catch (AssertionError e)
        {
            return null;
        }
    }

    static String shownPage()
    {
        return browser() == null ? "" : browser().getUrl();
    }

    static void toggleAutomaticOpening(OERBrowser view, boolean off)
    {
        Bot.run(() -> {
            Button toggle = Bot.named(view.getMainPane(), Button.class, OERBrowser.TOGGLE_ASSET_WIDGET_NAME);
            toggle.setSelection(off);
            toggle.notifyListeners(SWT.Selection, new Event());
        });
    }

    @Test
    public void detailPageFollowsTheSelectionOrTheAction() throws Exception
    {
        OERBrowser view = Results.browser("admin");
        Table table = Results.select(view, "payment", "Ledger Adapter");
        Bot.waitFor(() -> shownPage().equals(Bot.URL + "/asset-details?id=1005"), 30);
        Bot.waitFor(() -> browser().getText().contains("Ledger Adapter"), 30);
        // a new selection in the browser still reaches the page while another part is active, as
        // when the Asset Relationships view is dragged aside and used
        Bot.showView(IPageLayout.ID_PROJECT_EXPLORER);
        Results.select(view, "payment", "Payment Gateway");
        Bot.waitFor(() -> shownPage().equals(Bot.URL + "/asset-details?id=1002"), 30);

        toggleAutomaticOpening(view, true);
        try
        {
            Results.select(view, "queue", "Message Queue Client");
            Thread.sleep(1000);
            assertEquals(Bot.URL + "/asset-details?id=1002", Bot.ui(AssetDetailsTest::shownPage));
            Results.run(Results.item(table, "Show in Asset Details"));
            Bot.waitFor(() -> shownPage().equals(Bot.URL + "/asset-details?id=1006"), 30);
        }
        finally
        {
            toggleAutomaticOpening(view, false);
        }
        // the asset last shown automatically is no longer the one on the page
        Results.select(view, "payment", "Payment Gateway");
        Bot.waitFor(() -> shownPage().equals(Bot.URL + "/asset-details?id=1002"), 30);

        // a reopened Repository Browser drives the page alone, with nothing logged by the closed one
        assertEquals(List.of(), Bot.logged(() -> {
            Bot.run(() -> view.getSite().getPage().hideView(view));
            Results.select(Results.browser("admin"), "payment", "Ledger Adapter");
            Bot.waitFor(() -> shownPage().equals(Bot.URL + "/asset-details?id=1005"), 30);
            return null;
        }));
        // and so does one reopened after it was closed, while not active, with another window active
        assertEquals(List.of(), Bot.logged(() -> {
            OERBrowser closed = Results.browser("admin");
            Bot.showView(IPageLayout.ID_PROJECT_EXPLORER);
            Bot.closeFromOtherWindow(closed);
            Results.select(Results.browser("admin"), "queue", "Message Queue Client");
            Bot.waitFor(() -> shownPage().equals(Bot.URL + "/asset-details?id=1006"), 30);
            return null;
        }));
    }
}

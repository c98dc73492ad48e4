package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/**
 * Job 6: "Show in Repository" on a result row hands the asset's page to the system browser
 * (./run.sh test makes that a desktop entry that notes the URL in OER_TEST_LAUNCHED).
 */
public class ShowInRepositoryTest
{
    @Test
    public void theAssetPageOpensInTheSystemBrowser() throws Exception
    {
        Path launched = Paths.get(System.getenv("OER_TEST_LAUNCHED"));
        Table table = Results.select(Results.browser("admin"), "payment", "Payment Gateway");
        MenuItem item = Results.item(table, "Show in Asset Repository");
        assertTrue(Bot.ui(item::isEnabled));
        Results.run(item);
        Bot.waitFor(() -> Files.exists(launched) && Files.readString(launched).endsWith("\n"), 20);
        assertEquals(Bot.URL + "/asset?id=1002", Files.readAllLines(launched).get(0));
    }
}

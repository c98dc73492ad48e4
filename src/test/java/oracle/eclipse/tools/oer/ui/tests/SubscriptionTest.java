package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.renrevik.registry.openapi.client.RegistryClient;

import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/** Job 7: the Subscribe action subscribes on the server, and the label of the same selection then offers Unsubscribe. */
public class SubscriptionTest
{
    @Test
    public void subscribeThenUnsubscribe() throws Exception
    {
        RegistryClient server = new RegistryClient(Bot.URL);
        server.login("alice", "alice");
        Table table = Results.select(Results.browser("alice"), "logging", "Logging Library");
        MenuItem item = Results.item(table, "Subscribe");
        assertEquals("Subscribe to Asset", Bot.ui(item::getText));
        Results.run(item);
        assertArrayEquals(new long[] { 1003 }, server.getSubscribedAssetIds());

        // the same, unchanged selection now offers Unsubscribe
        item = Results.item(table, "Unsubscribe");
        assertEquals("Unsubscribe from Asset", Bot.ui(item::getText));
        Results.run(item);
        assertArrayEquals(new long[0], server.getSubscribedAssetIds());
    }
}

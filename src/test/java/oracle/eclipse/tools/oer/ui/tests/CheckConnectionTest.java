/*
 * Checks that the Check Connection menu action reports both states. With the connection closed, it
 * shows the not-connected message; after Bot.connect, the last text recorded is just Asset
 * Repository. Each resulting dialog is closed by a handler registered before the menu runs.
 */
package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import oracle.eclipse.tools.oer.preferences.OERPreferences;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** Job 17: "Check Connection" from the action set's menu. */
public class CheckConnectionTest
{
    @Test
    public void reportsTheConnectionState() throws Exception
    {
        Bot.run(() -> OERPreferences.get().closeOERConnection());
        Bot.expectDialog(Shell::close);
        Bot.run(() -> Ui.runMenu("Asset Repository", "Check Connection"));
        assertTrue(Ui.last(), Ui.last().contains("You are not connected to an asset repository. Connect to a repository first."));
        Bot.connect("alice");
        Bot.expectDialog(Shell::close);
        Bot.run(() -> Ui.runMenu("Asset Repository", "Check Connection"));
        assertEquals("Asset Repository", Ui.last());
    }
}

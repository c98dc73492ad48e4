/*
 * Runs the connect wizard from its action, first with a wrong password and then with the right
 * one, and checks what the preferences hold afterwards. A failed Test Connection keeps both Finish
 * and Next > disabled. On the second page, the project combo and the artifact store combo carry no
 * labels, so they are told apart by their first items. The final assertions read the connection
 * status, URL, user, project id, store name and usage-detection flag back from OERPreferences.
 */
package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.views.actions.OERConnectionAction;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** Job 10: the connect wizard, with a wrong password first. */
public class ConnectWizardTest
{
    @Test
    public void wizardConnectsAndStoresTheChosenSettings() throws Exception
    {
        Bot.run(() -> OERPreferences.get().closeOERConnection());
        Shell wizard = Ui.open(() -> new OERConnectionAction().run());
        Bot.run(() -> {
            Bot.type(Ui.field(wizard, "The address of the asset repository, without a trailing slash"), Bot.URL);
            Bot.type(Ui.field(wizard, "Your user name in the asset repository"), "alice");
            Bot.type(Ui.field(wizard, "Your password in the asset repository"), "wrong");
        });
        Ui.press(wizard, "Test Connection");
        assertTrue(Ui.last(), Ui.last().contains("Wrong user name or password"));
        assertFalse(Ui.enabled(wizard, "Finish"));
        assertFalse(Ui.enabled(wizard, "Next >"));

        // Only after the right password is typed and the test is repeated does the wizard let Next
        // > proceed.
        Bot.run(() -> Bot.type(Ui.field(wizard, "Your password in the asset repository"), "alice"));
        Ui.press(wizard, "Test Connection");
        Ui.press(wizard, "Next >");
        Bot.run(() -> {
            // The project is chosen by name and saved as its repository id, which the assertion
            // below expects to be 11.
            Bot.choose(Bot.find(wizard, CCombo.class, c -> c.indexOf("<no project>") == 0), "Billing Portal");
            Bot.click(Bot.button(wizard, "Enable automatic usage detection"));
            Bot.choose(Bot.find(wizard, CCombo.class, c -> c.indexOf("<None>") == 0), "Build Archive");
        });
        Ui.press(wizard, "Finish");
        Ui.waitClosed(wizard);

        OERPreferences prefs = OERPreferences.get();
        ConnectionConfiguration cc = prefs.getConnectionConfiguration();
        // The wizard leaves the stored configuration connected, not just tested.
        assertEquals(Connection.ConnectionStatus.Connected, cc.getConnectionStatus());
        assertEquals(Bot.URL + " alice", cc.getUrl() + " " + cc.getUser());
        // The method name stands as the preferences class spells it; the value is the id of the
        // project chosen on the second page.
        assertEquals(11L, prefs.getWorkspaceDefaultAlerProject());
        assertEquals("Build Archive", prefs.getScmSpecName());
        assertTrue(prefs.isUsageDetectionEnabled());
    }
}

/*
 * Seeds the workspace preferences with a connection configuration and default project ID 11, then
 * drives the repository preference page inside the Preferences dialog. It types a URL ending in a
 * slash to raise the page's error, then presses Restore Defaults, picks another project and
 * applies. Afterwards it checks that the stored project ID, the stored configuration and the
 * connection status all match what was chosen.
 */
package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;

import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.views.preferences.OERPreferencePage;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * Job 11: the workspace repository preference page, opened as the Preferences dialog opens it; Restore
 * Defaults undoes a wrong URL and keeps the stored single sign-on settings.
 */
public class WorkspacePreferencePageTest
{
    @Test
    public void okStoresTheChosenDefaultProject() throws Exception
    {
        ConnectionConfiguration cc = new ConnectionConfiguration();
        cc.setUrl(Bot.URL);
        cc.setUser("admin");
        cc.setPassword("admin");
        cc.setCMAEnabled(true);
        cc.setSSOUsernameHeader("X-User");
        Bot.run(() -> {
            try
            {
                OERPreferences.get().updateConnectionConfiguration(cc);
            }
            catch (RepositoryException e)
            {
                // Wrapped unchecked so that a failed update still escapes the lambda and fails the
                // test.
                throw new RuntimeException(e);
            }
            OERPreferences.get().setWorkspaceDefaultAlerProject(11L);
        });
        Shell dialog = Ui.open(() -> PreferencesUtil.createPreferenceDialogOn(null, OERPreferencePage.PAGE_ID, null, null).open());
        PreferencePage page = Ui.page(dialog);
        Text url = Bot.ui(() -> Ui.field(dialog, "The address of the asset repository, without a trailing slash"));
        // The trailing slash is what triggers the error message asserted on the next line.
        Bot.run(() -> Bot.type(url, Bot.URL + "/"));
        assertEquals("The repository URL must not end with \"/\".", Bot.ui(page::getErrorMessage));
        Ui.press(dialog, "Restore Defaults");
        // Restore Defaults must bring back the URL seeded in the configuration, not the typed one.
        assertEquals(Bot.URL, Bot.ui(url::getText));
        // The project combo is the CCombo whose first item is the "<no project>" entry.
        CCombo projects = Bot.ui(() -> Bot.find(dialog, CCombo.class, c -> c.indexOf("<no project>") == 0));
        // The seeded ID 11 is expected to show as this project, and choosing "Mobile Banking"
        // below is expected to store 12.
        assertEquals("Billing Portal", Bot.ui(projects::getText));
        Bot.run(() -> Bot.choose(projects, "Mobile Banking"));
        Ui.press(dialog, "Apply and Close");
        Ui.waitClosed(dialog);
        assertEquals(12L, OERPreferences.get().getWorkspaceDefaultAlerProject());
        // Comparing with cc checks that neither Restore Defaults nor applying replaced the seeded
        // user, CMA and SSO settings.
        assertEquals(cc, OERPreferences.get().getConnectionConfiguration());
        assertEquals(Connection.ConnectionStatus.Connected, cc.getConnectionStatus());
    }
}

/*
 * Opens a project's property dialog on ProjectPropertyPage, turns on project settings, picks a
 * repository project and an artifact store, and checks that an empty project path shows an error
 * and disables Apply and Close. Once a path is entered, pressing Apply and Close stores the
 * settings, which stored reads back as one string. The test then closes the repository connection,
 * reopens the dialog, presses Apply and Close unchanged, and expects the same stored string.
 */
package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import oracle.eclipse.tools.oer.preferences.AlProjectPreferences;
import oracle.eclipse.tools.oer.preferences.AquaLogicCommonConfig;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.views.preferences.ProjectPropertyPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** Job 14: a project's own repository settings, from its property dialog. */
public class ProjectPropertyPageTest
{
    @Test
    public void okStoresTheProjectSettings() throws Exception
    {
        Bot.connect("admin");
        IProject project = Bot.project("Settings");
        Shell dialog = Ui.open(() -> PreferencesUtil.createPropertyDialogOn(null, project, ProjectPropertyPage.class.getName(), null, null).open());
        PreferencePage page = Ui.page(dialog);
        Text path = Bot.ui(() -> Ui.after(dialog, "Project path:", Text.class));
        Bot.run(() -> {
            Bot.click(Bot.button(dialog, "Use project settings"));
            // The combos have no widget names, so each is found by its first entry, the
            // placeholder it shows when nothing is chosen.
            Bot.choose(Bot.find(dialog, CCombo.class, c -> c.indexOf("<no project>") == 0), "Billing Portal");
            Bot.choose(Bot.find(dialog, CCombo.class, c -> c.indexOf("<None>") == 0), "Team Subversion");
            Bot.type(path, "");
        });
        // Clearing the path while project settings are on must make the page invalid, with this
        // error and a disabled button.
        assertEquals("Enter the project path in the artifact store.", Bot.ui(page::getErrorMessage));
        assertFalse(Ui.enabled(dialog, "Apply and Close"));
        Bot.run(() -> Bot.type(path, "billing/trunk"));
        Ui.press(dialog, "Apply and Close");
        Ui.waitClosed(dialog);
        // The expected string holds the use-project flag, the chosen project's id, the artifact
        // store name and the path, in that order.
        assertEquals("true 11 Team Subversion billing/trunk", stored(project));

        // disconnected, the page loads nothing, and OK keeps what is stored
        Bot.run(() -> OERPreferences.get().closeOERConnection());
        Shell again = Ui.open(() -> PreferencesUtil.createPropertyDialogOn(null, project, ProjectPropertyPage.class.getName(), null, null).open());
        Ui.press(again, "Apply and Close");
        Ui.waitClosed(again);
        assertEquals("true 11 Team Subversion billing/trunk", stored(project));
    }

    static String stored(IProject project)
    {
        AquaLogicCommonConfig config = AlProjectPreferences.getAlProjectPreferences(project);
        // The settings are read from the project's own preferences, not from the page, so the
        // check covers what was written.
        return config.useProjectPreferences() + " " + config.getDefaultAlerProjectId() + " " + config.getArtifactStore() + " "
            + config.getScmProjectPath();
    }
}

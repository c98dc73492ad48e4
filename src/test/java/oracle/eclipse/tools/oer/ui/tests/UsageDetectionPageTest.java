/*
 * Ticks a project on the usage-detection preference page and checks what applying the page does:
 * detection is on, the project has the nature, and the extraction monitor builder comes first in
 * its build spec.
 */
package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrevik.registry.eclipse.monitoring.preferences.RenrevikMonitoringPreferencePage;

import oracle.eclipse.tools.oer.preferences.OERPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** Job 12: the usage-detection preference page gives a ticked project the nature and its builder. */
public class UsageDetectionPageTest
{
    @Test
    public void tickedProjectGetsTheNature() throws Exception
    {
        Bot.connect("admin");
        IProject project = Bot.project("Monitored");
        // Set on the UI thread before the dialog opens, so the master checkbox starts enabled and
        // cleared, as the assertion below requires; 11 is the default project.
        Bot.run(() -> {
            OERPreferences.get().setWorkspaceDefaultAlerProject(11L);
            OERPreferences.get().setUsageDetection(false);
        });
        Shell dialog = Ui.open(() -> PreferencesUtil.createPreferenceDialogOn(null, RenrevikMonitoringPreferencePage.class.getName(), null, null).open());
        Bot.run(() -> {
            Button master = Bot.button(dialog, "Enable automatic usage detection");
            assertTrue(master.isEnabled() && !master.getSelection());
            Bot.click(master);
            // The projects table is the first table whose first row has text, which skips empty
            // tables elsewhere in the dialog.
            Table projects = Bot.find(dialog, Table.class, t -> t.getItemCount() > 0 && t.getItem(0).getText().length() > 0);
            Bot.row(projects, "Monitored", true);
        });
        // Apply and Close commits the page; the nature and builder are checked only after the
        // dialog is gone.
        Ui.press(dialog, "Apply and Close");
        Ui.waitClosed(dialog);
        assertTrue(project.hasNature("oracle.eclipse.tools.oer.ui.renrevikNature"));
        assertEquals("oracle.eclipse.tools.oer.ui.extractionMonitorBuilder", project.getDescription().getBuildSpec()[0].getBuilderName());
        assertTrue(OERPreferences.get().isUsageDetectionEnabled());
    }
}

/*
 * Opens the suite's root preference page, then its root property page for a new project, and
 * checks that each dialog's described contents include its one line. Each dialog is cancelled
 * before the next one opens.
 */
package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** Job 13: the suite's root preference and property pages show their one line. */
public class SuitePagesTest
{
    @Test
    public void rootPagesShowTheirMessage() throws Exception
    {
        IProject project = Bot.project("Suite");
        // open() blocks until the dialog closes, so Ui.open runs it asynchronously and returns the
        // shell once it is shown.
        Shell prefs = Ui.open(() -> PreferencesUtil.createPreferenceDialogOn(null,
            "oracle.eclipse.tools.oer.ui.preferences.AquaLogicSuitePreferencePage", null, null).open());
        String shown = Bot.ui(() -> Bot.describe(prefs));
        assertTrue(shown, shown.contains("Settings of the asset repository tools. Expand this node to see them."));
        Ui.press(prefs, "Cancel");
        Shell props = Ui.open(() -> PreferencesUtil.createPropertyDialogOn(null, project,
            "oracle.eclipse.tools.oer.ui.preferences.OERSuitePropertyPage", null, null).open());
        shown = Bot.ui(() -> Bot.describe(props));
        assertTrue(shown, shown.contains("Asset repository settings of this project. Expand this node to see them."));
        Ui.press(props, "Cancel");
    }
}

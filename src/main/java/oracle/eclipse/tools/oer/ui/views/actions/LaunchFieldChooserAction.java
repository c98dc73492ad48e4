/*
 * Opens the results column chooser in a new top-level shell and, when the user confirms with OK,
 * has the results pane rebuild its table so the chosen columns show.
 */
package oracle.eclipse.tools.oer.ui.views.actions;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.ui.views.browser.OERBrowserResultsPane;
import oracle.eclipse.tools.oer.ui.views.browser.OERResultsColumnChooser;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class LaunchFieldChooserAction extends Action {

    private static final ResourceLoader _resourceLoader = new ResourceLoader(LaunchFieldChooserAction.class);

    /**
     * Pane whose table is rebuilt after the chooser is confirmed; supplied at construction.
     */
    private OERBrowserResultsPane _resultsPane;

    public LaunchFieldChooserAction(OERBrowserResultsPane resultsPane) {

        setText(_resourceLoader.resource("field-chooser"));
        _resultsPane = resultsPane;
    }

    @Override
    public void run() {

        // Only the MIRRORED bit of the active workbench window's shell is checked; no other style
        // bit is copied.
        int style = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getStyle();
        int topLevelStyleBit;

        // carry the workbench shell's orientation over to the chooser shell
        if ((style & SWT.MIRRORED) != 0) {
            topLevelStyleBit = SWT.RIGHT_TO_LEFT;
        } else {
            topLevelStyleBit = SWT.NONE;
        }

        // The chooser gets its own parent shell, which is disposed as soon as the chooser closes,
        // whatever the result.
        Shell startupShell = new Shell(topLevelStyleBit);

        OERResultsColumnChooser chooser = new OERResultsColumnChooser(startupShell);
        int ret = chooser.open();
        startupShell.dispose();

        // Cancelling or closing the chooser leaves the table as it was.
        if (ret == Window.OK) {
            _resultsPane.rebuildResultTable();
        }
    }
}

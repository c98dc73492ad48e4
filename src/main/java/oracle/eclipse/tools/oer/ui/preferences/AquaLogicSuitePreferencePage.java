/*
 * Adds a workbench preference page whose only content is a label with the localized "msg" text; it
 * stores no preferences and applies none.
 */
package oracle.eclipse.tools.oer.ui.preferences;

import oracle.eclipse.tools.common.util.ResourceLoader;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page that only displays a message label.
 */
public class AquaLogicSuitePreferencePage extends PreferencePage
    implements IWorkbenchPreferencePage
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(AquaLogicSuitePreferencePage.class);
	
    /**
     * The page keeps no state, so there is nothing to prepare from the workbench.
     */
    public void init(IWorkbench workbench)
    {
 
    }

    /**
     * {@inheritDoc}
     */
    protected Control createContents(Composite parent)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setText(_resourceLoader.resource("msg"));
        return label;
    }
}

/*
 * Adds a property page whose only content is a label with the localized "msg" text; it reads and
 * writes no properties.
 */
package oracle.eclipse.tools.oer.ui.preferences;

import oracle.eclipse.tools.common.util.ResourceLoader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page that only displays a message label.
 */
public class OERSuitePropertyPage extends PropertyPage
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(OERSuitePropertyPage.class);
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createContents(Composite parent)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setText(_resourceLoader.resource("msg"));

        // The label is the page's whole control.
        return label;
    }
}

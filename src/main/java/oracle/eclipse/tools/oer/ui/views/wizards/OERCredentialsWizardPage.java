/*
 * Hosts an OERCredentialsPane and implements the solicitor callbacks it uses. connectionTested
 * records the latest result and, on success, hands the pane's configuration to the enclosing
 * OERConnectionWizard. runnableComplete turns the recorded result into the page's message, its
 * completion state and refreshed wizard buttons, while statusUpdated mirrors status messages as
 * the error text.
 */
package oracle.eclipse.tools.oer.ui.views.wizards;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.views.widgets.IOERCredentialSolicitor;
import oracle.eclipse.tools.oer.ui.views.widgets.OERCredentialsPane;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class OERCredentialsWizardPage extends WizardPage implements IOERCredentialSolicitor
{
    private final static ResourceLoader _resourceLoader = new ResourceLoader( OERCredentialsWizardPage.class );
    private OERCredentialsPane _credentialsPane;
    /**
     * Holds the latest test result, so a later failure overrides an earlier success.
     */
    private boolean _connectionTested = false;

    public OERCredentialsWizardPage()
    {
        super( OERCredentialsWizardPage.class.getName() );
        setTitle( _resourceLoader.resource( "title" ) );
        setDescription( _resourceLoader.resource( "desc" ) );
        setMessage( _resourceLoader.resource( "msg" ) );
        setImageDescriptor( Activator.Images.REPO_CONNECT_WIZARD_ICON.getImageDescriptor() );
    }

    @Override
    public void createControl( Composite parent )
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp( parent,
                "oracle.eclipse.tools.oer.aler_connection_page_context" );
        _credentialsPane = new OERCredentialsPane( this );
        Composite c = _credentialsPane.getComposite( parent );
        setControl( c );
        // Stays incomplete until runnableComplete sees a successful test.
        setPageComplete( false );
    }

    public void connectionTested( boolean successfulTest )
    {
        // A failed test only resets the flag; a configuration handed over by an earlier success
        // stays in the wizard.
        _connectionTested = successfulTest;
        if( _connectionTested )
        {
            // The cast requires the page to be added to an OERConnectionWizard.
            OERConnectionWizard wiz = (OERConnectionWizard) getWizard();
            wiz.setConnectionConfiguration( _credentialsPane.getConnectionConfiguration() );
        }
    }

    public void statusUpdated( IStatus status )
    {
        // A null status clears the error message.
        setErrorMessage( status == null ? null : status.getMessage() );
    }

    public IRunnableContext getRunnableContext()
    {
        return getContainer();
    }

    public void runnableComplete()
    {
        if( !_connectionTested )
        {
            setErrorMessage( _resourceLoader.resource( "unsuccessful-connection-msg" ) );
        }
        else
        {
            setErrorMessage( null );
            setMessage( _resourceLoader.resource( "successful-connection-msg" ), WizardPage.INFORMATION );
        }
        // Completion follows the recorded result, and updateButtons is needed so the container's
        // Next and Finish buttons reflect it.
        setPageComplete( _connectionTested );
        getContainer().updateButtons();
    }
}

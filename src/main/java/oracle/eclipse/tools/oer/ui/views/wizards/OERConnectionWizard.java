/*
 * Two-page connection wizard, credentials first and then usage tracking. The credentials page
 * hands a tested ConnectionConfiguration to setConnectionConfiguration, which keeps it and
 * forwards it to the usage tracking page, and the getters read the outcome from that page after
 * the wizard closes.
 */
package oracle.eclipse.tools.oer.ui.views.wizards;

import com.renrevik.registry.openapi.entity.Project;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;

import org.eclipse.jface.wizard.Wizard;

public class OERConnectionWizard extends Wizard
{
    private final static ResourceLoader _resourceLoader = new ResourceLoader( OERConnectionWizard.class );
    private ConnectionConfiguration _connectionConfiguration = null;
    private OERCredentialsWizardPage _credentialsWizardPage = new OERCredentialsWizardPage();
    private OERUsageTrackingWizardPage _usageTrackingPage = new OERUsageTrackingWizardPage();

    public OERConnectionWizard()
    {
        setWindowTitle( _resourceLoader.resource( "title" ) );
        // The credentials page passes this wizard's container out as its runnable context, so the
        // container needs a progress monitor.
        setNeedsProgressMonitor( true );
    }

    @Override
    public void addPages()
    {
        addPage( _credentialsWizardPage );
        addPage( _usageTrackingPage );
    }

    @Override
    public boolean performFinish()
    {
        // Finish relies on a tested configuration having been stored; the credentials page stays
        // incomplete until a test succeeds.
        assert _connectionConfiguration != null;
        return true;
    }

    public void setConnectionConfiguration( ConnectionConfiguration connectionConfiguration )
    {
        _connectionConfiguration = connectionConfiguration;
        _usageTrackingPage.setConnectionConfiguration( _connectionConfiguration );
    }

    public ConnectionConfiguration getConnectionConfiguration()
    {
        return _connectionConfiguration;
    }

    public boolean isUsageDetectionEnabled()
    {
        return _usageTrackingPage.isUsageDetectionEnabled();
    }

    public long getDefaultProjectId()
    {
        Project alerProject = _usageTrackingPage.getDefaultProject();
        // -1 means no default project was chosen.
        return alerProject == null ? -1L : alerProject.getID();
    }

    public String getSelectedScm()
    {
        return _usageTrackingPage.getSelectedScm();
    }
}

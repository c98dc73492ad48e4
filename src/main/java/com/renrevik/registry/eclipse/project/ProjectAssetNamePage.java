package com.renrevik.registry.eclipse.project;

import com.renrevik.registry.openapi.entity.AssetType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.util.StringUtil;
import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.OER;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page used to create and build assets from projects that specifies the
 * asset details such as the asset name, version, type and description.
 */

public class ProjectAssetNamePage extends WizardPage {
    // archive asset information
    private Text                _nameText;
    private Text                _versionText;
    private Text                _descText;
    private Text                _commentsText;
    private Combo               _typeCombo;
    /**
     * Keyed by display name, so two types sharing a display name keep only the ID put in last.
     */
    private Map<String, Long>   _typeMap;

    /**
     * Constructor.
     * 
     * @param pageName
     *            the page name
     */
    public ProjectAssetNamePage( String pageName ) {
        this( pageName,  Messages.getString("ProjectAssetNamePage.title") ); //$NON-NLS-1$
    }

    /**
     * Constructor.
     * 
     * @param pageName
     *            the page name
     * @param title
     *            the title
     */
    public ProjectAssetNamePage( String pageName, String title ) {
        super( pageName, title, Activator.Images.PROJECT_ASSET_WIZARD_ICON
                .getImageDescriptor() );

        // we assume we're connected in this flow
        	ConnectionConfiguration cc = OERPreferences
				.get().getConnectionConfiguration();
        // Only checked when assertions are enabled; createControl also reads the connection from
        // the same configuration.
        assert cc.getConnectionStatus() == Connection.ConnectionStatus.Connected;
    }

    /**
     * Creates the dialog control.
     * 
     * @param parent
     *            the parent control
     */
    public void createControl( Composite parent ) {
        // provide context sensitive help for this page
        PlatformUI.getWorkbench().getHelpSystem().setHelp( parent,
                "oracle.eclipse.tools.oer.aler_submit_archive_asset_details_page_context" ); //$NON-NLS-1$

        setDescription( Messages.getString("ProjectAssetNamePage.0") ); //$NON-NLS-1$

        Composite nameComposite = new Composite( parent, SWT.NONE );
        GridLayout nameLayout = new GridLayout();
        nameLayout.numColumns = 2;
        nameComposite.setLayout( nameLayout );
        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        nameComposite.setLayoutData( data );

        // name label
        Label nameLabel = new Label( nameComposite, SWT.LEFT );
        nameLabel.setText( Messages.getString("ProjectAssetNamePage.2") ); //$NON-NLS-1$

        // name text widget
        _nameText = new Text( nameComposite, SWT.SINGLE | SWT.BORDER );
        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        _nameText.setLayoutData( data );
        _nameText.addModifyListener( new ModifyListener() {
            public void modifyText( ModifyEvent e ) {
                verifyPage();
            }
        } );

        // version label
        Label versionLabel = new Label( nameComposite, SWT.LEFT );
        versionLabel.setText( Messages.getString("ProjectAssetNamePage.5") ); //$NON-NLS-1$
        // version text widget
        _versionText = new Text( nameComposite, SWT.SINGLE | SWT.BORDER );
        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        _versionText.setLayoutData( data );
        _versionText.addModifyListener( new ModifyListener() {
            public void modifyText( ModifyEvent e ) {
                verifyPage();
            }
        } );

        // type label
        Label typeLabel = new Label( nameComposite, SWT.LEFT );
        typeLabel.setText( Messages.getString("ProjectAssetNamePage.6") ); //$NON-NLS-1$

        // type composite widget
        _typeCombo = new Combo( nameComposite, SWT.READ_ONLY );
        // initialize the types
        OER oerInterface = OERPreferences
                .get().getConnectionConfiguration().getConnection().getOERInterface();
        // Only checked when assertions are enabled.
        assert oerInterface != null;

        try {
            // On a repository error the type list stays empty, and verifyPage then reports the
            // missing type.
            Collection<AssetType> assetTypes = oerInterface.getAssetTypes();
            _typeMap = new HashMap<String, Long>();

            for ( Iterator<AssetType> i = assetTypes.iterator(); i.hasNext(); ) {
                AssetType at = i.next();
                _typeCombo.add( at.getDisplayName() );
                // The combo entry and the map key use the same display name, which is what lets
                // getTypeID resolve the combo text.
                _typeMap.put( at.getDisplayName(), new Long( at.getID() ) );
            }
        }
        catch ( RepositoryException re ) {
            DialogService.showErrorDialog( re );
            LogUtil.logException( Activator.getDefault(), re );
        }

        // On an empty type list nothing is selected, and verifyPage then reports the missing type.
        _typeCombo.select( 0 );
        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        _typeCombo.setLayoutData( data );

        // description label
        Label descLabel = new Label( nameComposite, SWT.LEFT );
        descLabel.setText( Messages.getString("ProjectAssetNamePage.9") ); //$NON-NLS-1$

        // description text widget
        _descText = new Text( nameComposite, SWT.BORDER | SWT.MULTI );
        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        _descText.setLayoutData( data );
        // Description is required by verifyPage, so its edits re-run the check; comments are
        // optional and have no listener.
        _descText.addModifyListener( new ModifyListener() {
            public void modifyText( ModifyEvent e ) {
                verifyPage();
            }
        } );

        // comments label
        Label commentsLabel = new Label( nameComposite, SWT.LEFT );
        commentsLabel.setText( Messages.getString("ProjectAssetNamePage.10") ); //$NON-NLS-1$

        // comments text widget
        _commentsText = new Text( nameComposite, SWT.BORDER | SWT.MULTI );
        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        _commentsText.setLayoutData( data );

        // The page starts incomplete and can only become complete through an edit to the name,
        // version or description.
        setPageComplete( false );
        setControl( nameComposite );
    }

    /**
     * Returns the asset name.
     * 
     * @return The name of the asset.
     */
    public String getName() {
        return _nameText.getText();
    }

    /**
     * Returns the asset version.
     * 
     * @return The the assets version.
     */
    public String getVersion() {
        return _versionText.getText();
    }

    /**
     * Returns the asset type display name.
     * 
     * @return The asset type display name.
     */
    public String getType() {
        return _typeCombo.getText();
    }

    /**
     * Returns the asset type-ID.
     * 
     * @return The asset type-ID.
     */
    public long getTypeID() {
        // Requires the combo text to be a key in _typeMap; otherwise the lookup yields null and
        // unboxing throws NullPointerException.
        return _typeMap.get( getType() ).longValue();
    }

    /**
     * Returns the assets description.
     * 
     * @return The asset description.
     */
    public String getDesc() {
        return _descText.getText();
    }

    /**
     * Returns the asset comments.
     * 
     * @return The asset comments.
     */
    public String getComments() {
        return _commentsText.getText();
    }

    /**
     * Checks the contents of the page, displaying an error message or allowing
     * the user to continue as necessary.
     */
    private void verifyPage() {
        String msg = null;
        // Checks run in order and only the first failure is shown; version and comments are never
        // required.
        if ( StringUtil.isEmpty( _nameText.getText().trim() ) ) {
            msg = Messages.getString("asset-name-required-error-msg"); //$NON-NLS-1$
        }
        else if ( _typeCombo.getSelectionIndex() == -1 ) {
            msg = Messages.getString("asset-type-required-error-msg"); //$NON-NLS-1$
        }
        else if ( StringUtil.isEmpty( _descText.getText().trim() ) ) {
            msg = Messages.getString("asset-desc-required-error-msg"); //$NON-NLS-1$
        }

        setErrorMessage( msg );
        // A null message clears the error and marks the page complete.
        setPageComplete( msg == null );
    }
}

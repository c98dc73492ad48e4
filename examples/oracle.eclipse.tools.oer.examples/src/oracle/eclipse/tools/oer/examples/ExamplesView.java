/*
 * Shows a view whose three buttons each start one example, with _resultText as the output every
 * example writes to. createPartControl builds the buttons, the project field and the result text,
 * and must run before any button can fire, because both Text fields are set there. The graph
 * button opens GraphExampleView, and the wizard button shows AquaLogicWizardPage in a one-page
 * wizard and prints its settings when Finish is pressed. The metadata button checks the project
 * name and the repository connection, writes a random submission UUID into the project, then reads
 * it back through a separate OERMetadataUtil.
 */
package oracle.eclipse.tools.oer.examples;

import java.util.UUID;

import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.preferences.AquaLogicCommonConfig;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.views.actions.OERMetadataUtil;
import oracle.eclipse.tools.oer.ui.views.actions.OERMetadataUtil.OERSubmissionMetadata;
import oracle.eclipse.tools.oer.ui.views.wizards.AquaLogicWizardPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * Opens the examples: the graph example view, a one-page wizard holding AquaLogicWizardPage, and
 * the metadata example, which writes a project's submission metadata and reads it back. What the
 * wizard and the metadata example read back is shown in the text at the bottom.
 */
public class ExamplesView extends ViewPart
{
    public static final String VIEW_ID = "oracle.eclipse.tools.oer.examples.ExamplesView";

    /**
     * Holds the name of the project the metadata example works on; it is read only when that
     * button is pressed.
     */
    private Text _projectText;
    /**
     * Read-only output shared by all three examples; each example replaces its whole text rather
     * than appending to it.
     */
    private Text _resultText;

    @Override
    public void createPartControl(Composite parent)
    {
        // Three columns: the first two buttons span a full row each, the metadata button takes one
        // cell so that the "Project:" label and field share its row, and the result text spans all
        // three on the last row.
        parent.setLayout(new GridLayout(3, false));
        button(parent, "Graph Example", 3, this::openGraph);
        button(parent, "Wizard Page Example", 3, this::openWizard);
        button(parent, "Metadata Example", 1, this::writeAndReadMetadata);
        new Label(parent, SWT.NONE).setText("Project:");
        _projectText = new Text(parent, SWT.BORDER);
        _projectText.setData("name", "ProjectText");
        _projectText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _resultText = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
        _resultText.setData("name", "ResultText");
        // Spans all three columns and grabs space both ways, so it takes whatever room is left
        // below the buttons.
        _resultText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    }

    /**
     * Wraps a plain Runnable in a selection listener, so each example can be passed as a method
     * reference; span is the number of grid columns the left-aligned button covers.
     */
    private void button(Composite parent, String text, int span, Runnable action)
    {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, span, 1));
        button.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                action.run();
            }
        });
    }

    private void openGraph()
    {
        try
        {
            // Opens the graph view in the current page, or brings it forward if it is already
            // open.
            getSite().getPage().showView(GraphExampleView.VIEW_ID);
        }
        catch (PartInitException e)
        {
            // A failure to open is reported in the result text instead of being rethrown from the
            // button handler.
            _resultText.setText(e.getMessage());
        }
    }

    /** The page as another plug-in's wizard would hold it; its values are read on finish. */
    private void openWizard()
    {
        // Created outside the wizard so that performFinish can read it through the captured local
        // variable.
        AquaLogicWizardPage page = new AquaLogicWizardPage();
        Wizard wizard = new Wizard()
        {
            @Override
            public void addPages()
            {
                addPage(page);
            }

            @Override
            public boolean performFinish()
            {
                // Values are read only on Finish, so pressing Cancel leaves the result text as it
                // was.
                AquaLogicCommonConfig config = page.getAquaLogicProjectPreferences();
                _resultText.setText("Project preferences: " + config.useProjectPreferences() + "\nRepository project ID: "
                    + config.getDefaultAlerProjectId() + "\nArtifact store: " + config.getArtifactStore()
                    + "\nProject path: " + config.getScmProjectPath());
                // Returning true lets the dialog close.
                return true;
            }
        };
        wizard.setWindowTitle("Wizard Page Example");
        // The dialog is modal, so open returns only after Finish or Cancel.
        new WizardDialog(getSite().getShell(), wizard).open();
    }

    /** Writes a new submission ID for the current repository into the project and reads it back. */
    private void writeAndReadMetadata()
    {
        String name = _projectText.getText();
        // Asks for a project handle only when the name passes workspace validation, so an empty or
        // malformed name becomes null; a valid name of a project that does not exist gives a
        // handle that is not open, and both cases are caught below.
        IProject project = ResourcesPlugin.getWorkspace().validateName(name, IResource.PROJECT).isOK()
            ? ResourcesPlugin.getWorkspace().getRoot().getProject(name) : null;
        if (project == null || !project.isOpen())
        {
            _resultText.setText("Enter the name of an open project.");
            return;
        }
        // Nothing is written unless the repository connection status is exactly Connected; any
        // other status ends the example with a message.
        if (OERPreferences.get().getConnectionConfiguration().getConnectionStatus() != Connection.ConnectionStatus.Connected)
        {
            _resultText.setText("Connect in the Repository Browser first.");
            return;
        }
        OERMetadataUtil writer = new OERMetadataUtil(project);
        // Starts from the project's current metadata and changes only its UUID, so the other
        // values are written back as they were read.
        OERSubmissionMetadata metadata = writer.getAlerMetadata();
        metadata.setUuid(UUID.randomUUID().toString());
        writer.updateAlerSubmissionInfo(metadata);

        // A new OERMetadataUtil, not the writer, does the read with the written metadata's host,
        // so comparing "Written" with "Read back" shows whether the value came back from the
        // project.
        OERSubmissionMetadata read = new OERMetadataUtil(project).getAlerMetadata(metadata.getHost());
        _resultText.setText("Written: " + metadata.getUuid() + "\nRead back: " + read.getUuid() + "\nRepository: "
            + read.getHost());
    }

    @Override
    public void setFocus()
    {
        // Focus goes to the result text, which exists once createPartControl has run.
        _resultText.setFocus();
    }
}

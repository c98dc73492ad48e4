package oracle.eclipse.tools.common.ui.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog with a status line above its OK and Cancel buttons. Subclasses report problems with
 * setStatus: an error status disables OK, any other status or none enables it.
 */
public class StatusDialog extends TrayDialog
{
    /** Plug-in id carried by the statuses made here. */
    private static final String PLUGIN_ID = "oracle.eclipse.tools.common.ui";

    private final String _title;
    private Label _statusImage;
    private Label _statusText;

    /**
     * The parent is the active workbench window's shell, or the display's active shell.
     */
    public StatusDialog(String title)
    {
        super(DialogService.getActiveShell());
        setShellStyle(getShellStyle() | SWT.RESIZE);
        _title = title;
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        if (_title != null)
        {
            shell.setText(_title);
        }
    }

    /**
     * The status line (severity icon and message) sits above the standard button bar.
     */
    @Override
    protected Control createButtonBar(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Composite statusLine = new Composite(composite, SWT.NONE);
        GridLayout statusLayout = new GridLayout(2, false);
        statusLayout.marginHeight = 0;
        statusLayout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        statusLine.setLayout(statusLayout);
        statusLine.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        _statusImage = new Label(statusLine, SWT.NONE);
        _statusText = new Label(statusLine, SWT.WRAP);
        _statusText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        applyDialogFont(statusLine);

        super.createButtonBar(composite);
        return composite;
    }

    /**
     * Shows the status message with its severity icon; null clears the line. OK is enabled unless
     * the status is an error.
     */
    public void setStatus(IStatus status)
    {
        String imageKey = null;
        if (status != null)
        {
            switch (status.getSeverity())
            {
                case IStatus.ERROR:
                    imageKey = Dialog.DLG_IMG_MESSAGE_ERROR;
                    break;
                case IStatus.WARNING:
                    imageKey = Dialog.DLG_IMG_MESSAGE_WARNING;
                    break;
                case IStatus.INFO:
                    imageKey = Dialog.DLG_IMG_MESSAGE_INFO;
                    break;
                default:
                    break;
            }
        }
        // An info status without text ("nothing to report yet") shows no icon.
        String message = (status != null) ? status.getMessage() : "";
        _statusImage.setImage(imageKey == null || message.length() == 0 ? null : getImage(imageKey));
        _statusText.setText(message);
        _statusText.getParent().getParent().layout(true, true);

        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null)
        {
            okButton.setEnabled(status == null || status.getSeverity() != IStatus.ERROR);
        }
    }

    public static IStatus makeErrorStatus(String message)
    {
        return new Status(IStatus.ERROR, PLUGIN_ID, message);
    }

    public static IStatus makeInfoStatus(String message)
    {
        return new Status(IStatus.INFO, PLUGIN_ID, message);
    }
}

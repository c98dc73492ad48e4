package oracle.eclipse.tools.oer.ui.dialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * The button bar holds a status row above OK and Cancel. Subclasses report state through
 * setStatus, which also enables or disables OK.
 */
public abstract class StatusDialog extends TrayDialog
{
    private String _title;
    private IStatus _status;
    private Label _statusMessageImage;
    private Label _statusMessageText;
    private Composite _buttonBar;
    private Button okButton;
    private Button cancelButton;

    private boolean _canceled;

    public StatusDialog(String title)
    {
        // This needs an active workbench window when constructed, because its shell is used as the
        // parent.
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL | SWT.RESIZE);
        this._title = title;
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        if(_title != null)
        {
            shell.setText(_title);
        }
    }

    @Override
    public int open()
    {
        // validate runs before the shell and its widgets exist. Its result does not stop the
        // dialog from opening.
        validate();
        return super.open();
    }

    /**
     * Validate the configuration.
     * 
     * @return true if the configuration is valid.
     */
    protected abstract boolean validate();

    /**
     * Two columns: the severity icon, then the wrapping message text.
     */
    protected void createMessageArea(Composite composite)
    {
        Composite messageArea = new Composite(composite, SWT.NONE);
        GridLayout messageAreaGridLayout = new GridLayout(2, false);
        messageAreaGridLayout.marginHeight = 0;
        messageAreaGridLayout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        messageAreaGridLayout.verticalSpacing = 0;
        messageArea.setLayout(messageAreaGridLayout);
        messageArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        _statusMessageImage = new Label(messageArea, SWT.NONE);
        _statusMessageImage.setSize(30, 30);

        _statusMessageText = new Label(messageArea, SWT.WRAP);
        _statusMessageText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Dialog.applyDialogFont(_statusMessageText);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        // OK stays disabled until setStatus reports a severity of WARNING or lower.
        okButton.setEnabled(false);
        cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Control createButtonBar(Composite parent)
    {
        // The standard button bar is wrapped in a one-column composite so the message row sits
        // above the buttons.
        _buttonBar = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        gridLayout.verticalSpacing = 0;
        _buttonBar.setLayout(gridLayout);
        _buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        createMessageArea(_buttonBar);
        super.createButtonBar(_buttonBar);
        // The lookup must follow super.createButtonBar, which creates the buttons.
        cancelButton = getButton(IDialogConstants.CANCEL_ID);
        // Records a cancel press for isCanceled and statusAcceptableForDownload.
        cancelButton.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                if(event.widget == cancelButton)
                {
                    _canceled = true;
                } else
                {
                    _canceled = false;
                }
            }
        });
        return _buttonBar;
    }

    /**
     * Returns the current status of the page.
     * 
     * @return The current status of the page.
     */
    public IStatus getStatus()
    {
        return _status;
    }
    
    /**
     * Indicates whether the cancel button has been pressed or the dialog was closed without OK.
     * @return true if the dialog was canceled.
     */
    public boolean isCanceled()
    {
        return _canceled || getReturnCode() == CANCEL;
    }
    
    /**
     * Indicates whether the current status is acceptable for download.
     * @return true if the status code allows the download and the dialog was not canceled.
     */
    public boolean statusAcceptableForDownload()
    {
        // setStatus must have been called first, since _status is used without a null check. Only
        // codes 0, 8 and 1 pass.
        int code = _status.getCode();
        if (code!=0 && 
            code!=8 && 
            code!=1)
        {
            return false;
        }
        if (isCanceled())
        {
            return false;
        }
        
        return true;
    }

    /**
     * Sets the status of the page.
     * 
     * @param status
     */
    public void setStatus(IStatus status)
    {
        _status = status;
        Image image = getImage(status);
        // Changes are compared first so an unchanged status skips the relayout.
        boolean statusImageDifferent = !equals(image, _statusMessageImage.getImage());

        String message = (status != null) ? status.getMessage() : ""; //$NON-NLS-1$
        boolean statusMessageDifferent = !equals(message, _statusMessageText.getText());
        if(statusImageDifferent)
        {
            _statusMessageImage.setImage(image);
        }

        if(statusMessageDifferent)
        {
            _statusMessageText.setText(message);
        }

        if(statusMessageDifferent || statusImageDifferent)
        {
            // Both the parent and the bar are laid out so a change in the wrapped label's height
            // moves the buttons.
            _buttonBar.getParent().layout();
            _buttonBar.layout();
        }

        // With no status, or IStatus severities OK, INFO and WARNING, OK is enabled. ERROR and
        // CANCEL disable it.
        okButton.setEnabled(status == null || status.getSeverity() <= IStatus.WARNING);
    }

    // Status
    /**
     * Converts a string into a status with the same severity as the given status.
     * 
     * @param status
     * @param message
     * @return The new status.
     */
    public static IStatus makeStatus(IStatus status, String message)
    {
        return makeStatus(status.getSeverity(), message);
    }

    /**
     * Creates an IStatus with IStatus.OK severity.
     * 
     * @return IStatus
     */
    public static IStatus makeOKStatus()
    {
        return makeStatus(IStatus.OK, ""); //$NON-NLS-1$
    }

    /**
     * Creates an IStatus with IStatus.INFO severity.
     * 
     * @return IStatus
     */
    public static IStatus makeInfoStatus(String message)
    {
        return makeStatus(IStatus.INFO, message);
    }

    /**
     * Creates an IStatus with IStatus.WARNING severity.
     * 
     * @return IStatus
     */
    public static IStatus makeWarningStatus(String message)
    {
        return makeStatus(IStatus.WARNING, message);
    }

    /**
     * Creates an IStatus with IStatus.ERROR severity.
     * 
     * @return IStatus
     */
    public static IStatus makeErrorStatus(String message)
    {
        return makeStatus(IStatus.ERROR, message);
    }

    /**
     * Returns an IStatus with the given severity and status message.
     * 
     * @param severity
     * @param message
     * @return The new status.
     */
    public static IStatus makeStatus(int severity, String message)
    {
        // This is checked only when assertions are enabled.
        assert message != null : "null status message";
        // The code is always 0, so statuses built here pass the code check in
        // statusAcceptableForDownload.
        return new Status(severity, "oracle.eclipse.tools.oer.ui", 0, message, null);
    }

    public static int stringWidth(Table table, String str)
    {
        // A GC holds a native resource. The finally block disposes it even if measuring throws.
        GC gc = new GC(table);
        try
        {
            gc.setFont(table.getFont());
            Point extent = gc.stringExtent(str);
            return extent.x;
        } finally
        {
            gc.dispose();
        }
    }

    // Images
    private static Image getImage(IStatus status)
    {
        String imageKey = null;
        if(status != null)
        {
            // ERROR is checked first. OK and INFO statuses, and a null status, get no image.
            if(status.matches(IStatus.ERROR))
            {
                imageKey = ISharedImages.IMG_OBJS_ERROR_TSK;
            } else if(status.matches(IStatus.WARNING))
            {
                imageKey = ISharedImages.IMG_OBJS_WARN_TSK;
            }
        }
        return (imageKey == null) ? null : getWorkbenchImage(imageKey);
    }

    private static Image getWorkbenchImage(String imageKey)
    {
        return PlatformUI.getWorkbench().getSharedImages().getImage(imageKey);
    }

    private static final boolean equals(Object object1, Object object2)
    {
        // Null-safe equality: two nulls are equal, and a null never equals a non-null.
        return (object1 == null) ? object2 == null : (object2 != null) && object1.equals(object2);
    }

}

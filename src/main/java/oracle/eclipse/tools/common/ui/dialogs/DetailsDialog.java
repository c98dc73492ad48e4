package oracle.eclipse.tools.common.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A message dialog with a details text that one of its buttons shows and hides. The other buttons
 * close the dialog as in MessageDialog.
 */
public class DetailsDialog extends MessageDialog
{
    private final String _details;

    /** Index of the button that toggles the details; -1 until setDetailButton is called. */
    private int _detailButton = -1;

    /** The details text while shown, null while hidden. */
    private Text _detailsText;

    public DetailsDialog(Shell parentShell, String title, Image titleImage, String message, String details,
            int dialogImageType, String[] buttonLabels, int defaultIndex)
    {
        super(parentShell, title, titleImage, message, dialogImageType, buttonLabels, defaultIndex);
        _details = details;
    }

    /**
     * Sets the index (in the button label array) of the button that shows and hides the details.
     */
    public void setDetailButton(int index)
    {
        _detailButton = index;
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        if (buttonId == _detailButton)
        {
            toggleDetails();
        }
        else
        {
            super.buttonPressed(buttonId);
        }
    }

    /**
     * Adds or removes the details text below the buttons and grows or shrinks the shell by its
     * height.
     */
    private void toggleDetails()
    {
        Composite parent = (Composite) getContents();
        Point oldSize = parent.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        if (_detailsText != null)
        {
            _detailsText.dispose();
            _detailsText = null;
            getButton(_detailButton).setText(IDialogConstants.SHOW_DETAILS_LABEL);
        }
        else
        {
            _detailsText = new Text(parent, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
            _detailsText.setText(_details);
            GridData data = new GridData(GridData.FILL_BOTH);
            data.heightHint = _detailsText.getLineHeight() * 10;
            _detailsText.setLayoutData(data);
            getButton(_detailButton).setText(IDialogConstants.HIDE_DETAILS_LABEL);
        }
        Point newSize = parent.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point shellSize = getShell().getSize();
        getShell().setSize(shellSize.x, shellSize.y + newSize.y - oldSize.y);
    }
}

package oracle.eclipse.tools.common.ui.diagram.actions;

import oracle.eclipse.tools.common.util.ResourceLoader;

import org.eclipse.draw2d.PrintFigureOperation;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks how a diagram is to be fitted onto the printed pages.
 */
public class PrintModeDialog extends Dialog
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(PrintModeDialog.class);

    /** The choices, in the order shown; the first one is selected at the start. */
    private static final int[] MODES = { PrintFigureOperation.TILE, PrintFigureOperation.FIT_PAGE,
            PrintFigureOperation.FIT_WIDTH, PrintFigureOperation.FIT_HEIGHT };

    /** Resource keys of the choices, in the order of MODES. */
    private static final String[] MODE_KEYS = { "tile-label", "fit-page-label", "fit-width-label",
            "fit-height-label" };

    private Button[] _modeButtons;

    /** The chosen mode; -1 until OK is pressed. */
    private int _printMode = -1;

    public PrintModeDialog(Shell parentShell)
    {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText(_resourceLoader.resource("title"));
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);
        _modeButtons = new Button[MODES.length];
        for (int i = 0; i < MODES.length; i++)
        {
            _modeButtons[i] = new Button(composite, SWT.RADIO);
            _modeButtons[i].setText(_resourceLoader.resource(MODE_KEYS[i]));
        }
        _modeButtons[0].setSelection(true);
        return composite;
    }

    @Override
    protected void okPressed()
    {
        for (int i = 0; i < MODES.length; i++)
        {
            if (_modeButtons[i].getSelection())
            {
                _printMode = MODES[i];
            }
        }
        super.okPressed();
    }

    /**
     * Opens the dialog and waits for it to close.
     * 
     * @return the chosen PrintFigureOperation mode (TILE, FIT_PAGE, FIT_WIDTH or FIT_HEIGHT), or -1
     *         when the dialog was cancelled.
     */
    @Override
    public int open()
    {
        return (super.open() == OK) ? _printMode : -1;
    }
}

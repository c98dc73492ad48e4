/*
 * Shows a message dialog whose details button reveals or hides a read-only text area holding one
 * of two reports: a basic one and an optional full one. If a full report was set before the dialog
 * builds its contents, createCustomArea adds a checkbox whose state is loaded from and saved to
 * the plug-in's dialog settings, so the choice carries over to later dialogs. Pressing the button
 * whose id is _detailButtonID calls toggleDetailsArea, which disposes or creates the text and
 * changes the shell height by the change in preferred height. _text and _showFullDetails are
 * shared by the toggle, the checkbox listener and createMessageText.
 */
package oracle.eclipse.tools.oer.ui.dialog;

import oracle.eclipse.tools.common.ui.dialogs.DetailsDialog;
import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.ui.Activator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Custom message dialog with expandable details displayed using a readonly text widget. This dialog has a checkbox
 * to switch between the basic and the full details; the choice is remembered in the dialog settings.
 */
public class FullDetailsDialog extends DetailsDialog
{
    /**
     * Dialog settings key for the checkbox state; every instance reads and writes the same key, so
     * the last choice is reused.
     */
    private final static String FULL_DOWNLOAD_DETAILS_DISPLAY = "oracle.eclipse.tools.oer.ui.download-artifacts.full-details";

    /**
     * Number of text lines used to size the details area.
     */
    private static final int TEXT_LINE_COUNT = 15;

    /** Internationalization utility. */
    private static final ResourceLoader _resourceLoader = new ResourceLoader(FullDetailsDialog.class);   

    /**
     * The details text.
     */
    private String _detailsReport;
    
    /**
     * The full details text.
     */
    private String _fullDetailsReport;    

    /**
     * buttonPressed compares against this id, so that button toggles the details area instead of
     * going to the superclass handling.
     */
    private int _detailButtonID = 1;

    /**
     * Indicates whether the full details is displayed. If full details is not available
     * then the basic details is displayed.
     */
    private boolean _showFullDetails = false;

    /**
     * Create a simple OK message dialog with a details button that reveals
     * scrollable text using a readonly text control.
     */
    public FullDetailsDialog(String title,String message,int style)
    {
        // Uses the default display's active shell as parent, no image, and OK plus show-details
        // labels, with index 0 as default.
        this(Display.getDefault().getActiveShell(), title, null, message, style, 
                new String[] { IDialogConstants.OK_LABEL, IDialogConstants.SHOW_DETAILS_LABEL }, 0);
        setDetailButton(1);
    }

    public FullDetailsDialog(Shell shell, String title, Image image,
            String message, int style, String[] buttonLabels, int defaultIndex)
    {
        super(shell, title, image, message, "", style, buttonLabels, defaultIndex);
        int shellStyle = getShellStyle();
        // Adds resizing to the style the superclass set, so the user can enlarge the details area.
        shellStyle |= SWT.RESIZE;
        setShellStyle(shellStyle);
    }
    
    @Override
    protected Control createCustomArea(Composite parent)
    {
        // The checkbox appears only if setFullDetailsReport got a non-null value before the custom
        // area is built; otherwise the superclass area is used.
        if (_fullDetailsReport!=null)
        {
            final Button checkbox = new Button(parent, SWT.CHECK);
            checkbox.setText(_resourceLoader.resource("download-full-details-label"));
            GridData layoutData = new GridData();
            layoutData.horizontalIndent = 40;
            checkbox.setLayoutData(layoutData);
            // Read previous value ...
            _showFullDetails = Activator.getDefault().getDialogSettings().getBoolean(FULL_DOWNLOAD_DETAILS_DISPLAY);
            checkbox.setSelection(_showFullDetails);
            checkbox.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(final SelectionEvent e)
                {
                    _showFullDetails = checkbox.getSelection();
                    // Save
                    Activator.getDefault().getDialogSettings().put(FULL_DOWNLOAD_DETAILS_DISPLAY, _showFullDetails);
                    // The text exists only while details are shown; when they are hidden,
                    // createMessageText picks up the new choice on the next show.
                    if (_text!=null && !_text.isDisposed())
                    {
                        _text.setText(_showFullDetails?_fullDetailsReport:_detailsReport);
                    }
                }
            });
            return checkbox;
        } else
        {
            return super.createCustomArea(parent);
        }
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        if (buttonId == _detailButtonID)
        {
            toggleDetailsArea();
        } else
        {
            super.buttonPressed(buttonId);
        }
    }

    private void toggleDetailsArea()
    {
        _text = toggleTextDetailArea(_text, getButton(_detailButtonID), (Composite)getContents(),
                getShell());
    }

    private Text toggleTextDetailArea(Text text, Button button, Composite parent, Shell shell)
    {
        Point windowSize = shell.getSize();
        // Only the height difference is applied and the width is kept; for example, a preferred
        // height of 200 before and 440 after grows the shell by 240 pixels.
        Point oldSize = parent.computeSize(SWT.DEFAULT, SWT.DEFAULT);

        Text newText;
        if (text != null)
        {
            // Disposing removes the widget, and returning null marks the area as closed, so the
            // next toggle creates it again.
            text.dispose();
            newText = null;
            button.setText(IDialogConstants.SHOW_DETAILS_LABEL);
        } else
        {
            newText = createMessageText(parent);
            button.setText(IDialogConstants.HIDE_DETAILS_LABEL);
        }

        Point newSize = parent.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        shell.setSize(new Point(windowSize.x, windowSize.y + newSize.y - oldSize.y));
        return newText;
    }

    private Text _text;

    private Text createMessageText(Composite parent)
    {
        Text text = new Text(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setFont(parent.getFont());
        text.setText(_showFullDetails?_fullDetailsReport:_detailsReport);

        GridData data = new GridData(GridData.FILL_BOTH);
        // Sizes the area to fifteen lines; for example, 16-pixel lines give a 240-pixel hint.
        data.heightHint = text.getLineHeight() * TEXT_LINE_COUNT;
        data.horizontalSpan = 2;
        // Adds the contents' current height and 30 pixels to the hint, so a 300-pixel parent with
        // a 240 hint gives a minimum of 570.
        data.minimumHeight = data.heightHint + parent.getSize().y + 30;
        text.setLayoutData(data);
        text.setEditable(false);
        // Re-lays out the contents so the new text takes its size right away.
        parent.pack(true);
        return text;
    }

    public String getDetailsReport()
    {
        return _detailsReport;
    }

    public void setDetailsReport(String detailsReport)
    {
        _detailsReport = detailsReport;
    }

    public String getFullDetailsReport()
    {
        return _fullDetailsReport;
    }

    public void setFullDetailsReport(String fullDetailsReport)
    {
        _fullDetailsReport = fullDetailsReport;
    }    
}

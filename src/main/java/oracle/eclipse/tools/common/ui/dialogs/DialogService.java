package oracle.eclipse.tools.common.ui.dialogs;

import oracle.eclipse.tools.common.util.ResourceLoader;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Modal message boxes. Each method may be called from any thread: off the UI thread the box is
 * shown on the display's thread and the call waits for the answer.
 */
public final class DialogService
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(DialogService.class);

    private DialogService()
    {
    }

    public static void showErrorDialog(String message)
    {
        showErrorDialog(_resourceLoader.resource("error-title"), message);
    }

    public static void showErrorDialog(String title, String message)
    {
        open(MessageDialog.ERROR, title, message);
    }

    /**
     * Shows the message followed by the exception's own message on a new line.
     */
    public static void showErrorDialog(String message, Throwable exception)
    {
        showErrorDialog(_resourceLoader.resource("error-title"), message + "\n" + getText(exception));
    }

    public static void showErrorDialog(Throwable exception)
    {
        showErrorDialog(getText(exception));
    }

    public static void showWarningDialog(String title, String message)
    {
        open(MessageDialog.WARNING, title, message);
    }

    public static void showInfoDialog(String title, String message)
    {
        open(MessageDialog.INFORMATION, title, message);
    }

    /**
     * @return true when the user answers Yes.
     */
    public static boolean showYesNoDialog(String title, String message)
    {
        return open(MessageDialog.QUESTION, title, message);
    }

    /**
     * @return true when the user presses OK.
     */
    public static boolean showConfirmDialog(String title, String message)
    {
        return open(MessageDialog.CONFIRM, title, message);
    }

    /**
     * The parent for dialogs: the active workbench window's shell, else the display's active
     * shell (which may be null). Must be called on the UI thread.
     */
    static Shell getActiveShell()
    {
        if (PlatformUI.isWorkbenchRunning())
        {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window != null)
            {
                return window.getShell();
            }
        }
        return Display.getDefault().getActiveShell();
    }

    private static String getText(Throwable exception)
    {
        String text = exception.getLocalizedMessage();
        return (text != null) ? text : exception.toString();
    }

    private static boolean open(final int kind, final String title, final String message)
    {
        final boolean[] answer = new boolean[1];
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                answer[0] = MessageDialog.open(kind, getActiveShell(), title, message, SWT.NONE);
            }
        };
        if (Display.getCurrent() != null)
        {
            runnable.run();
        }
        else
        {
            Display.getDefault().syncExec(runnable);
        }
        return answer[0];
    }
}

package oracle.eclipse.tools.oer.ui.views.widgets;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableContext;

/**
 * The call-back interface for the OER connection credential widget.
 */
public interface IOERCredentialSolicitor
{
    /**
     * Results of server connection test.
     * 
     * @param inResult
     *            Whether the login test succeeded
     */
    public void connectionTested(boolean inResult);

    /**
     * @return Return the IRunnableContext to run the server login in.
     */
    public IRunnableContext getRunnableContext();

    /**
     * @param error
     *            The status containant error messages to be displayed.
     */
    void statusUpdated(IStatus error);

    /**
     * Designates the completion of the async runnable fired off by this pane.
     */
    void runnableComplete();
}

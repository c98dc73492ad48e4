/*
 * Action that, when isConnected allows it, opens the project submission wizard for the project
 * given at construction, or with no project when built through the no-argument constructor.
 */
package com.renrevik.registry.eclipse.project;

import com.renrevik.registry.eclipse.actions.RenrevikBaseAction;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ProjectSubmissionAction extends RenrevikBaseAction
{

  private IProject  _project = null;

  public ProjectSubmissionAction()
  {
    this(null);
  }

  public ProjectSubmissionAction(IProject project)
  {
    _project = project;
  }

  @Override
  public void run(IAction action)
  {
    if (isConnected())
    {
      BusyIndicator.showWhile(Display.getDefault(), new Runnable()
      {
        public void run()
        {
          ProjectSubmissionWizard wizard = new ProjectSubmissionWizard(_project);
          wizard.setWindowTitle(Messages.getString("ProjectSubmissionAction.0")); //$NON-NLS-1$
          Shell activeShell;
          // The window held by the base action supplies the parent shell; without one, the
          // display's active shell is used.
          if (window != null)
          {
            activeShell = window.getShell();
          }
          else
          {
            
            activeShell = Display.getDefault().getActiveShell();
          }

          WizardDialog dialog = new WizardDialog(activeShell, wizard);
          // open blocks until the dialog closes, and only then do the runnable and this action's
          // run return.
          dialog.open();
        }
      });
    }
  }

}

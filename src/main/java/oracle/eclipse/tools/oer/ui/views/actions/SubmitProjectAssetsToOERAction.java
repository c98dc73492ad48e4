/*
 * Submits the selected project's assets to the repository by handing the project to
 * ProjectSubmissionAction. It works either as a plain action built with a fixed project, where
 * run() forwards with a null IAction, or as a delegate whose selectionChanged picks the project.
 * It makes sure a connection exists before submitting. Wrapped repository errors get the
 * connection-lost check and are not rethrown; other runtime errors are logged, reported and
 * rethrown.
 */
package oracle.eclipse.tools.oer.ui.views.actions;

import com.renrevik.registry.eclipse.project.ProjectSubmissionAction;

import oracle.eclipse.tools.common.ui.dialogs.DialogService;
import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.OERUtil;
import oracle.eclipse.tools.oer.util.LogUtil;
import oracle.eclipse.tools.oer.util.OERPropertiesUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;

/**
 * Action delegate that submits the assets of the selected project to OER.
 * 
 */
public class SubmitProjectAssetsToOERAction extends Action implements IActionDelegate {
	private static final ResourceLoader _resourceLoader = new ResourceLoader(SubmitProjectAssetsToOERAction.class);


	private IProject _selectedProject;


	public SubmitProjectAssetsToOERAction() {}


	/**
	 * Used when the project is known up front; this label differs from the one selectionChanged
	 * sets.
	 */
	public SubmitProjectAssetsToOERAction(IProject selectedProject) {
		_selectedProject = selectedProject;
		String text = _resourceLoader.resource("submit-to-aler-menu-label");
		setText(text);
	}


	@Override 
	public void run() {
		run(null);
	}
			

	@Override
	public void run(IAction action) {
		assert(_selectedProject != null);

		// A null result means no connection could be made, so nothing is submitted.
		if (OERUtil.connectToAlerIfNecessary() == null) {
			return;
		}

		try {
			ProjectSubmissionAction delegate = new ProjectSubmissionAction(_selectedProject);
			delegate.run(action);
		} catch (RuntimeException re) {
			// Repository errors arrive wrapped in a RuntimeException; only those go to the
			// connection-lost check, and they are not rethrown.
			if (re.getCause() instanceof RepositoryException) {
				RepositoryException repositoryException = (RepositoryException) re.getCause();
				OERUtil.checkForConnectionLostDialog(repositoryException);
			} else {
				LogUtil.logException(Activator.getDefault(), re);
				DialogService.showErrorDialog(_resourceLoader.resource("error-dlg-title")+"\n"+OERPropertiesUtil.getCheckTheLogMsg(re));
				// Other runtime failures are rethrown after the dialog, so they still reach the
				// caller.
				throw re;
			}
		}
	}


	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first, so an unusable selection leaves the action disabled.
		_selectedProject = null;
		boolean enabled = false;
		String text = _resourceLoader.resource("submit-project-to-aler-menu-label");

		if (selection != null && selection instanceof IStructuredSelection) {
			IStructuredSelection s = (IStructuredSelection) selection;

			if (s.size() == 1 && s.getFirstElement() instanceof IJavaProject) {
				// A Java project is mapped to its underlying workspace project, and the next check
				// covers a plain IProject, so a single selection of either kind works.
				_selectedProject = ((IJavaProject)s.getFirstElement()).getProject();
			}

			
			if (s.size() == 1  && s.getFirstElement() instanceof IProject) {
				_selectedProject = (IProject)s.getFirstElement();
			}
		}

		// Enabled only when the project is accessible, that is, it exists and is open.
		if (_selectedProject != null)
			enabled = _selectedProject.isAccessible();

		action.setText(text);
		action.setEnabled(enabled);
	}
}

/*
 * Fills the inherited checkbox table with the workspace's open projects and checks those that
 * already report the nature id; on save, it hands each row's checked state to the helper that adds
 * or removes that nature. The base constructor calls getLabelProvider, loadModel and
 * calculateSelected while it builds the viewer, so the table input is the IProject array from
 * loadModel. saveModel later reads that same input back, so it only acts on projects that were
 * open when the list was built.
 */
package com.renrevik.registry.eclipse.monitoring.preferences;

import com.renrevik.registry.eclipse.monitoring.util.MonitoringHelper;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.oer.ui.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

/**
 * Checkbox list of open workspace projects. A checked row means the project carries the
 * renrevikNature.
 */
public class RenrevikEclipseProjectSelectViewer extends RenrevikCheckboxViewer 
{

	/**
	 * Widget for selecting which open projects carry the monitoring nature
	 * @param iParent
	 */
	public RenrevikEclipseProjectSelectViewer(Composite iParent)
	{
		// Delegates with radio mode off and loading on, so the base constructor fills the list at
		// once and adds the select-all and unselect-all buttons beside it.
		super(iParent);
	}
		
	//---------------------------
	//	Virtual methods
	//---------------------------
	  protected ITableLabelProvider getLabelProvider() 
	  {
		
		return new ProjectTableLabelProvider();
	  }

	/**
	 * Closed projects are dropped and workspace order is kept. The result is typed as IProject[]
	 * so the cast of the viewer input in saveModel holds.
	 */
	protected Object loadModel() 
	{
		List lFilteredProjects = new ArrayList();
		IProject[] lAllProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		//we only want to use the projects that are open
		for(int i = 0; i < lAllProjects.length; i++)
			if(lAllProjects[i].isOpen())
				lFilteredProjects.add(lAllProjects[i]);
					
		return lFilteredProjects.toArray(new IProject[0]);
	}
 
	/**
	 * For every row, including unchanged ones, passes the nature id to the add helper when the row
	 * is checked and to the remove helper when it is not.
	 */
	protected void saveModel() 
	{
		IProject[] lProjects = (IProject[])mTableViewer.getInput();
		for(int i = 0; i < lProjects.length; i++)
			if(mTableViewer.getChecked(lProjects[i]))
				MonitoringHelper.addNatureToProject(lProjects[i], "oracle.eclipse.tools.oer.ui.renrevikNature", Activator.getDefault());
			else
				MonitoringHelper.removeNatureFromProject(lProjects[i], "oracle.eclipse.tools.oer.ui.renrevikNature", Activator.getDefault());
	}

	/**
	 * Builds the starting checked set from a fresh loadModel call, not the viewer input. A
	 * non-null getNature result means the project has the nature; a CoreException is swallowed, so
	 * that project just starts unchecked.
	 */
	protected Object[] calculateSelected() 
	{
		IProject[] lAllProjects = (IProject[])loadModel();
		List lFilteredList = new ArrayList();
		for(int i = 0; i < lAllProjects.length; i++)
		{
			try
			{
				if(lAllProjects[i].getNature("oracle.eclipse.tools.oer.ui.renrevikNature") != null)
					lFilteredList.add(lAllProjects[i]);
			} catch (CoreException e){}
		}
		return lFilteredList.toArray(new Object[0]);
	}

  /**
   * Every column gets the shared project icon and the project name, because the column index is
   * ignored.
   */
  public class ProjectTableLabelProvider extends LabelProvider implements ITableLabelProvider {
		  public Image getImage(Object element) 
		  {
			IWorkbench workbench = Activator.getDefault().getWorkbench();
			
			Image lImage = null;
			// get the project icon
			try
			{
				lImage = workbench.getSharedImages().getImage(org.eclipse.ui.ide.IDE.SharedImages.IMG_OBJ_PROJECT);
			}
			catch(Throwable t)
			{
				lImage = workbench.getSharedImages().getImage(org.eclipse.ui.ide.IDE.SharedImages.IMG_OBJ_PROJECT);
			}
			return lImage;
		  }

		  public String getText(Object element) 
		  {
			return ((IProject)element).getName();
		  }

		  /**
		   * @see ITableLabelProvider
		   */
		  public Image getColumnImage(Object element, int columnIndex) 
		  {
			return getImage(element);
		  }

		  /**
		   * @see ITableLabelProvider
		   */
		  public String getColumnText(Object element, int columnIndex) 
		  {
			return getText(element);
		  }
		}
}

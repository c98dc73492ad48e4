package com.renrevik.registry.eclipse.project;

import com.renrevik.registry.eclipse.monitoring.util.MonitoringHelper;

import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A listener that responds to any Eclipse project creation events and then adds
 * the ALER nature to open Java projects.
 */
public class ProjectCreationListener implements IResourceChangeListener
{
	private static final String JAVA_NATURE_ID = "org.eclipse.jdt.core.javanature"; //$NON-NLS-1$

	/**
	 * Project creation event handler that is called on resource changes in
	 * the workspace root. The nature is added in a low priority background
	 * job.
	 */
	public void resourceChanged( IResourceChangeEvent event )
	{
		// only handle post change events
		if ( event.getType() != IResourceChangeEvent.POST_CHANGE )
		{
			return;
		}

		// handle null delta
		if ( event.getDelta() == null )
		{
			return;
		}

		// only handle root project
		IResourceDelta delta = event.getDelta();
		// Added projects appear as direct children of the workspace root delta; deltas rooted
		// elsewhere are ignored.
		if ( ! ( delta.getResource( ) instanceof IWorkspaceRoot ) )
		{
			return;
		}

		// only handle added change types
		IResourceDelta[] deltas = delta.getAffectedChildren();

		for ( int i = 0; i < deltas.length; i++ )
		{
			IResource resource = deltas[i].getResource();

			// check for project add
            if ( deltas[i].getKind() == IResourceDelta.ADDED )
            {
            	// Direct children of the root delta are projects, so the cast holds; only ADDED
            	// children are handled, and removals and changes pass through.
            	final IProject lProject = (IProject)resource;
            	if ( lProject != null )
				{
            		// execute the association in a worker asynchronous job
            		Job job = new Job( "Update project with Enterprise Repository builder & nature" )  //$NON-NLS-1$
					{
						public IStatus run( IProgressMonitor monitor )
						{
		        			try
			        		{
		        				// only open Java projects without the nature need it
		        				if ( ! lProject.isOpen() ||
		        					 ! lProject.hasNature( JAVA_NATURE_ID ) ||
		        					 lProject.hasNature( "oracle.eclipse.tools.oer.ui.renrevikNature" ) ) //$NON-NLS-1$
		        				{
		        					// no-op, so simply return
		        					return Status.OK_STATUS;
		        				}

		        				// add the aler nature
		        				MonitoringHelper.addNatureToProject( lProject,
		        						"oracle.eclipse.tools.oer.ui.renrevikNature", Activator.getDefault() ); //$NON-NLS-1$
			        		}
		        			catch ( Exception e )
			        		{
		        				// Failures are only logged and the job still reports OK, so
		        				// nothing is shown to the user.
		        				LogUtil.logException( Activator.getDefault(), e );
			        		}

							return Status.OK_STATUS;
						}
					};

					job.setUser( false );
					// The workspace is locked while listeners run, so the description change is
					// deferred to this job, and the root rule serialises it with other workspace
					// edits.
					job.setRule( ResourcesPlugin.getWorkspace().getRoot() );
					job.setPriority( Job.DECORATE );  // low priority
					job.schedule();
				}
            }
		}
	}
}

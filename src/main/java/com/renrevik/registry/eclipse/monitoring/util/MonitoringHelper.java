package com.renrevik.registry.eclipse.monitoring.util;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Plugin;

/**
 * Helper to assist in the addition or removal of an ALER monitoring nature
 * to an Eclipse project.
 */

public final class MonitoringHelper
{
    /**
     * Helper method to add the ALER nature to an Eclipse project.
     * 
     * @param project
     *            The Eclipse project the nature needs to be added to.
     * @param natureId
     *            The ID of the nature which needs to be added.
     * @param plugin
     *            The plugin which extends
     *            {@link org.eclipse.core.runtime.Plugin}.
     */
    public static void addNatureToProject( IProject project, String natureId,
                                           Plugin plugin )
    {
        IProjectDescription description = null;
        String[] prevNatures = null;
        String[] newNatures = null;

        try
        {
            // The ID is appended only when getNature reports none, so calling this twice leaves a
            // single entry for the nature.
            if ( project.getNature( natureId ) == null )
            {
                // Guarded so the message string is only built when debug logging is on.
                if ( LogUtil.isDebugEnabled( Activator.getDefault() ) )
                {
                    LogUtil.logDebug( Activator.getDefault(),
                                      "Adding ALER monitoring nature to project [" + //$NON-NLS-1$
                                              project.getName() + "]" ); //$NON-NLS-1$
                }

                // add the nature
                description = project.getDescription();
                prevNatures = description.getNatureIds();
                // One slot longer than before; existing natures keep their order and the new one
                // goes last, e.g. two natures become three with natureId at index 2.
                newNatures = new String[prevNatures.length + 1];

                // append
                System
                        .arraycopy( prevNatures, 0, newNatures, 0,
                                    prevNatures.length );
                newNatures[prevNatures.length] = natureId;
                description.setNatureIds( newNatures );
                // The nature list only takes effect once the description is written back; null
                // means no progress monitor.
                project.setDescription( description, null );
            }
        }
        catch ( CoreException e )
        {
            String msg = e.getMessage();

            // Only messages longer than 100 characters are trimmed, cutting from the first
            // occurrence of the bundle marker onward; shorter ones are logged whole.
            if ( msg.length() > 100 )
            {
                int ix = 0;

                // substring out most of dev debug info; if present
                if ( ( ix = msg
                        .indexOf( Messages
                                .getString( "MonitoringHelper.3" ) ) ) > -1 ) //$NON-NLS-1$
                {
                    msg = msg.substring( 0, ix );
                }
            }

            LogUtil
                    .logException( plugin,
                                   "Unable to add Automatic Usage Detection for Eclipse project [" + project.getName() + "]." + //$NON-NLS-1$ //$NON-NLS-2$
                                           "\n" + msg, e ); //$NON-NLS-1$
        }
    }

    /**
     * Helper method to remove the ALER nature from an Eclipse project.
     * 
     * @param project
     *            The Eclipse project the nature needs to be removed from.
     * @param natureId
     *            The ID of the nature which needs to be removed.
     * @param plugin
     *            The plugin which extends
     *            {@link org.eclipse.core.runtime.Plugin}.
     */
    public static void removeNatureFromProject( IProject project,
                                                String natureId, Plugin plugin )
    {
        IProjectDescription description = null;
        String[] prevNatures = null;
        String[] newNatures = null;
        List natureList = new ArrayList();

        try
        {
            description = project.getDescription();
            prevNatures = description.getNatureIds();

            // remove the nature
            for ( int i = 0; i < prevNatures.length; i++ )
            {
                // Keeps every nature except natureId and also drops null entries; every matching
                // copy is removed, not just the first.
                if ( prevNatures[i] != null
                        && !prevNatures[i].equals( natureId ) )
                {
                    natureList.add( prevNatures[i] );
                }
            }

            newNatures = (String[]) natureList.toArray( new String[0] );

            // Written back only when the filtered array is shorter, i.e. natureId or a null entry
            // was dropped; otherwise the project is left untouched.
            if ( newNatures.length != prevNatures.length )
            {
                description.setNatureIds( newNatures );
                project.setDescription( description, null );
            }
        }
        catch ( CoreException e )
        {
            String msg = e.getMessage();

            // Same trimming as in addNatureToProject, but with a different bundle key as the cut
            // marker.
            if ( msg.length() > 100 )
            {
                int ix = 0;

                // substring out most of dev debug info; if present
                if ( ( ix = msg
                        .indexOf( Messages
                                .getString( "MonitoringHelper.6" ) ) ) > -1 ) //$NON-NLS-1$
                {
                    msg = msg.substring( 0, ix );
                }
            }

            LogUtil
                    .logException( plugin,
                                   "Unable to remove Automatic Usage Detection for Eclipse project [" + project.getName() + "]." + //$NON-NLS-1$ //$NON-NLS-2$
                                           "\n" + msg, e ); //$NON-NLS-1$
        }
    }
}

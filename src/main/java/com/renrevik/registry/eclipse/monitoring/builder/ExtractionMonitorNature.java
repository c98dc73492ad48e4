/*
 * Project nature that adds the extraction monitor builder to a project's build spec and removes it
 * again. The platform sets the project through setProject, and configure and deconfigure then read
 * and rewrite that project's description. configure appends the builder only when it is absent, so
 * calling it again leaves a single entry. deconfigure filters out every matching entry and reports
 * failures to the user and the log instead of throwing.
 */
package com.renrevik.registry.eclipse.monitoring.builder;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;

public class ExtractionMonitorNature implements IProjectNature {

    /**
     * Must be set through setProject before configure or deconfigure, both of which read its
     * description.
     */
    IProject mProject = null;

    /**
     * configure and removeBuilderFromProject compare build-spec entries against this id.
     */
    public static final String BUILDER_ID = "oracle.eclipse.tools.oer.ui.extractionMonitorBuilder"; //$NON-NLS-1$
    /**
     * RenrevikMonitorLabelDecoration looks the nature up by this id to decide whether to decorate
     * a project.
     */
    public static final String NATURE_ID = "oracle.eclipse.tools.oer.ui.renrevikNature"; //$NON-NLS-1$

    /*
     * (non-Javadoc) Inserts a ExtractionMonitorBuilder into the build spec, if it is not already present.
     * @see org.eclipse.core.resources.IProjectNature#configure()
     */
    public void configure() throws CoreException {

        IProjectDescription description = mProject.getDescription();
        ICommand[] commands = description.getBuildSpec();

        boolean found = false;
        for (int index = 0; index < commands.length; ++index) {
            if (commands[index].getBuilderName().equals(BUILDER_ID)) {
                found = true;
                break;
            }
        }
        if (!found) {
            ICommand command = description.newCommand();
            command.setBuilderName(BUILDER_ID);
            // Example: a spec with two builders becomes a three-entry array with this builder
            // last, and the existing order is kept.
            ICommand[] newCommands = new ICommand[commands.length + 1];
            // Add it after the other builders.
            System.arraycopy(commands, 0, newCommands, 0, commands.length);
            newCommands[commands.length] = command;
            description.setBuildSpec(newCommands);
            mProject.setDescription(description, null);
        }

    }

    /*
     * (non-Javadoc) Removes the ExtractionMonitorBuilder from the build spec.
     * @see org.eclipse.core.resources.IProjectNature#deconfigure()
     */
    public void deconfigure() throws CoreException {
        removeBuilderFromProject(mProject, BUILDER_ID);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.resources.IProjectNature#getProject()
     */
    public IProject getProject() {
        return mProject;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.resources.IProjectNature#setProject(org.eclipse.core.resources.IProject)
     */
    public void setProject(IProject project) {
        mProject = project;
    }

    /**
     * Keeps every non-null command whose builder name differs from builderId. Null entries are
     * dropped too, so the length check below also rewrites the spec when nulls were present.
     */
    private void removeBuilderFromProject(IProject project, String builderId) {
        List<ICommand> commands = new ArrayList<ICommand>();
        ICommand[] commandsAsArray = null;

        try {

            IProjectDescription projectDesc = project.getDescription();
            ICommand[] buildSpecs = projectDesc.getBuildSpec();

            for (int index = 0; index < buildSpecs.length; index++) {
                if (buildSpecs[index] != null) {
                    if (!buildSpecs[index].getBuilderName().equals(builderId)) {
                        commands.add(buildSpecs[index]);
                    }
                }
            }

            commandsAsArray = commands.toArray(new ICommand[0]);

            // The description is written only when entries were removed, so an unchanged spec
            // causes no project change.
            if (commandsAsArray.length != buildSpecs.length) {
                projectDesc.setBuildSpec(commandsAsArray);
                project.setDescription(projectDesc, null);
            }

        } catch (CoreException e) {

            String msg = e.getMessage();
            // Long messages are cut off where the stack trace begins
            if (msg != null && msg.length() > 100 && msg.indexOf("at ") >= 0) { //$NON-NLS-1$
                // Example: a 250-character message whose first "at " starts at index 60 keeps only
                // its first 60 characters.
                msg = msg.substring(0, msg.indexOf("at ")); //$NON-NLS-1$
            }
            msg = Messages.getString("ExtractionMonitorNature.4") //$NON-NLS-1$
                    + project.getName()
                    + Messages.getString("ExtractionMonitorNature.0") //$NON-NLS-1$
                    + msg;
            // The dialog has no parent shell, and the same text is logged with the exception.
            // Nothing is rethrown, so deconfigure returns normally.
            MessageDialog.openError(null, Messages.getString("ExtractionMonitorNature.3"), msg); //$NON-NLS-1$
            LogUtil.logException(Activator.getDefault(), msg, e);

        }

    }

}

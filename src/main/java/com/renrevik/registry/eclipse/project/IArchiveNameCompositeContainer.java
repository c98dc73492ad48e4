package com.renrevik.registry.eclipse.project;

import org.eclipse.swt.widgets.Shell;

/**
 * An interface to handle communication between the dialog and its container.
 */
public interface IArchiveNameCompositeContainer {
    /**
     * Updates the state of the page containing the ArchiveNameComposite.
     */
    void validatePage();

    /**
     * Returns the container's shell.
     * 
     * @return Shell - the container's shell
     */
    Shell getShell();

    /**
     * Returns the archive name the container holds.
     *
     * @return String - the archive name
     */
    String getArchiveName();
}

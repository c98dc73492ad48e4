/*
 * Lightweight label decorator that adds a top-left overlay image to projects carrying the
 * extraction monitor nature while usage detection is enabled. decorate checks, in turn, the
 * element, the preference, the Java project handle and the nature, and leaves the label unchanged
 * at the first failing check.
 */
package com.renrevik.registry.eclipse.monitoring.builder;

import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

public class RenrevikMonitorLabelDecoration implements ILightweightLabelDecorator {

    public RenrevikMonitorLabelDecoration() {

    }

    public void decorate(Object element, IDecoration decoration) {

        if (element == null) {
            return;
        }

        if (!OERPreferences.get().isUsageDetectionEnabled()) {
            return;
        }

        if ((!(element instanceof IProject)) || (JavaCore.create((IProject)element) == null)) {
            return;
        }

        IProjectNature nature = null;

        // getNature throws for a project that is closed or does not exist, so such projects stay
        // undecorated.
        try {
            nature = ((IProject)element).getNature(ExtractionMonitorNature.NATURE_ID);
        } catch (CoreException e) {
            // ignore
            return;
        }

        if (nature == null) {
            return;
        }

        decoration.addOverlay(Activator.Images.ALER_MISC_FDEC_IMAGE.getImageDescriptor(), IDecoration.TOP_LEFT);

    }

    public void addListener(ILabelProviderListener listener) {
    }

    public void dispose() {
    }

    /**
     * Returning false means no property change triggers a redecoration. Listeners are not kept, so
     * this decorator never fires change events itself.
     */
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {
    }
}

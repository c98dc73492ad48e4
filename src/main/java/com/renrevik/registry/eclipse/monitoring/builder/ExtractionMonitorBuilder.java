/*
 * Eclipse builder that, for full and auto builds of a Java project with usage detection on, hands
 * two detection jobs to the shared background builder. It checks, in order, the build kind, the
 * preference, the Java project handle and its package fragment roots, and calls monitor.done() and
 * returns at the first failing check. The asset-usage job is queued before the generic-file job.
 * Both jobs get the object returned by getBackgroundBuilder.
 */
package com.renrevik.registry.eclipse.monitoring.builder;

import java.util.Map;

import oracle.eclipse.tools.oer.preferences.OERPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;

public class ExtractionMonitorBuilder extends IncrementalProjectBuilder {

    protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {

        // Incremental and clean builds are ignored; detection runs only on full and auto builds.
        if (kind != FULL_BUILD && kind != AUTO_BUILD) {
            monitor.done();
            return null;
        }

        if (!OERPreferences.get().isUsageDetectionEnabled()) {
            monitor.done();
            return null;
        }

        IProject currentProject = getProject();
        IJavaProject javaProject = JavaCore.create(currentProject);

        if ((javaProject == null) || (javaProject.getJavaProject() == null)) {
            monitor.done();
            return null;
        }

        IPackageFragmentRoot[] packageFragmentRoot = null;

        try {
            packageFragmentRoot = javaProject.getAllPackageFragmentRoots();
        } catch (Exception e) {
            monitor.done();
            return null;
        }

        if ((packageFragmentRoot == null) || (packageFragmentRoot.length == 0)) {
            monitor.done();
            return null;
        }

        // The progress total is one unit per package fragment root plus two.
        monitor.beginTask(Messages.getString("ExtractionMonitorBuilder.0"), packageFragmentRoot.length + 2); //$NON-NLS-1$
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }

        DetectAssetUsageJob usageJob = new DetectAssetUsageJob(getBackgroundBuilder(), currentProject, packageFragmentRoot);
        getBackgroundBuilder().processProject(usageJob);

        DetectGenericFileJob genericFileJob = new DetectGenericFileJob(getBackgroundBuilder(), currentProject);
        getBackgroundBuilder().processProject(genericFileJob);

        monitor.done();
        return null;
    }

    /**
     * Protected so a subclass can supply another job processor; every job hand-off in build goes
     * through it.
     */
    protected IBackgroundBuilder getBackgroundBuilder() {
        return BackgroundBuilder.getInstance();
    }

}

/*
 * Build job that fingerprints ordinary workspace files picked by include and exclude patterns and
 * registers them with the repository as usage candidates. perform first checks the preferences,
 * the connection and the configuration-error flag, then resolves the repository project bound to
 * the workspace default. getProjectFiles walks the project tree through detectFolder and
 * detectFile, which ask isFileToBeIncluded about each file. Each kept file is hashed through the
 * builder's shared HashCache and wrapped in an SFIDCandidate with five attributes, and the whole
 * list is sent in chunks by the inherited register method.
 */
package com.renrevik.registry.eclipse.monitoring.builder;

import com.renrevik.registry.openapi.entity.Project;
import com.renrevik.registry.openapi.entity.SFIDAttribute;
import com.renrevik.registry.openapi.entity.SFIDCandidate;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.compiler.CharOperation;

public class DetectGenericFileJob extends AbstractBuildJob {

    /**
     * Project whose resources are scanned; its name also goes into the eclipse.projectname
     * attribute and the debug message after registration.
     */
    protected IProject mProject = null;
    /**
     * Supplies the shared hash cache, so files unchanged since an earlier run are not rehashed
     * when the cachefingerprints preference is on.
     */
    private final IBackgroundBuilder mBuilder;

    public DetectGenericFileJob(IBackgroundBuilder builder, IProject project) {
        super();
        mProject = project;
        mBuilder = builder;
    }

    protected IProject getProject() {
        return mProject;
    }

    @Override
    public void perform() {

        File file = null;
        String hash = null;
        List<SFIDCandidate> sfidCandidates = new ArrayList<SFIDCandidate>();

        // These guards return quietly with no work done when usage detection is off, there is no
        // connection, or the monitorfilepatterns preference is off.
        if (!OERPreferences.get().isUsageDetectionEnabled()) {
            return;
        }

        if (!isConnected()) {
            return;
        }

        Connection conn = getConnection();

        if (!OERPreferences.get().getPreferenceStore().getBoolean("monitorfilepatterns")) {
            return;
        }

        // A connection flagged by an earlier failure makes every later run stop here with one
        // warning instead of repeating the failing lookup.
        if (conn.hasConfigurationErrorBeenDetected()) {
            LogUtil.logWarning(Activator.getDefault(), "Configuration error detected.  Skipping build.");
            return;
        }

        Project alerProject = null;

        try {
            alerProject = conn.getOERInterface().getAssociatedProject(OERPreferences.get().getWorkspaceDefaultAlerProject());
        } catch (RepositoryException e) {
            LogUtil.logException(Activator.getDefault(), Messages.getString("BackgroundBuilder.6"), e); //$NON-NLS-1$
            // Flagging the connection makes the check above stop later jobs; this job then aborts
            // with BuildJobException.
            conn.configurationErrorDetected();
            throw new BuildJobException(true);
        }

        // A missing associated project is handled like a lookup failure, because each candidate
        // needs its ID.
        if (alerProject == null) {
            LogUtil.logError(Activator.getDefault(), Messages.getString("BackgroundBuilder.7")); //$NON-NLS-1$
            conn.configurationErrorDetected();
            throw new BuildJobException(true);
        }

        // Exceptions in the body are caught per file, so an unreadable file or a host lookup error
        // drops only that file and the loop goes on.
        for (Iterator<File> iter = getProjectFiles().iterator(); iter.hasNext();) {

            try {

                file = iter.next();

                if (LogUtil.isDebugEnabled(Activator.getDefault())) {
                    LogUtil.logDebug(Activator.getDefault(), "hash     Calculating hash for file [" + file + "].");
                }

                // A null hash means fingerprinting failed, and such a file is left out of the
                // candidate list.
                hash = mBuilder.getHashCache().getHash(file, OERPreferences.get().getPreferenceStore().getBoolean("cachefingerprints"));

                if (LogUtil.isDebugEnabled(Activator.getDefault())) {
                    LogUtil.logDebug(Activator.getDefault(), "    Calculated hash [" + hash + "].");
                }

                if (hash != null) {

                    SFIDCandidate sfidCandidate = new SFIDCandidate();
                    sfidCandidate.setFilepath(file.toString());
                    sfidCandidate.setGeneratedByID(conn.getOERInterface().getRegistryUser().getID());
                    // The local host is resolved again for each file; an UnknownHostException here
                    // lands in the per-file catch.
                    sfidCandidate.setHostIP(InetAddress.getLocalHost().getHostAddress());
                    sfidCandidate.setHostname(InetAddress.getLocalHost().getHostName());
                    sfidCandidate.setSFID(hash);
                    sfidCandidate.setSFIDAlgorithm(null);
                    sfidCandidate.setSource("Eclipse 3.x");

                    // Fixed slots: project name, workspace root location, repository project ID,
                    // the product bundle's version and this plug-in's bundle version.
                    SFIDAttribute[] attributes = new SFIDAttribute[5];
                    attributes[0] = createNewSfidAttribute("eclipse.projectname", mProject.getName());
                    attributes[1] = createNewSfidAttribute("eclipse.workspace", ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
                    attributes[2] = createNewSfidAttribute("registry.project.id", alerProject!=null?String.valueOf(alerProject.getID()):null);
                    attributes[3] = createNewSfidAttribute("eclipse.version", Platform.getProduct().getDefiningBundle().getHeaders().get("Bundle-Version"));
                    attributes[4] = createNewSfidAttribute("eclipse.plugin.version", Activator.getDefault().getBundle().getHeaders().get("Bundle-Version"));

                    sfidCandidate.setAttributes(attributes);

                    sfidCandidates.add(sfidCandidate);
                }

            } catch (Exception e) {
                LogUtil.logException(Activator.getDefault(), "Error processing file [" + file + "]", e);
            }

        }

        // Registration is skipped when nothing was hashed. A RepositoryException from it is
        // logged, and the job still ends normally.
        if (sfidCandidates.size() > 0) {

            try {
                super.sfidRegisterExtractionBySFIDCandidatesByChunks(alerProject.getID(), sfidCandidates);

                if (LogUtil.isDebugEnabled(Activator.getDefault())) {
                    LogUtil.logDebug(Activator.getDefault(), "job   Registering detected usage of [" + sfidCandidates.size() + "] files from Eclipse project [" + getProject().getName() + "] with Renrevik.");
                }

            } catch (RepositoryException e) {
                LogUtil.logException(Activator.getDefault(), Messages.getString("BackgroundBuilder.15"), e); //$NON-NLS-1$
            }
        }

    }

    /**
     * Starts from the project's top-level members; an exception stops the scan and returns the
     * files collected before it.
     */
    private List<File> getProjectFiles() {
        List<File> files = new ArrayList<File>();
        try {

            IResource[] members = mProject.members();

            for (int i = 0; i < members.length; i++) {

                if (members[i].getType() == IResource.FOLDER) {
                    // Folders recurse and files go through the pattern check; other resource types
                    // are ignored.
                    detectFolder(files, (Folder) members[i]);
                } else if (members[i].getType() == IResource.FILE) {
                    detectFile(files, members[i]);
                }

            }

        } catch (Exception e) {
            // if there is an error, don't sweat it an return what we have so
            // far
        }
        return files;
    }

    /**
     * Depth-first walk; an error in one folder drops only that folder's remaining members, and the
     * caller carries on with its siblings.
     */
    private void detectFolder(List<File> files, Folder folder) {
        try {

            IResource[] members = folder.members();

            for (int i = 0; i < members.length; i++) {

                if (members[i].getType() == IResource.FOLDER) {
                    detectFolder(files, (Folder) members[i]);
                } else if (members[i].getType() == IResource.FILE) {
                    detectFile(files, members[i]);
                }

            }

        } catch (Exception e) {
            // if there is an error, don't sweat it
        }
    }

    private void detectFile(List<File> files, IResource res) {

        if (isFileToBeIncluded(res)) {
            // The file-system location, not the workspace path, is what gets hashed and reported
            // as the file path.
            files.add(res.getRawLocation().toFile());
        }

    }

    private List<String> filterStringToList(String filter) {

        List<String> list = new LinkedList<String>();

        StringTokenizer tokenizer = null;
        String pattern = null;

        if (filter != null) {

            tokenizer = new StringTokenizer(filter, ","); //$NON-NLS-1$

            while (tokenizer.hasMoreTokens()) {

                pattern = tokenizer.nextToken().trim();

                if (!(pattern.startsWith("/") || pattern.startsWith("*"))) //$NON-NLS-1$ //$NON-NLS-2$
                {
                    pattern = "*/" + pattern; //$NON-NLS-1$
                }

                list.add(pattern);
            }

        }

        return list;

    }

    private boolean doesFileMatchAnIncludeFilter(IResource res) {

        boolean doesMatch = false;
        List<String> filterList = filterStringToList(OERPreferences.get().getPreferenceStore().getString("includefilepattern"));

        for (String pattern : filterList) {

            // Pattern and workspace full path are both lowercased, so the match ignores case even
            // though CharOperation.match is called as case-sensitive.
            if (CharOperation.match(pattern.toLowerCase().toCharArray(), res.getFullPath().toString().toLowerCase().toCharArray(), true)) {
                doesMatch = true;
                break;
            }
        }

        return doesMatch;

    }

    private boolean doesFileMatchAnExcludeFilter(IResource res) {

        boolean doesMatch = false;

        // Both filter lists are parsed again from the preferences for every file, so a changed
        // pattern applies from the next file on.
        List<String> filterList = filterStringToList(OERPreferences.get().getPreferenceStore().getString("excludefilepattern"));

        for (String pattern : filterList) {

            if (CharOperation.match(pattern.toLowerCase().toCharArray(), res.getFullPath().toString().toLowerCase().toCharArray(), true)) {
                doesMatch = true;
                break;
            }
        }

        return doesMatch;

    }

    /**
     * Exclude wins over include: a file matching both is skipped. A file matching no include
     * pattern is also skipped, so an empty include preference selects nothing.
     */
    private boolean isFileToBeIncluded(IResource res) {

        boolean result = false;

        if (doesFileMatchAnExcludeFilter(res)) {
            result = false;
        } else {
            result = doesFileMatchAnIncludeFilter(res);
        }

        return result;

    }
}

/*
 * Tests usage detection against the test repository: the builder that records jar uses in project
 * 11, the configuration error raised with no default project, the project decorator, and the
 * listener that gives new Java projects the nature. project creates workspace projects whose jars
 * are all downloaded from one stub file. uses and awaitUses count the logged-in user's extractions
 * of asset 1003. overlays collects the quadrants where this plug-in's overlay lands. cleanUp
 * resets the preferences and deletes every project named "Usage…", so tests do not see each
 * other's projects.
 */
package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrevik.registry.eclipse.monitoring.builder.BuildJobException;
import com.renrevik.registry.eclipse.monitoring.builder.BackgroundBuilder;
import com.renrevik.registry.eclipse.monitoring.builder.DetectAssetUsageJob;
import com.renrevik.registry.eclipse.monitoring.builder.ExtractionMonitorNature;
import com.renrevik.registry.eclipse.monitoring.util.MonitoringHelper;
import com.renrevik.registry.openapi.entity.ProjectAsset;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.OER;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.ui.OERStartup;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.decorators.DecorationBuilder;
import org.eclipse.ui.internal.decorators.DecoratorManager;
import org.junit.After;
import org.junit.Test;

/** Jobs 18-20: usage detection's nature, builder, decorator and new-project listener. */
public class UsageDetectionTest
{
    static final IWorkspace WS = ResourcesPlugin.getWorkspace();

    /**
     * The monitoring keys are set directly in this store, and cleanUp returns them to their
     * defaults.
     */
    static final IPreferenceStore STORE = OERPreferences.get().getPreferenceStore();

    /** A new open project, a Java one (with the jars on its classpath) when java is set. */
    static IProject project(String name, boolean java, String... jars) throws Exception
    {
        IProject p = WS.getRoot().getProject(name);
        IProjectDescription d = WS.newProjectDescription(name);
        d.setNatureIds(java ? new String[] { JavaCore.NATURE_ID } : new String[0]);
        // Creating and opening run as one workspace operation, so resource listeners see the new
        // project already open.
        WS.run(m -> {
            p.create(d, m);
            p.open(m);
        }, null);
        List<IClasspathEntry> cp = new ArrayList<IClasspathEntry>();
        for (String jar : jars)
        {
            // Each jar path needs a slash, and its first segment is created as a folder if
            // missing: "lib/logging-lib-3.0.jar" creates lib. With no slash, indexOf gives -1 and
            // substring throws.
            IFolder folder = p.getFolder(jar.substring(0, jar.indexOf('/')));
            if (!folder.exists())
            {
                folder.create(true, true, null);
            }
            // Every jar gets the same bytes, the file served at /files/1003/5005, whatever name it
            // is given.
            byte[] bytes = new URL(Bot.URL + "/files/1003/5005").openStream().readAllBytes();
            p.getFile(jar).create(new ByteArrayInputStream(bytes), true, null);
            // Only jars under lib/ go on the classpath; extra/copy.jar and jre/rt.jar stay plain
            // files.
            if (jar.startsWith("lib/"))
            {
                cp.add(JavaCore.newLibraryEntry(p.getFile(jar).getFullPath(), null, null));
            }
        }
        if (java)
        {
            // The raw classpath is the lib jars alone, with output folder bin; with no jars it is
            // empty, and non-Java projects get none.
            JavaCore.create(p).setRawClasspath(cp.toArray(new IClasspathEntry[0]), p.getFullPath().append("bin"), null);
        }
        return p;
    }

    /** Waits for the listener's jobs that add the nature to new projects. */
    static void joinListenerJobs() throws InterruptedException
    {
        // Only jobs already scheduled when this runs are joined, matched by the listener's name
        // prefix.
        for (Job job : Job.getJobManager().find(null))
        {
            if (job.getName().startsWith("Update project with"))
            {
                job.join();
            }
        }
    }

    static OER oer()
    {
        // The plug-in's own connection, logged in as whoever Bot.connect last used.
        return OERPreferences.get().getConnectionConfiguration().getConnection().getOERInterface();
    }

    /** The extractions of the asset in the project by the user logged in. */
    public static long uses(long projectId, long assetId) throws Exception
    {
        // Only extractions by the logged-in user count; an asset not in the project gives 0.
        long user = oer().getRegistryUser().getID();
        for (ProjectAsset asset : oer().getProjectAssets(projectId))
        {
            if (asset.getID() == assetId)
            {
                return Arrays.stream(asset.getExtractions()).filter(e -> e.getUserID() == user).count();
            }
        }
        return 0;
    }

    /** The uses of the held jar in project 11, once they reach the number or after 30 seconds. */
    static long awaitUses(long number) throws Exception
    {
        // Polls every 100 ms, at most 300 times (about 30 seconds). It returns the last count even
        // if the target is never reached, so assertEquals reports the shortfall.
        for (int i = 0; i < 300 && uses(11, 1003) < number; i++)
        {
            Thread.sleep(100);
        }
        return uses(11, 1003);
    }

    /** A classpath container that holds the one jar, as the JDT's launching plug-in gives a JRE's jars. */
    static IClasspathContainer container(IPath path, IPath jar)
    {
        // Kind K_DEFAULT_SYSTEM marks the container as a system library, as a JRE's is.
        return new IClasspathContainer()
        {
            public IClasspathEntry[] getClasspathEntries()
            {
                return new IClasspathEntry[] { JavaCore.newLibraryEntry(jar, null, null) };
            }

            public String getDescription()
            {
                return "JRE";
            }

            public int getKind()
            {
                return K_DEFAULT_SYSTEM;
            }

            public IPath getPath()
            {
                return path;
            }
        };
    }

    /** The quadrants of this plug-in's overlay the workbench's lightweight decorators give the element. */
    static List<Integer> overlays(Object element)
    {
        // Matching on this descriptor keeps other plug-ins' overlays out of the result.
        ImageDescriptor fdec = Activator.Images.ALER_MISC_FDEC_IMAGE.getImageDescriptor();
        List<Integer> quadrants = new ArrayList<Integer>();
        // The lightweight manager is asked directly, on the UI thread, with a builder that notes
        // each matching overlay's quadrant before the normal handling.
        Bot.run(() -> ((DecoratorManager) PlatformUI.getWorkbench().getDecoratorManager()).getLightweightManager()
            .getDecorations(element, new DecorationBuilder(DecorationContext.DEFAULT_CONTEXT)
            {
                @Override
                public void addOverlay(ImageDescriptor overlay, int quadrant)
                {
                    if (fdec.equals(overlay))
                    {
                        quadrants.add(quadrant);
                    }
                    super.addOverlay(overlay, quadrant);
                }
            }));
        return quadrants;
    }

    @After
    public void cleanUp() throws Exception
    {
        // Detection off and the three keys restored, so each test starts from the defaults. The
        // force flag deletes projects even when out of sync with the disk.
        OERPreferences.get().setUsageDetection(false);
        for (String key : new String[] { "monitorfilepatterns", "includefilepattern", "monitorprojectdefault" })
        {
            STORE.setToDefault(key);
        }
        for (IProject p : WS.getRoot().getProjects())
        {
            if (p.getName().startsWith("Usage"))
            {
                p.delete(true, null);
            }
        }
    }

    @Test
    public void buildRegistersTheUseOfAHeldJarAndOfMatchingFiles() throws Exception
    {
        Bot.connect("admin");
        OERPreferences.get().setWorkspaceDefaultAlerProject(11L);
        OERPreferences.get().setUsageDetection(true);
        STORE.setValue("monitorfilepatterns", true);
        STORE.setValue("includefilepattern", "extra/*");
        IWorkspaceDescription wd = WS.getDescription();
        // Auto-building is off so only the explicit full builds below record uses, keeping the
        // counts exact; finally turns it back on.
        wd.setAutoBuilding(false);
        WS.setDescription(wd);
        try
        {
            // Counts are relative because earlier runs may already have recorded uses of asset
            // 1003.
            long before = uses(11, 1003);
            IProject p = project("UsageJar", true, "lib/logging-lib-3.0.jar", "extra/copy.jar");
            joinListenerJobs();
            // The nature is added explicitly, whatever the listener did, and it must bring the
            // builder into the build spec.
            MonitoringHelper.addNatureToProject(p, ExtractionMonitorNature.NATURE_ID, Activator.getDefault());
            assertTrue(Arrays.stream(p.getDescription().getBuildSpec())
                .anyMatch(c -> c.getBuilderName().equals(ExtractionMonitorNature.BUILDER_ID)));
            p.build(IncrementalProjectBuilder.FULL_BUILD, null);
            // the classpath jar and the file matching the pattern each record one use
            assertEquals(before + 2, awaitUses(before + 2));
            // while JRE monitoring is off, the jar of a JRE container, whose path also names the VM, records none
            IProject jre = project("UsageJre", true, "lib/logging-lib-3.0.jar", "jre/rt.jar");
            IPath vm = new Path("org.eclipse.jdt.launching.JRE_CONTAINER/org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType/JavaSE-17");
            IJavaProject jp = JavaCore.create(jre);
            // The container path is bound for this project to a container that holds rt.jar's
            // file-system location.
            JavaCore.setClasspathContainer(vm, new IJavaProject[] { jp }, new IClasspathContainer[] { container(vm, jre.getFile("jre/rt.jar").getLocation()) }, null);
            // The first raw entry, the lib jar, is kept and the container added. before + 3 is the
            // first project's 2 plus this lib jar's 1, with rt.jar adding none.
            jp.setRawClasspath(new IClasspathEntry[] { jp.getRawClasspath()[0], JavaCore.newContainerEntry(vm) }, null);
            joinListenerJobs();
            jre.build(IncrementalProjectBuilder.FULL_BUILD, null);
            assertEquals(before + 3, awaitUses(before + 3));
        }
        finally
        {
            wd.setAutoBuilding(true);
            WS.setDescription(wd);
        }
    }

    @Test
    public void noDefaultProjectFlagsAConfigurationErrorUntilThePreferencePageIsConfirmed() throws Exception
    {
        Bot.connect("admin");
        // The cast picks the overload that takes a Project, clearing the default project.
        OERPreferences.get().setWorkspaceDefaultAlerProject((com.renrevik.registry.openapi.entity.Project) null);
        OERPreferences.get().setUsageDetection(true);
        IProject p = project("UsageNoDefault", true);
        // The job is built directly with no package roots and run synchronously by perform,
        // without going through the builder queue.
        DetectAssetUsageJob job = new DetectAssetUsageJob(BackgroundBuilder.getInstance(), p, new IPackageFragmentRoot[0]);
        Connection connection = OERPreferences.get().getConnectionConfiguration().getConnection();
        try
        {
            job.perform();
            fail("the job should ask to drop the queue");
        }
        catch (BuildJobException e)
        {
            // With no default project, the job both throws and asks that the other queued jobs be
            // dropped.
            assertTrue(e.getCancelOtherJobs());
        }
        assertTrue(connection.hasConfigurationErrorBeenDetected());
        job.perform(); // skipped now, no exception
        Shell dialog = Ui.open(() -> PreferencesUtil.createPreferenceDialogOn((Shell) null,
            "com.renrevik.registry.eclipse.monitoring.preferences.RenrevikMonitoringPreferencePage", null, null).open());
        // Confirming the page unchanged is enough to clear the connection's error flag.
        Ui.press(dialog, "Apply and Close");
        Ui.waitClosed(dialog);
        assertFalse(connection.hasConfigurationErrorBeenDetected());
        // Restored here because cleanUp leaves the default project alone.
        OERPreferences.get().setWorkspaceDefaultAlerProject(11L);
    }

    @Test
    public void decoratorMarksProjectsWithTheNatureWhileDetectionIsOn() throws Exception
    {
        // Both are non-Java projects, so the new-project listener leaves them without the nature
        // and only the explicit call gives it.
        IProject monitored = project("UsageDecorated", false);
        IProject plain = project("UsagePlain", false);
        MonitoringHelper.addNatureToProject(monitored, ExtractionMonitorNature.NATURE_ID, Activator.getDefault());
        OERPreferences.get().setUsageDetection(true);
        // Only the project with the nature gets the overlay, top left; its files and the plain
        // project get none.
        assertEquals(List.of(org.eclipse.jface.viewers.IDecoration.TOP_LEFT), overlays(monitored));
        assertEquals(List.of(), overlays(plain));
        assertEquals(List.of(), overlays(monitored.getFile(".project")));
        OERPreferences.get().setUsageDetection(false);
        // The nature stays, but turning detection off removes the overlay.
        assertEquals(List.of(), overlays(monitored));
    }

    @Test
    public void newJavaProjectsGetTheNature() throws Exception
    {
        // the workbench starts the plug-in, so the listener is there before any of its views is opened
        assertTrue(Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup"))
            .anyMatch(e -> OERStartup.class.getName().equals(e.getAttribute("class"))));
        // The default of monitorprojectdefault, restored by cleanUp, is expected to be true.
        assertTrue(STORE.getBoolean("monitorprojectdefault"));
        IProject java = project("UsageNewJava", true);
        IProject plain = project("UsageNewPlain", false);
        joinListenerJobs();
        // Only the Java project gets the nature; the plain one is left alone.
        assertTrue(java.hasNature(ExtractionMonitorNature.NATURE_ID));
        assertFalse(plain.hasNature(ExtractionMonitorNature.NATURE_ID));
    }
}

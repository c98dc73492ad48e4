package oracle.eclipse.tools.oer.ui.tests;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs every *Test class of this fragment inside the running workbench, prints and writes the
 * totals as "N passed, N failed", then closes the workbench.
 */
public class TestRunner implements IStartup
{
    public void earlyStartup()
    {
        String resultFile = System.getenv("OER_TEST_RESULTS");
        if (resultFile == null)
        {
            return;
        }
        int failed = 1;
        try
        {
            List<Class<?>> classes = new ArrayList<Class<?>>();
            Enumeration<URL> entries = Platform.getBundle("oracle.eclipse.tools.oer.ui.tests").findEntries("/", "*Test.class", true);
            // in name order, so the order in which tests share the workbench is the same on every
            // machine (the jar's entry order follows the build machine's directory listing)
            List<URL> sorted = Collections.list(entries);
            sorted.sort(Comparator.comparing(URL::getPath));
            for (URL entry : sorted)
            {
                String name = entry.getPath().substring(1).replace(".class", "").replace('/', '.');
                if (name.contains(System.getenv().getOrDefault("OER_TEST_FILTER", "")))
                {
                    classes.add(getClass().getClassLoader().loadClass(name));
                }
            }
            Result result = new JUnitCore().run(classes.toArray(new Class<?>[0]));
            failed = result.getFailureCount();
            StringBuilder report = new StringBuilder();
            for (Failure failure : result.getFailures())
            {
                report.append("FAILED ").append(failure.getTestHeader()).append("\n").append(failure.getTrace()).append("\n");
            }
            report.append(result.getRunCount() - failed).append(" passed, ").append(failed).append(" failed\n");
            System.out.print(report);
            Files.write(Paths.get(resultFile), report.toString().getBytes());
        }
        catch (ClassNotFoundException | IOException e)
        {
            e.printStackTrace();
        }
        // as File > Exit does: the workbench stops the plug-in and ends the process, which ends the run
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
    }
}

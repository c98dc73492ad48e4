package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrevik.registry.openapi.client.RegistryClient;
import com.renrevik.registry.openapi.entity.Extraction;
import com.renrevik.registry.openapi.entity.ProjectAsset;

import java.nio.file.Files;

import oracle.eclipse.tools.oer.preferences.OERPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

/**
 * Job 8: Download Artifacts writes the ticked artifact into the workspace folder and records the
 * use of the asset for the chosen repository project.
 */
public class DownloadTest
{
    /** A new project as the download folder, and the download action on Payment Gateway's row. */
    static MenuItem downloadInto(String projectName) throws Exception
    {
        Bot.project(projectName);
        // the folder field is filled only by Browse, so the saved default folder presets it
        OERPreferences.OERDownloadMetadata defaults = new OERPreferences.OERDownloadMetadata();
        defaults.setDownloadFolder(projectName);
        OERPreferences.get().setDownloadMetadata(defaults);
        Table results = Results.select(Results.browser("admin"), "payment", "Payment Gateway");
        return Results.item(results, "Download Artifacts");
    }

    @Test
    public void aTickedArtifactIsDownloadedAndItsUseRecorded() throws Exception
    {
        MenuItem item = downloadInto("downloads");
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("downloads");
        // imported without copying: the project's folder lies outside the workspace folder
        IProjectDescription outside = project.getDescription();
        outside.setLocation(new Path(Files.createTempDirectory("outside").resolve("downloads").toString()));
        project.move(outside, true, null);
        assertTrue(Bot.ui(item::isEnabled));
        boolean[] okEnabled = new boolean[1];
        Bot.expectDialog(shell -> {
            Bot.choose(Bot.find(shell, CCombo.class, c -> true), "Mobile Banking");
            Table table = Bot.find(shell, Table.class, t -> true);
            Bot.row(table, "Payment Gateway API", true);
            // a second row ticked and unticked again: the first tick still counts
            TableItem notes = Bot.row(table, "Release Notes", true);
            notes.setChecked(false);
            Event untick = new Event();
            untick.item = notes;
            untick.detail = SWT.CHECK;
            table.notifyListeners(SWT.Selection, untick);
            okEnabled[0] = Bot.button(shell, "OK").isEnabled();
            // pressed once the watcher is done with the shells: OK disposes the combo's popup shell too
            Bot.display().asyncExec(() -> Bot.click(Bot.button(shell, "OK")));
        });
        Results.run(item);
        assertTrue(okEnabled[0]);

        RegistryClient server = new RegistryClient(Bot.URL);
        long admin = server.login("admin", "admin").getID();
        assertTrue(Bot.ui(() -> project.getFile("payment-gateway-api.txt").exists()));
        assertFalse(project.getFile("release-notes.txt").exists());
        assertArrayEquals(server.getFileContent(1002, 5001),
            Files.readAllBytes(project.getFile("payment-gateway-api.txt").getLocation().toFile().toPath()));
        boolean recorded = false;
        for (ProjectAsset asset : server.getProjectAssets(12))
        {
            for (Extraction extraction : asset.getExtractions())
            {
                recorded |= asset.getID() == 1002 && extraction.getUserID() == admin;
            }
        }
        assertTrue("use of 1002 by admin recorded for Mobile Banking", recorded);
    }

    @Test
    public void anEmptyDialogKeepsOkDisabled() throws Exception
    {
        OERPreferences.get().setDownloadMetadata(new OERPreferences.OERDownloadMetadata());
        MenuItem item = Results.item(Results.select(Results.browser("admin"), "payment", "Payment Gateway"), "Download Artifacts");
        boolean[] okEnabled = { true };
        Bot.expectDialog(shell -> {
            okEnabled[0] = Bot.button(shell, "OK").isEnabled();
            Bot.display().asyncExec(shell::close);
        });
        Results.run(item);
        assertFalse(okEnabled[0]);
    }

    @Test
    public void closingTheDialogDownloadsNothing() throws Exception
    {
        MenuItem item = downloadInto("closed");
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("closed");
        int seen = Bot.dialogs.size();
        Bot.expectDialog(shell -> {
            Bot.choose(Bot.find(shell, CCombo.class, c -> true), "Mobile Banking");
            Bot.row(Bot.find(shell, Table.class, t -> true), "Release Notes", true);
            // the window's close button (or Esc), not Cancel
            Bot.display().asyncExec(shell::close);
        });
        Results.run(item);
        assertFalse(Bot.ui(() -> project.getFile("release-notes.txt").exists()));
        assertEquals(seen + 1, Bot.dialogs.size());
    }
}

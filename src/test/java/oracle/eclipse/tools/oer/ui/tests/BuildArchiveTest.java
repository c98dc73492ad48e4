package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** Job 16: "Submit Archive..." from the action set, with a file picked in the native file dialog. */
public class BuildArchiveTest
{
    /** Presses the button, which opens a native file dialog, and picks the file in it by typing its path. */
    static void pickFile(Shell wizard, String button, Path file) throws Exception
    {
        List<String> before = Bot.xdotool("search", "--onlyvisible", "--name", "");
        Bot.display().asyncExec(() -> Bot.click(Bot.button(wizard, button)));
        String dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++)
        {
            Thread.sleep(100);
            for (String w : Bot.xdotool("search", "--onlyvisible", "--name", ""))
            {
                dialog = before.contains(w) ? dialog : w;
            }
        }
        Thread.sleep(1000);
        Bot.xdotool("windowfocus", "--sync", dialog);
        Bot.xdotool("key", "ctrl+l");
        Bot.xdotool("type", file.toString());
        Thread.sleep(500);
        Bot.xdotool("key", "Return");
    }

    @Test
    public void archiveIsSubmittedAsAnAsset() throws Exception
    {
        Path file = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("rates.jar").toFile().toPath();
        Files.write(file, "rates".getBytes());
        Bot.connect("admin");
        Shell wizard = Ui.open(() -> Ui.runMenu("Asset Repository", "Submit Archive..."));
        Bot.run(() -> Bot.type(Ui.after(wizard, "Archive name:", Text.class), "a.zip"));
        pickFile(wizard, "Add Deliverables...", file);
        Bot.waitFor(() -> Bot.find(wizard, org.eclipse.swt.widgets.List.class, l -> true).getItemCount() == 1, 10);
        // a file added and removed again is not archived
        Path notes = file.resolveSibling("notes.txt");
        Files.write(notes, "notes".getBytes());
        pickFile(wizard, "Add Documentation...", notes);
        Bot.waitFor(() -> Bot.find(wizard, org.eclipse.swt.widgets.List.class, l -> true).getItemCount() == 2, 10);
        Bot.run(() -> {
            Bot.find(wizard, org.eclipse.swt.widgets.List.class, l -> true).select(1);
            Bot.click(Bot.button(wizard, "Remove"));
        });
        assertEquals("deliverable/rates.jar", Bot.ui(() -> String.join(",", Bot.find(wizard, org.eclipse.swt.widgets.List.class, l -> true).getItems())));
        Ui.press(wizard, "Next >");
        Bot.run(() -> {
            Bot.type(Ui.after(wizard, "Name:", Text.class), "Rates Bundle");
            Bot.type(Ui.after(wizard, "Version:", Text.class), "1.0");
            Bot.choose(Ui.after(wizard, "Asset type:", Combo.class), "Application");
            Bot.type(Ui.after(wizard, "Description:", Text.class), "Currency rates");
        });
        Bot.expectDialog(s -> Bot.click(Bot.button(s, "OK")));
        Bot.expectDialog(Shell::close);
        Ui.press(wizard, "Finish");
        Ui.waitClosed(wizard);
        assertTrue(Ui.last(), Ui.last().contains("The asset was submitted to the asset repository."));
        assertTrue(Ui.repository().assetExists("Rates Bundle", "1.0"));
        assertEquals("1.0 Application a.zip: deliverable/rates.jar", Ui.found("Rates Bundle"));
    }
}

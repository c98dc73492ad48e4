/*
 * Drives the archive submission wizard through its widgets: each test opens it from the menu or
 * the export command, fills its pages, and checks the last message shown and what the repository
 * holds. Any dialog that a step will open is registered with Bot.expectDialog before that step
 * runs. pickFile connects SWT to the native file dialog by comparing the visible windows that
 * xdotool lists before and after the button press. Because pickFile sleeps while it polls, it runs
 * off the display thread and posts the click there with asyncExec.
 */
package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.oer.preferences.OERPreferences;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

/** Job 16: "Submit Archive..." from the action set, with a file picked in the native file dialog. */
public class BuildArchiveTest
{
    /**
     * Presses the button, which opens a native file dialog, and picks the file in it by typing its
     * path, then pressing the keys given (such as shift+End and Delete, which drop what the dialog
     * adds to complete the name).
     */
    static void pickFile(Shell wizard, String button, Path file, String... keys) throws Exception
    {
        // Lists the visible windows before the click; the dialog is any window that appears later
        // and is not in this list. An empty name pattern matches every window.
        List<String> before = Bot.xdotool("search", "--onlyvisible", "--name", "");
        // The click is posted asynchronously because the native dialog blocks the display thread
        // until it closes, and this thread must keep polling meanwhile.
        Bot.display().asyncExec(() -> Bot.click(Bot.button(wizard, button)));
        String dialog = null;
        // Polls every 100 ms for at most 100 rounds, about ten seconds, and stops as soon as a new
        // window is seen.
        for (int i = 0; i < 100 && dialog == null; i++)
        {
            Thread.sleep(100);
            for (String w : Bot.xdotool("search", "--onlyvisible", "--name", ""))
            {
                // A window that was already visible leaves dialog unchanged; if several new
                // windows show up in one round, the last one listed wins.
                dialog = before.contains(w) ? dialog : w;
            }
        }
        // Gives the new dialog time to settle before it is focused and typed into.
        Thread.sleep(1000);
        Bot.xdotool("windowfocus", "--sync", dialog);
        // ctrl+l opens the location field, so the path typed next is taken as a path rather than
        // starting a type-ahead search.
        Bot.xdotool("key", "ctrl+l");
        Bot.xdotool("type", file.toString());
        // Waits for the dialog's name completion, so the extra keys, such as shift+End and Delete,
        // act on the completed text.
        Thread.sleep(500);
        for (String key : keys)
        {
            Bot.xdotool("key", key);
        }
        Bot.xdotool("key", "Return");
    }

    @Test
    public void archiveIsSubmittedAsAnAsset() throws Exception
    {
        // The jar is written at the workspace root's file system location, converted from IPath to
        // a java.nio Path for Files.write.
        Path file = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("rates.jar").toFile().toPath();
        Files.write(file, "rates".getBytes());
        Bot.connect("admin");
        Shell wizard = Ui.open(() -> Ui.runMenu("Asset Repository", "Submit Archive..."));
        Bot.run(() -> Bot.type(Ui.after(wizard, "Archive name:", Text.class), "a.zip"));
        pickFile(wizard, "Add Deliverables...", file);
        // The list of chosen files is found with a predicate that accepts any List; a count of one
        // means the jar was added.
        Bot.waitFor(() -> Bot.find(wizard, org.eclipse.swt.widgets.List.class, l -> true).getItemCount() == 1, 10);
        // a file added and removed again is not archived
        Path notes = file.resolveSibling("notes.txt");
        Files.write(notes, "notes".getBytes());
        pickFile(wizard, "Add Documentation...", notes);
        Bot.waitFor(() -> Bot.find(wizard, org.eclipse.swt.widgets.List.class, l -> true).getItemCount() == 2, 10);
        // Selecting index 1, the notes entry, and pressing Remove happen in one block, so Remove
        // acts on that selection.
        Bot.run(() -> {
            Bot.find(wizard, org.eclipse.swt.widgets.List.class, l -> true).select(1);
            Bot.click(Bot.button(wizard, "Remove"));
        });
        // Entries show their section before the file name; only the deliverable remains, so the
        // removed notes file is not archived.
        assertEquals("deliverable/rates.jar", Bot.ui(() -> String.join(",", Bot.find(wizard, org.eclipse.swt.widgets.List.class, l -> true).getItems())));
        Ui.press(wizard, "Next >");
        Bot.run(() -> {
            Bot.type(Ui.after(wizard, "Name:", Text.class), "Rates Bundle");
            Bot.type(Ui.after(wizard, "Version:", Text.class), "1.0");
            Bot.choose(Ui.after(wizard, "Asset type:", Combo.class), "Application");
            Bot.type(Ui.after(wizard, "Description:", Text.class), "Currency rates");
        });
        // Both handlers are registered before Finish in the order the dialogs are expected: the
        // first is confirmed with OK, and the second is closed.
        Bot.expectDialog(s -> Bot.click(Bot.button(s, "OK")));
        Bot.expectDialog(Shell::close);
        Ui.press(wizard, "Finish");
        Ui.waitClosed(wizard);
        // The text seen is passed as the assertion message, so a failure shows what appeared
        // instead.
        assertTrue(Ui.last(), Ui.last().contains("The asset was submitted to the asset repository."));
        assertTrue(Ui.repository().assetExists("Rates Bundle", "1.0"));
        // The found asset shows its version, type, archive name and single entry in this order.
        assertEquals("1.0 Application a.zip: deliverable/rates.jar", Ui.found("Rates Bundle"));
    }

    @Test
    public void choosingAnExistingArchiveWithoutItsExtensionAsksBeforeOverwritingIt() throws Exception
    {
        // old.zip exists already; the dialog is given the path without .zip, and the wizard must
        // still recognise the existing archive.
        Path old = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("old.zip").toFile().toPath();
        Files.write(old, "old".getBytes());
        Bot.connect("admin");
        Shell wizard = Ui.open(() -> Ui.runMenu("Asset Repository", "Submit Archive..."));
        // declined, the name stays as it was
        Bot.expectDialog(s -> Bot.click(Bot.button(s, "Cancel")));
        // shift+End then Delete remove the completion that the dialog appends after old, so
        // exactly that name is accepted.
        pickFile(wizard, "...", old.resolveSibling("old"), "shift+End", "Delete");
        Bot.waitFor(() -> Ui.last().startsWith("File Exists"), 10);
        // After the overwrite is declined, the archive name stays empty, as it was when the wizard
        // opened.
        assertEquals("", Bot.ui(() -> Ui.after(wizard, "Archive name:", Text.class).getText()));
        Ui.press(wizard, "Cancel");
        Ui.waitClosed(wizard);
    }

    @Test
    public void exportWizardConnectsFromItsMessagePage() throws Exception
    {
        // disconnected, File > Export... offers the connect wizard first (closed here), then a page to connect from
        Bot.run(() -> OERPreferences.get().closeOERConnection());
        Bot.expectDialog(Shell::close);
        // Runs the File > Export command with the export wizard's id as its parameter, so this
        // wizard opens directly.
        Shell wizard = Ui.open(() -> {
            ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
            try
            {
                PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(
                    commands.getCommand("org.eclipse.ui.file.export"), Map.of("exportWizardId", "oracle.eclipse.tools.oer.ui.buildArchiveWizard")), null);
            }
            catch (Exception e)
            {
                // Checked exceptions from executeCommand are wrapped, because the lambda body
                // cannot throw them.
                throw new RuntimeException(e);
            }
        });
        // The connect wizard opens as its own shell, and the export wizard stays open behind it.
        Shell connect = Ui.open(() -> Bot.click(Bot.button(wizard, "Connect...")));
        Bot.run(() -> {
            Bot.type(Ui.field(connect, "The address of the asset repository, without a trailing slash"), Bot.URL);
            Bot.type(Ui.field(connect, "Your user name in the asset repository"), "admin");
            Bot.type(Ui.field(connect, "Your password in the asset repository"), "admin");
        });
        Ui.press(connect, "Test Connection");
        Ui.press(connect, "Finish");
        Ui.waitClosed(connect);
        // Next > becomes enabled on the message page once the connection is made.
        Bot.waitFor(() -> Bot.button(wizard, "Next >").isEnabled(), 10);
        // the pages not shown yet keep Finish disabled
        assertFalse(Ui.enabled(wizard, "Finish"));
        Ui.press(wizard, "Next >");
        // Looks up the Archive name field to confirm that the page after the message page is the
        // archive page.
        Bot.ui(() -> Ui.after(wizard, "Archive name:", Text.class));
        Ui.press(wizard, "Cancel");
        Ui.waitClosed(wizard);
    }
}

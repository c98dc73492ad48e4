/*
 * Drives the project submission wizard end to end, from the Project Explorer's context menu to the
 * test repository. open selects the project in the explorer's tree, opens the wizard from the menu
 * item whose text starts with "Submit" and ticks every file. details then turns to the next page
 * and fills in name, version 1.4, type Component and description. The tests check three cases: a
 * name and version that already exist are refused, a file deleted on disk makes the submission
 * fail but allows a narrower retry, and a stopped repository still lets the wizard open. Each
 * result is checked with Ui.found, which lists the entries of the submitted archive.
 */
package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IPageLayout;
import org.junit.Test;

/** Job 15: submitting a project from its context menu in the Project Explorer. */
public class SubmitProjectTest
{
    /** Opens the wizard from the project's context menu and checks all its files. */
    static Shell open(IProject project) throws Exception
    {
        // The explorer's selection provider is used as a Viewer so the test can select the project
        // in code and reach the tree whose menu holds the Submit item.
        Viewer explorer = (Viewer) Bot.showView(IPageLayout.ID_PROJECT_EXPLORER).getSite().getSelectionProvider();
        Tree tree = (Tree) explorer.getControl();
        // Selecting is retried for up to 10 seconds because the explorer may not show a
        // just-created project yet; the loop ends once exactly one tree item is selected.
        Bot.waitFor(() -> {
            explorer.setSelection(new StructuredSelection(project), true);
            return tree.getSelectionCount() == 1;
        }, 10);
        // The wizard dialog blocks the UI thread until it closes, so Ui.open clicks asynchronously
        // and returns the shell once it is open; matching by prefix ignores the rest of the label.
        Shell wizard = Ui.open(() -> Bot.click(Ui.item(tree.getMenu(), t -> t.startsWith("Submit"))));
        // Every file starts ticked, so the archive holds the whole project unless a test changes
        // the selection.
        Bot.run(() -> Bot.click(Bot.button(wizard, "Select All")));
        return wizard;
    }

    /** Goes on to the asset's details and fills them in; returns the name field. */
    static Text details(Shell wizard, String name, String description)
    {
        Ui.press(wizard, "Next >");
        // The field is looked up on the UI thread only after the page has turned; Ui.after takes
        // the control placed right after the "Name:" label.
        Text field = Bot.ui(() -> Ui.after(wizard, "Name:", Text.class));
        // The version is fixed at 1.4, and the tests' assertions on Ui.found and assetExists
        // expect that value.
        Bot.run(() -> {
            Bot.type(field, name);
            Bot.type(Ui.after(wizard, "Version:", Text.class), "1.4");
            Bot.choose(Ui.after(wizard, "Asset type:", Combo.class), "Component");
            Bot.type(Ui.after(wizard, "Description:", Text.class), description);
        });
        return field;
    }

    @Test
    public void projectIsSubmittedAsAnAsset() throws Exception
    {
        Bot.connect("admin");
        IProject project = Bot.project("LedgerTools", "src/Ledger.java", "class Ledger {}", "README.txt", "ledger");
        Shell wizard = open(project);
        // "Payment Gateway" at version 1.4 already exists in the repository, so the first Finish
        // must be refused.
        Text name = details(wizard, "Payment Gateway", "Ledger tools");
        Ui.press(wizard, "Finish");
        // Ui.last is the text of the latest dialog, and passing it as the message shows what
        // actually appeared if the check fails.
        assertTrue(Ui.last(), Ui.last().contains("An asset with this name and version already exists"));
        // The refusal must leave the wizard open so that only the name needs changing before the
        // second try.
        assertFalse(Bot.ui(wizard::isDisposed));
        Bot.run(() -> Bot.type(name, "Ledger Tools"));
        Ui.press(wizard, "Finish");
        // The shell is disposed only after a successful finish; this waits up to 30 seconds.
        Ui.waitClosed(wizard);
        assertTrue(Ui.last(), Ui.last().contains("The project was submitted"));
        assertTrue(Ui.repository().assetExists("Ledger Tools", "1.4"));
        String found = Ui.found("Ledger Tools");
        // Only the start and end of the entry list are fixed, so any entries between .project and
        // README.txt do not affect the check.
        assertTrue(found, found.startsWith("1.4 Component LedgerTools.zip: LedgerTools/.project ")
            && found.endsWith(" LedgerTools/README.txt LedgerTools/src/Ledger.java"));
    }

    @Test
    public void failedSubmissionKeepsTheWizardOpenForAnotherTry() throws Exception
    {
        Bot.connect("admin");
        IProject project = Bot.project("AuditTools", "src/Audit.java", "class Audit {}", "NOTES.txt", "audit");
        Shell wizard = open(project);
        details(wizard, "Audit Tools", "Audit tools");
        // a checked file deleted outside the workbench can't be archived, so the submission fails
        Files.delete(project.getFile("NOTES.txt").getLocation().toFile().toPath());
        Ui.press(wizard, "Finish");
        assertTrue(Ui.last(), Ui.last().startsWith("Project Submission Failed"));
        assertFalse(Bot.ui(wizard::isDisposed));
        // what is checked for the next try is what is submitted
        Ui.press(wizard, "< Back");
        // Deselect All clears everything, then only .project in the first folder is ticked again.
        Bot.run(() -> {
            Bot.click(Bot.button(wizard, "Deselect All"));
            Tree folders = Bot.find(wizard, Tree.class, t -> true);
            Event e = new Event();
            e.item = folders.getItem(0);
            folders.setSelection(folders.getItem(0));
            // setSelection alone fires no listener, so the selection event is sent by hand with
            // e.item set; this lets the file table load that folder's files.
            folders.notifyListeners(SWT.Selection, e);
            Bot.row(Bot.find(wizard, Table.class, t -> true), ".project", true);
        });
        Ui.press(wizard, "Next >");
        Ui.press(wizard, "Finish");
        Ui.waitClosed(wizard);
        // With only .project archived, the deleted NOTES.txt no longer stops the submission.
        assertEquals("1.4 Component AuditTools.zip: AuditTools/.project", Ui.found("Audit Tools"));
    }

    @Test
    public void wizardOpensWhenTheRepositoryCannotListTheAssetTypes() throws Exception
    {
        // connected to a repository that is stopped before the wizard opens
        int port;
        // Binding port 0 lets the system choose a free port; the socket closes at once so the stub
        // server can bind it.
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        Path target = Paths.get(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()).getParent();
        // The stub server runs in a separate JVM launched with the same java command. Its classes
        // come from target/classes, and its data from stubs/data next to target, which is the
        // parent of the workspace root.
        Process server = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", target.resolve("classes").toString(),
            "stubserver.RepositoryServer", "--port", String.valueOf(port), "--data", target.resolveSibling("stubs/data").toString()).start();
        // This blocks until the server has written its first line of output.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        Bot.connect("http://localhost:" + port + "/oer", "admin");
        // The server is stopped only after connecting, so the connection exists but the wizard's
        // request for asset types finds nothing listening.
        server.destroy();
        server.waitFor();
        try
        {
            IProject project = Bot.project("BudgetTools", "README.txt", "budget");
            // The dialog count is noted so the one raised while the wizard opens can be picked out
            // by its index.
            int seen = Bot.dialogs.size();
            // The expected error dialog is closed as soon as it shows, which lets the wizard
            // finish opening.
            Bot.expectDialog(Shell::close);
            Shell wizard = open(project);
            assertTrue(Bot.dialogs.get(seen), Bot.dialogs.get(seen).contains("could not be reached"));
            Ui.press(wizard, "Next >");
            Bot.run(() -> Bot.type(Ui.after(wizard, "Name:", Text.class), "Budget Tools"));
            // With no asset types listed, the page still reports a missing type after a name is
            // typed, and Finish stays disabled.
            assertEquals("Choose an asset type.", Bot.ui(() -> ((WizardDialog) wizard.getData()).getCurrentPage().getErrorMessage()));
            assertFalse(Ui.enabled(wizard, "Finish"));
            Ui.press(wizard, "Cancel");
            Ui.waitClosed(wizard);
        }
        finally
        {
            // Reconnecting in finally restores the usual repository even when the test fails,
            // since later tests share the workbench.
            Bot.connect("admin");
        }
    }
}

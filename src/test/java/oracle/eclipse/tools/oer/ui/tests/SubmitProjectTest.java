package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IPageLayout;
import org.junit.Test;

/** Job 15: submitting a project from its context menu in the Project Explorer. */
public class SubmitProjectTest
{
    @Test
    public void projectIsSubmittedAsAnAsset() throws Exception
    {
        Bot.connect("admin");
        IProject project = Bot.project("LedgerTools", "src/Ledger.java", "class Ledger {}", "README.txt", "ledger");
        Viewer explorer = (Viewer) Bot.showView(IPageLayout.ID_PROJECT_EXPLORER).getSite().getSelectionProvider();
        Tree tree = (Tree) explorer.getControl();
        Bot.waitFor(() -> {
            explorer.setSelection(new StructuredSelection(project), true);
            return tree.getSelectionCount() == 1;
        }, 10);
        Shell wizard = Ui.open(() -> Bot.click(Ui.item(tree.getMenu(), t -> t.startsWith("Submit"))));
        Bot.run(() -> Bot.click(Bot.button(wizard, "Select All")));
        Ui.press(wizard, "Next >");
        Text name = Bot.ui(() -> Ui.after(wizard, "Name:", Text.class));
        Bot.run(() -> {
            Bot.type(name, "Payment Gateway");
            Bot.type(Ui.after(wizard, "Version:", Text.class), "1.4");
            Bot.choose(Ui.after(wizard, "Asset type:", Combo.class), "Component");
            Bot.type(Ui.after(wizard, "Description:", Text.class), "Ledger tools");
        });
        Ui.press(wizard, "Finish");
        assertTrue(Ui.last(), Ui.last().contains("An asset with this name and version already exists"));
        assertFalse(Bot.ui(wizard::isDisposed));
        Bot.run(() -> Bot.type(name, "Ledger Tools"));
        Ui.press(wizard, "Finish");
        Ui.waitClosed(wizard);
        assertTrue(Ui.last(), Ui.last().contains("The project was submitted"));
        assertTrue(Ui.repository().assetExists("Ledger Tools", "1.4"));
        String found = Ui.found("Ledger Tools");
        assertTrue(found, found.startsWith("1.4 Component LedgerTools.zip: LedgerTools/.project ")
            && found.endsWith(" LedgerTools/README.txt LedgerTools/src/Ledger.java"));
    }
}

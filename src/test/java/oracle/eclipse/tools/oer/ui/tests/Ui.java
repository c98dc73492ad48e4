package oracle.eclipse.tools.oer.ui.tests;

import com.renrevik.registry.openapi.entity.FileInfo;
import com.renrevik.registry.openapi.query.AssetCriteria;
import com.renrevik.registry.openapi.query.SearchTerm;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.eclipse.tools.oer.AssetWrapper;
import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.api.OER;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/** Helpers for the dialog, wizard and preference page tests: open a dialog without waiting, then drive it. */
public class Ui
{
    /**
     * Runs the opener on the UI thread without waiting for it to return, and gives the dialog it
     * opens once what the dialog queued for the UI thread while opening has run.
     */
    public static Shell open(Runnable opener) throws InterruptedException
    {
        AtomicReference<Shell> shell = new AtomicReference<Shell>();
        Bot.expectDialog(s -> Bot.display().asyncExec(() -> shell.set(s)));
        Bot.display().asyncExec(opener);
        Bot.waitFor(() -> shell.get() != null, 30);
        return shell.get();
    }

    /** The text field with the tool tip. */
    public static Text field(Composite parent, String toolTip)
    {
        return Bot.find(parent, Text.class, t -> toolTip.equals(t.getToolTipText()));
    }

    public static boolean enabled(Shell shell, String button)
    {
        return Bot.ui(() -> Bot.button(shell, button).isEnabled());
    }

    /** Presses an enabled button of the dialog. */
    public static void press(Shell shell, String button)
    {
        Bot.run(() -> {
            Button b = Bot.button(shell, button);
            if (!b.isEnabled())
            {
                throw new AssertionError(button + " is disabled");
            }
            Bot.click(b);
        });
    }

    public static void waitClosed(Shell shell) throws InterruptedException
    {
        Bot.waitFor(shell::isDisposed, 30);
    }

    /** The last dialog seen, as Bot.describe gives it. */
    public static String last()
    {
        return Bot.dialogs.isEmpty() ? "" : Bot.dialogs.get(Bot.dialogs.size() - 1);
    }

    /** The control that follows the label with the text, as a form lays them out. */
    public static <T extends Control> T after(Composite parent, String label, Class<T> type)
    {
        Control[] siblings = Bot.find(parent, Label.class, l -> l.getText().equals(label)).getParent().getChildren();
        for (int i = 0; i < siblings.length - 1; i++)
        {
            if (siblings[i] instanceof Label && ((Label) siblings[i]).getText().equals(label))
            {
                return type.cast(siblings[i + 1]);
            }
        }
        throw new AssertionError("Nothing after " + label);
    }

    /** The page a preference or property dialog shows. */
    public static PreferencePage page(Shell dialog)
    {
        return Bot.ui(() -> (PreferencePage) ((PreferenceDialog) dialog.getData()).getSelectedPage());
    }

    /** The item of the menu whose text, without mnemonics, passes the test; the menu is shown first. */
    public static MenuItem item(Menu menu, Predicate<String> text)
    {
        menu.notifyListeners(SWT.Show, new org.eclipse.swt.widgets.Event());
        StringBuilder seen = new StringBuilder();
        for (MenuItem item : menu.getItems())
        {
            if (text.test(item.getText().replace("&", "")))
            {
                return item;
            }
            seen.append(" [").append(item.getText().replace("&", "")).append("]");
        }
        throw new AssertionError("No such menu item among" + seen);
    }

    /** Runs an item of a workbench window menu, such as the action set's menu, as a user's click does. */
    public static void runMenu(String menu, String item)
    {
        Menu bar = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar();
        Bot.click(item(item(bar, menu::equals).getMenu(), item::equals));
    }

    /** A new session with the test repository as bob, apart from the plug-in's own. */
    public static OER repository() throws Exception
    {
        ConnectionConfiguration cc = new ConnectionConfiguration();
        cc.setUrl(Bot.URL);
        cc.setUser("bob");
        cc.setPassword("bob");
        cc.connect();
        return cc.getConnection().getOERInterface();
    }

    /**
     * What a keyword query of a fresh session finds for the name: "version type artifact: entries"
     * of the one asset found, or the number found.
     */
    public static String found(String name) throws Exception
    {
        OER oer = repository();
        AssetCriteria criteria = new AssetCriteria();
        criteria.setSearchTerms(new SearchTerm[] { OER.QueryHelper.createSearchTerm(OER.Key.GENERAL, OER.Operator.LIKE, "%" + name + "%") });
        List<AssetWrapper> assets = oer.assetQueryWrapper(criteria, new AssetCriteria());
        if (assets.size() != 1)
        {
            return assets.size() + " found";
        }
        AssetWrapper asset = assets.get(0);
        FileInfo file = oer.getArtifacts(asset)[0];
        StringBuilder sb = new StringBuilder(asset.getVersion() + " " + asset.getTypeName() + " " + file.getName() + ":");
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(oer.getArtifactContent(asset, file))))
        {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
            {
                sb.append(' ').append(e.getName());
            }
        }
        return sb.toString();
    }
}

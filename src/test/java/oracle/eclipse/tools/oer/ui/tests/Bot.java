package oracle.eclipse.tools.oer.ui.tests;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import oracle.eclipse.tools.oer.api.ConnectionConfiguration;
import oracle.eclipse.tools.oer.preferences.OERPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the workbench from a test thread as a user would: widgets are found by their "name" data,
 * text or tool tip, and each dialog that opens is handed to the next expected handler (or closed
 * and recorded when none is waiting).
 */
public class Bot
{
    /** The repository the tests use, started by ./run.sh test. */
    public static final String URL = System.getenv().getOrDefault("OER_TEST_URL", "http://localhost:7102/oer");

    private static final Deque<Consumer<Shell>> _handlers = new ConcurrentLinkedDeque<Consumer<Shell>>();

    /** The text of every dialog seen, in order: its title and its labels. */
    public static final List<String> dialogs = new CopyOnWriteArrayList<String>();

    private static final Set<Shell> _seen = new HashSet<Shell>();

    private static boolean _watching = false;

    public static Display display()
    {
        return PlatformUI.getWorkbench().getDisplay();
    }

    /** Runs on the UI thread and returns its value; an exception is rethrown here. */
    public static <T> T ui(Callable<T> callable)
    {
        Object[] result = new Object[2];
        display().syncExec(() -> {
            try
            {
                result[0] = callable.call();
            }
            catch (Throwable t)
            {
                result[1] = t;
            }
        });
        if (result[1] instanceof RuntimeException)
        {
            throw (RuntimeException) result[1];
        }
        if (result[1] instanceof Error)
        {
            throw (Error) result[1];
        }
        if (result[1] != null)
        {
            throw new RuntimeException((Throwable) result[1]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    public static void run(Runnable runnable)
    {
        ui(() -> {
            runnable.run();
            return null;
        });
    }

    /** The next dialog that opens goes to this handler. */
    public static void expectDialog(Consumer<Shell> handler)
    {
        _handlers.add(handler);
        if (!_watching)
        {
            _watching = true;
            display().asyncExec(Bot::watch);
        }
    }

    private static void watch()
    {
        if (PlatformUI.getWorkbench().getWorkbenchWindowCount() == 0)
        {
            return;
        }
        for (Shell shell : display().getShells())
        {
            if (!shell.isDisposed() && shell.isVisible() && !workbenchShell(shell) && !_seen.contains(shell)
                && !(shell.getData() instanceof ProgressMonitorDialog))
            {
                _seen.add(shell);
                dialogs.add(describe(shell));
                Consumer<Shell> handler = _handlers.poll();
                if (handler != null)
                {
                    handler.accept(shell);
                }
                else if (!shell.isDisposed())
                {
                    shell.close();
                }
            }
        }
        _seen.removeIf(Shell::isDisposed);
        display().timerExec(100, Bot::watch);
    }

    /** The shell of a workbench window: the workbench binds its window model to it from the start. */
    private static boolean workbenchShell(Shell shell)
    {
        return shell.getData("modelElement") != null;
    }

    /** The title and the label texts of a shell. */
    public static String describe(Shell shell)
    {
        StringBuilder sb = new StringBuilder(shell.getText());
        for (Control c : all(shell))
        {
            if (c instanceof Label && ((Label) c).getText().length() > 0)
            {
                sb.append(" | ").append(((Label) c).getText());
            }
        }
        return sb.toString();
    }

    public static List<Control> all(Composite parent)
    {
        List<Control> controls = new ArrayList<Control>();
        for (Control c : parent.getChildren())
        {
            controls.add(c);
            if (c instanceof Composite)
            {
                controls.addAll(all((Composite) c));
            }
        }
        return controls;
    }

    /** The first control of the type that passes the test. */
    public static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test)
    {
        for (Control c : all(parent))
        {
            if (type.isInstance(c) && test.test(type.cast(c)))
            {
                return type.cast(c);
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " found in " + parent);
    }

    public static <T extends Control> T named(Composite parent, Class<T> type, String name)
    {
        return find(parent, type, c -> name.equals(c.getData("name")));
    }

    /** A button by its text, without mnemonics. */
    public static Button button(Composite parent, String text)
    {
        return find(parent, Button.class, b -> b.getText().replace("&", "").equals(text));
    }

    public static void click(Widget widget)
    {
        if (widget instanceof Button && (((Button) widget).getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
        {
            ((Button) widget).setSelection(!((Button) widget).getSelection());
        }
        widget.notifyListeners(SWT.Selection, new Event());
    }

    public static void type(Text text, String value)
    {
        text.setText(value);
    }

    /** Selects the combo item with the given text, as a user's choice does. */
    public static void choose(Control combo, String item)
    {
        String[] items = (combo instanceof Combo) ? ((Combo) combo).getItems() : ((CCombo) combo).getItems();
        for (int i = 0; i < items.length; i++)
        {
            if (items[i].equals(item))
            {
                if (combo instanceof Combo)
                {
                    ((Combo) combo).select(i);
                }
                else
                {
                    ((CCombo) combo).select(i);
                }
                combo.notifyListeners(SWT.Selection, new Event());
                combo.notifyListeners(SWT.Modify, new Event());
                return;
            }
        }
        throw new AssertionError("No item " + item + " among " + String.join(", ", items));
    }

    /** Checks or selects the table row whose first cell has the text. */
    public static TableItem row(Table table, String text, boolean check)
    {
        for (TableItem item : table.getItems())
        {
            if (item.getText(0).equals(text) || item.getText().equals(text))
            {
                Event e = new Event();
                e.item = item;
                if (check)
                {
                    item.setChecked(true);
                    e.detail = SWT.CHECK;
                }
                else
                {
                    table.setSelection(item);
                }
                table.notifyListeners(SWT.Selection, e);
                return item;
            }
        }
        throw new AssertionError("No row " + text);
    }

    /** Runs xdotool on the display the workbench uses and returns its output lines. */
    public static List<String> xdotool(String... args) throws Exception
    {
        List<String> command = new ArrayList<String>(List.of("xdotool"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        List<String> lines = new ArrayList<String>();
        try (java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream())))
        {
            out.lines().forEach(lines::add);
        }
        process.waitFor();
        return lines;
    }

    /** Waits up to the given seconds for the condition, checked on the UI thread. */
    public static void waitFor(Callable<Boolean> condition, int seconds) throws InterruptedException
    {
        for (int i = 0; i < seconds * 10; i++)
        {
            if (ui(condition))
            {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Timed out waiting");
    }

    /** What the workbench logs while the steps run, one "message exception" line per entry. */
    public static List<String> logged(Callable<?> steps) throws Exception
    {
        List<String> logged = new CopyOnWriteArrayList<String>();
        ILogListener listener = (status, plugin) -> logged.add(status.getMessage() + " " + status.getException());
        Platform.addLogListener(listener);
        try
        {
            steps.call();
        }
        finally
        {
            Platform.removeLogListener(listener);
        }
        return logged;
    }

    public static IViewPart showView(String id)
    {
        return ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(id));
    }

    /** Closes the view while a second workbench window is the active one; then closes that window. */
    public static void closeFromOtherWindow(IViewPart view) throws InterruptedException
    {
        IWorkbenchWindow own = view.getSite().getWorkbenchWindow();
        IWorkbenchWindow other = ui(() -> PlatformUI.getWorkbench().openWorkbenchWindow(null));
        activate(other);
        run(() -> {
            view.getSite().getPage().hideView(view);
            other.close();
        });
        activate(own);
    }

    /** Makes the window the active one, as a click into it does. */
    static void activate(IWorkbenchWindow window) throws InterruptedException
    {
        waitFor(() -> {
            window.getShell().forceActive();
            return display().getActiveShell() == window.getShell() && PlatformUI.getWorkbench().getActiveWorkbenchWindow() == window;
        }, 10);
    }

    /** Connects the plug-in to the test repository as the given user. */
    public static ConnectionConfiguration connect(String user) throws Exception
    {
        return connect(URL, user);
    }

    /** Connects the plug-in to the repository at the URL as the given user. */
    public static ConnectionConfiguration connect(String url, String user) throws Exception
    {
        ConnectionConfiguration cc = new ConnectionConfiguration();
        cc.setUrl(url);
        cc.setUser(user);
        cc.setPassword(user);
        run(() -> {
            try
            {
                OERPreferences.get().updateConnectionConfiguration(cc);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        return cc;
    }

    /** A new open project with the given files (path, contents). */
    public static IProject project(String name, String... files) throws Exception
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(null);
        project.open(null);
        for (int i = 0; i < files.length; i += 2)
        {
            org.eclipse.core.resources.IFile file = project.getFile(files[i]);
            for (int n = 1; n < file.getFullPath().segmentCount() - 1; n++)
            {
                org.eclipse.core.resources.IFolder folder = project.getFolder(file.getProjectRelativePath().uptoSegment(n));
                if (!folder.exists())
                {
                    folder.create(true, true, null);
                }
            }
            file.create(new java.io.ByteArrayInputStream(files[i + 1].getBytes()), true, null);
        }
        return project;
    }
}

/*
 * Exercises the buttons of the Examples view. Each test shows the view, presses a button, answers
 * the dialogs it opens through handlers registered beforehand, and reads the outcome from the
 * ResultText field, the graph view's GEF parts, or files on disk. press clears ResultText first so
 * that result can wait for fresh text. press also posts the click asynchronously, so a modal
 * dialog opened by the button does not block the test thread. The graph tests drive the draw2d
 * toolbar by sending synthetic mouse events to a tool's centre, and the print test finds GTK's
 * untitled print window with xdotool.
 */
package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bea.al.common.views.graph.GraphEditorToolbarPane.ToolBarFigure;
import com.bea.al.common.views.graph.IGraphEditor;
import com.bea.al.common.views.graph.actions.GraphEditorExportToImageAction;
import com.bea.al.common.views.graph.figures.GraphLinkFigure;
import com.bea.al.common.views.graph.layout.GraphLabelLayoutManager;
import com.bea.al.common.views.graph.layout.GraphLabelLayoutManagerFactory;
import com.bea.al.common.views.graph.parts.GraphLinkEditPart;
import com.bea.al.common.views.graph.parts.GraphNodeEditPart;

import oracle.eclipse.tools.oer.preferences.OERPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** The examples under examples/, opened from their Examples view. */
public class ExamplesTest
{
    /**
     * Shows the Examples view and returns the active workbench window's shell, which is where the
     * example buttons and ResultText are searched.
     */
    static Shell window()
    {
        Bot.showView("oracle.eclipse.tools.oer.examples.ExamplesView");
        return Bot.ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    }

    /** Presses the example's button; its dialogs go to the handlers already expected. */
    static void press(Shell window, String button)
    {
        // Clearing the result first means result() waits for text from this press, not text left
        // by an earlier one.
        Bot.run(() -> Bot.named(window, Text.class, "ResultText").setText(""));
        // Posted asynchronously so that a button opening a modal dialog does not block this
        // thread.
        Bot.display().asyncExec(() -> Bot.click(Bot.button(window, button)));
    }

    static CCombo combo(Composite parent, String firstItem)
    {
        // Matches a CCombo by its first item, since the combos carry no label; a combo with no
        // items is skipped before getItem(0) is called.
        return Bot.find(parent, CCombo.class, c -> c.getItemCount() > 0 && c.getItem(0).equals(firstItem));
    }

    static String result(Shell window) throws Exception
    {
        Text text = Bot.ui(() -> Bot.named(window, Text.class, "ResultText"));
        // Waits for any non-empty text, which relies on press having emptied the field.
        Bot.waitFor(() -> text.getText().length() > 0, 30);
        return Bot.ui(text::getText);
    }

    /** A click of the first mouse button at the point of the canvas. */
    static void click(Control canvas, org.eclipse.draw2d.geometry.Point point)
    {
        // The same event is sent as MouseDown and then MouseUp, a click of button 1 at (x, y) in
        // the canvas's own coordinates.
        Event e = new Event();
        e.button = 1;
        e.x = point.x;
        e.y = point.y;
        canvas.notifyListeners(SWT.MouseDown, e);
        canvas.notifyListeners(SWT.MouseUp, e);
    }

    /** Presses the graph toolbar button with the tool tip, as a mouse click does. */
    static void pressTool(Shell window, String toolTip)
    {
        Bot.display().asyncExec(() -> {
            // The toolbar is the FigureCanvas whose contents are a ToolBarFigure; each child
            // figure is a tool whose tool tip is a Label.
            FigureCanvas canvas = Bot.find(window, FigureCanvas.class, c -> c.getContents() instanceof ToolBarFigure);
            for (Object child : canvas.getContents().getChildren())
            {
                IFigure tool = (IFigure) child;
                if (((Label) tool.getToolTip()).getText().equals(toolTip))
                {
                    // Every tool whose tip matches is clicked; since this runs later on the
                    // display thread, callers wait for the effect rather than for this method.
                    click(canvas, tool.getBounds().getCenter());
                }
            }
        });
    }

    @Test
    public void graphExampleZoomsTracesShowsLabelsExportsAndPrints() throws Exception
    {
        Shell window = window();
        press(window, "Graph Example");
        // The graph view is ready once the window holds a FigureCanvas whose contents are the
        // toolbar figure.
        Bot.waitFor(() -> Bot.all(window).stream().anyMatch(c -> c instanceof FigureCanvas && ((FigureCanvas) c).getContents() instanceof ToolBarFigure), 30);
        // The viewer comes from the graph view's adapter; its first child part is taken as a node,
        // and that node's first outgoing link is used throughout.
        GraphicalViewer viewer = Bot.ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .findView("oracle.eclipse.tools.oer.examples.GraphExampleView").getAdapter(GraphicalViewer.class));
        GraphNodeEditPart node = (GraphNodeEditPart) viewer.getContents().getChildren().get(0);
        IGraphEditor editor = node.getGraphEditor();
        GraphLinkEditPart link = (GraphLinkEditPart) node.getSourceConnections().get(0);

        // The zoom combo is found by its first item, 200%; choosing 150% must set the editor's
        // zoom level to the same text.
        Bot.run(() -> Bot.choose(combo(window, "200%"), "150%"));
        assertEquals("150%", Bot.ui(editor::getZoomLevel));

        pressTool(window, "Highlight the relationships of the selected asset");
        Bot.waitFor(editor::isTracingEnabled, 10);
        // With tracing on and no node selected yet, the link is drawn in light gray.
        assertEquals(ColorConstants.lightGray, Bot.ui(() -> link.getGraphFigure().getForegroundColor()));

        // a click on a node selects it
        Bot.run(() -> {
            // Reveal scrolls the node into view; its bounds are then made absolute, so the
            // synthetic click lands on the node in canvas coordinates.
            viewer.reveal(node);
            Rectangle r = node.getFigure().getBounds().getCopy();
            node.getFigure().translateToAbsolute(r);
            click(viewer.getControl(), r.getCenter());
        });
        assertEquals(List.of(node), Bot.ui(viewer::getSelectedEditParts));

        pressTool(window, "Show relationship names");
        // The label shows only after the toggle, and its text is the link's relationship name.
        Bot.waitFor(() -> link.getGraphFigure().getLinkLabel().isShowing(), 10);
        assertEquals("calls", Bot.ui(() -> link.getGraphFigure().getLinkLabel().getText()));

        File folder = Files.createTempDirectory("graph-example").toFile();
        // Held in an array so the handler can write to it; it starts true, so if the handler never
        // runs, the assertFalse below fails.
        boolean[] okAtOpen = { true };
        Bot.expectDialog(dialog -> {
            okAtOpen[0] = Bot.button(dialog, "OK").isEnabled();
            Bot.type(Bot.named(dialog, Text.class, "LocationText"), folder.getPath());
            Bot.click(Bot.button(dialog, "OK"));
        });
        // The handler above records whether OK was enabled before a folder was typed, then fills
        // in the folder and confirms.
        pressTool(window, "Export the graph to an image file");
        // Only a folder was given, so the export uses the default name example-graph with the bmp
        // format.
        File image = new File(folder, "example-graph.bmp");
        Bot.waitFor(() -> image.length() > 0, 30);
        Rectangle bounds = Bot.ui(() -> editor.getModelEditPart().getFigure().getBounds());
        // The image is as wide as the model figure's bounds, so the whole graph was exported.
        assertEquals(bounds.width, new ImageData(image.getPath()).width);
        assertFalse("OK enabled with an empty folder", okAtOpen[0]);
        image.delete();
        folder.delete();

        // The print mode dialog is an SWT dialog; the print dialog after it is GTK's own untitled
        // window, where xdotool picks "Print to File", which writes output.pdf in the current folder.
        File pdf = new File(System.getProperty("user.dir"), "output.pdf");
        pdf.delete();
        // Visible untitled top-level windows before printing; the print window is the one that
        // later appears in this list but is not in it now.
        List<String> untitled = Bot.xdotool("search", "--maxdepth", "1", "--onlyvisible", "--name", "^$");
        // This handler confirms the SWT print mode dialog only; the native print window that
        // follows is not an SWT shell.
        Bot.expectDialog(dialog -> Bot.click(Bot.button(dialog, "OK")));
        pressTool(window, "Print the graph");
        List<String> windows = untitled;
        // Polls every 200 ms for at most 100 rounds, about 20 seconds, until a window not seen
        // before appears.
        for (int i = 0; i < 100 && untitled.containsAll(windows); i++)
        {
            Thread.sleep(200);
            windows = Bot.xdotool("search", "--maxdepth", "1", "--onlyvisible", "--name", "^$");
        }
        // Leaves only the new windows, and the first of them is taken as the print window.
        windows.removeAll(untitled);
        Bot.xdotool("mousemove", "--window", windows.get(0), "100", "100");
        // Down moves the printer choice to Print to File, and Return prints.
        Bot.xdotool("key", "Down", "Return");
        Bot.waitFor(() -> pdf.length() > 0, 30);
        // A PDF file begins with the %PDF header, so this checks that a PDF was written rather
        // than just any file.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
        pdf.delete();
    }

    /** Opens the Graph Example and returns its first node. */
    static GraphNodeEditPart graphExampleNode() throws Exception
    {
        press(window(), "Graph Example");
        Callable<IViewPart> view = () -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .findView("oracle.eclipse.tools.oer.examples.GraphExampleView");
        // The view may not exist right after press returns, because the click is posted
        // asynchronously, so this waits for findView to return it.
        Bot.waitFor(() -> view.call() != null, 30);
        // As in the toolbar test, the first child of the viewer's contents is the node.
        return Bot.ui(() -> (GraphNodeEditPart) view.call().getAdapter(GraphicalViewer.class).getContents().getChildren().get(0));
    }

    /** The export action of a graph that has no default file name, as the toolbar button runs it. */
    @Test
    public void graphExportWithoutADefaultFileNameWritesTheImageAndReleasesIt() throws Exception
    {
        IGraphEditor editor = graphExampleNode().getGraphEditor();
        File folder = Files.createTempDirectory("graph-export").toFile();
        File image = new File(folder, "graph.bmp");
        // Copy-on-write because the handler may be called on a thread other than the test's while
        // this list is read.
        List<Error> undisposed = new CopyOnWriteArrayList<Error>();
        // SWT calls this handler with an Error carrying the allocation stack of each Resource that
        // is collected without dispose(); only resources created after the handler is set are
        // tracked.
        Resource.setNonDisposeHandler(undisposed::add);
        try
        {
            // The folder and the name graph are typed; with the bmp format this gives the
            // graph.bmp file checked below.
            Bot.expectDialog(dialog -> {
                Bot.type(Bot.named(dialog, Text.class, "LocationText"), folder.getPath());
                Bot.type(Bot.named(dialog, Text.class, "FileNameText"), "graph");
                Bot.click(Bot.button(dialog, "OK"));
            });
            // The null last argument means there is no default file name, which is the case under
            // test; the dialog handler answers the dialog opened by run().
            Bot.run(() -> new GraphEditorExportToImageAction(editor.getGraphViewer(), editor.getModelEditPart().getFigure(),
                editor.getProject(), null).run());
            assertTrue(image.length() > 0);
            // what was not disposed is reported once the garbage collector finds it
            for (int i = 0; i < 3; i++)
            {
                // Several collection and finalization rounds give the collector chances to find
                // undisposed images and report them.
                System.gc();
                System.runFinalization();
            }
        }
        finally
        {
            // Reset in finally so that later tests do not report into this list.
            Resource.setNonDisposeHandler(null);
            // the dialog offers the last folder while it exists
            image.delete();
            folder.delete();
        }
        // Only errors whose allocation stack passes through exportToFile count; resources leaked
        // by other code are ignored.
        assertFalse("export left its image undisposed", undisposed.stream().anyMatch(e -> Arrays.stream(e.getStackTrace())
            .anyMatch(f -> f.getMethodName().equals("exportToFile"))));
    }

    /**
     * A top-to-bottom graph places a link's label on the middle run of the link; on a horizontal run
     * whose middle another label covers in part, the label narrows and stays at the middle.
     */
    @Test
    public void topToBottomLinkLabelStaysOnAHorizontalRun() throws Exception
    {
        GraphLinkEditPart part = (GraphLinkEditPart) graphExampleNode().getSourceConnections().get(0);
        Bot.run(() -> {
            // Both links are laid out on the same manager in turn, so the first label's place is
            // already known when the second is laid out.
            GraphLabelLayoutManager manager = GraphLabelLayoutManagerFactory.getOverviewLabelLayoutManager(false);
            GraphLinkFigure other = new GraphLinkFigure(part.getGraphEditor(), part, false, false, null, null);
            // A vertical link at x 180 from y 60 to 140, whose label sits on the horizontal run
            // below at (180, 100).
            other.setPoints(new PointList(new int[] { 180, 60, 180, 140 }));
            manager.layoutLinkLabel(other, new Label("uses"));
            GraphLinkFigure link = new GraphLinkFigure(part.getGraphEditor(), part, false, false, null, null);
            // One horizontal run from x 20 to 220 at y 100, with its midpoint at (120, 100); the
            // long label must narrow there rather than shift away from the other label.
            link.setPoints(new PointList(new int[] { 20, 100, 220, 100 }));
            Rectangle bounds = manager.layoutLinkLabel(link, new Label("depends on the payment gateway"));
            assertTrue(bounds.width > 0);
            assertEquals(new Point(120, 100), bounds.getCenter());
        });
    }

    @Test
    public void wizardPageExampleReadsTheChosenValuesOnFinish() throws Exception
    {
        Bot.connect("admin");
        Shell window = window();
        // Picks the project and the store through combos found by their first items, and types the
        // path into the first Text without SWT.MULTI.
        Bot.expectDialog(dialog -> {
            Bot.click(Bot.button(dialog, "Use the workspace default settings"));
            Bot.choose(combo(dialog, "<no project>"), "Billing Portal");
            Bot.choose(combo(dialog, "<None>"), "Team Subversion");
            Bot.type(Bot.find(dialog, Text.class, t -> (t.getStyle() & SWT.MULTI) == 0), "billing/trunk");
            // later, as closing the dialog disposes the combos' popup shells that Bot is still visiting
            Bot.display().asyncExec(() -> Bot.click(Bot.button(dialog, "Finish")));
        });
        press(window, "Wizard Page Example");
        // 11 is the id that choosing Billing Portal stores, the same value the connect wizard test
        // expects.
        assertEquals("Project preferences: true\nRepository project ID: 11\nArtifact store: Team Subversion\n"
            + "Project path: billing/trunk", result(window));
    }

    @Test
    public void metadataExampleWritesAndReadsBackTheSubmissionMetadata() throws Exception
    {
        Bot.connect("admin");
        IProject project = Bot.project("MetadataExample");
        Shell window = window();
        // The example reads the target project's name from ProjectText.
        Bot.run(() -> Bot.type(Bot.named(window, Text.class, "ProjectText"), "MetadataExample"));
        press(window, "Metadata Example");
        // The whole result must match: the uuid written, the uuid read back and the repository
        // URL, each without spaces.
        Matcher m = Pattern.compile("Written: (\\S+)\nRead back: (\\S+)\nRepository: (\\S+)").matcher(result(window));
        assertTrue(m.matches());
        assertEquals(m.group(1), m.group(2));
        assertEquals(Bot.URL, m.group(3));
        String xml = new String(Files.readAllBytes(project.getFile(".settings/aler.xml").getLocation().toFile().toPath()));
        // The uuid and the repository URL are written as attributes in the project's
        // .settings/aler.xml.
        assertTrue(xml, xml.contains("uuid=\"" + m.group(1) + "\" aler-host=\"" + Bot.URL + "\""));
    }

    @Test
    public void metadataExampleWritesNothingWithoutAProjectOrAConnection() throws Exception
    {
        IProject project = Bot.project("NoMetadata");
        Shell window = window();
        Text projectText = Bot.ui(() -> Bot.named(window, Text.class, "ProjectText"));
        // An empty project name is tried first, while still connected.
        Bot.run(() -> Bot.type(projectText, ""));
        press(window, "Metadata Example");
        assertEquals("Enter the name of an open project.", result(window));

        // Then a valid project is given without a connection, so the connection check is reached.
        Bot.run(() -> OERPreferences.get().closeOERConnection());
        Bot.run(() -> Bot.type(projectText, "NoMetadata"));
        press(window, "Metadata Example");
        assertEquals("Connect in the Repository Browser first.", result(window));
        assertFalse(project.getFile(".settings/aler.xml").exists());
        // Reconnects as admin so that the tests that follow start connected.
        Bot.connect("admin");
    }
}

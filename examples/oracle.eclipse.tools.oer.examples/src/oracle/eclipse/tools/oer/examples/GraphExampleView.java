/*
 * Draws a fixed graph of four nodes and four labelled links in a graph viewer, under a toolbar
 * with zoom, tracing, link labels, print and export. createPartControl creates the toolbar
 * control, then the ExampleGraph editor, then hands each to the other. The viewer's contents is
 * the list of nodes; its edit-part factory turns that list into a ModelPart, each ExampleNode into
 * a NodePart and each ExampleLink into a LinkPart. The node parts reach the links through the
 * nodes' in and out connections. getAdapter hands the viewer to the print action.
 */
package oracle.eclipse.tools.oer.examples;

import com.bea.al.common.views.graph.GraphEditorProxy;
import com.bea.al.common.views.graph.GraphEditorToolbarPane;
import com.bea.al.common.views.graph.IGraphEditor;
import com.bea.al.common.views.graph.actions.GraphicalEditorPrintAction;
import com.bea.al.common.views.graph.figures.GraphLinkFigure;
import com.bea.al.common.views.graph.figures.GraphNodeFigure;
import com.bea.al.common.views.graph.model.AbstractGraphLinkElement;
import com.bea.al.common.views.graph.model.AbstractGraphNodeElement;
import com.bea.al.common.views.graph.model.IGraphElement;
import com.bea.al.common.views.graph.parts.GraphEditorElementContributer;
import com.bea.al.common.views.graph.parts.GraphLinkEditPart;
import com.bea.al.common.views.graph.parts.GraphModelPart;
import com.bea.al.common.views.graph.parts.GraphNodeEditPart;
import com.bea.al.common.views.graph.parts.IGraphEditPart;
import com.bea.al.common.views.graph.parts.IGraphElementContributer;
import com.bea.al.common.views.graph.policies.GraphEditPolicy;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * A graph of four nodes drawn by the graph editor library, under its toolbar: zoom, tracing, link
 * labels, print and export to image.
 */
public class GraphExampleView extends ViewPart
{
    public static final String VIEW_ID = "oracle.eclipse.tools.oer.examples.GraphExampleView";

    /**
     * Set in createPartControl; getAdapter and setFocus read it, so they depend on the part
     * control having been created.
     */
    private ExampleGraph _graph;

    @Override
    public void createPartControl(Composite parent)
    {
        GridLayout layout = new GridLayout();
        // Zero margins let the toolbar and the graph reach the edges of the view.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        parent.setLayout(layout);
        ExampleToolbar toolbar = new ExampleToolbar();
        // Created before the graph so that, in grid order, the toolbar sits above it.
        toolbar.createControl(parent);
        _graph = new ExampleGraph(parent);
        // The graph canvas fills both ways and takes all space under the toolbar.
        _graph.getGraphViewer().getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        // Toolbar and editor are linked both ways, and only once both exist.
        toolbar.setGraphEditor(_graph);
        _graph.setToolbarPane(toolbar);
    }

    /** The print action finds the viewer through this adapter. */
    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        if (adapter == GraphicalViewer.class)
        {
            // GraphicalEditorPrintAction is built with this view, and this branch gives it the
            // viewer to print.
            return adapter.cast(_graph.getGraphViewer());
        }
        return super.getAdapter(adapter);
    }

    @Override
    public void setFocus()
    {
        _graph.forceFocus();
    }

    /** The editor: it holds the viewer, and its parts are made by createPart. */
    private class ExampleGraph extends GraphEditorProxy
    {
        /**
         * The viewer contents in a fixed order: client, gateway, adapter, library.
         */
        private final List<ExampleNode> _nodes;
        /**
         * Created on the first getPrintAction call and reused after that.
         */
        private Action _printAction;

        ExampleGraph(Composite parent)
        {
            super(parent);
            ExampleNode library = new ExampleNode("Logging Library");
            ExampleNode gateway = new ExampleNode("Payment Gateway");
            ExampleNode adapter = new ExampleNode("Ledger Adapter");
            ExampleNode client = new ExampleNode("Shop Client");
            // The links are kept in no field here; the node parts reach them only through
            // getOutConnections and getInConnections. For example, the gateway ends up with one
            // incoming link ("calls") and two outgoing ones.
            new ExampleLink(client, gateway, "calls");
            new ExampleLink(gateway, adapter, "uses");
            new ExampleLink(gateway, library, "logs with");
            new ExampleLink(adapter, library, "logs with");
            _nodes = List.of(client, gateway, adapter, library);
            // An edit domain lets a click select a node, as in the relationships view.
            _viewer.setEditDomain(new DefaultEditDomain(null));
            // The factory ignores the context part and maps each model object by its type alone.
            _viewer.setEditPartFactory((context, model) -> createPart(model));
            addLinkLabelLayer();
            // Setting the contents runs the factory on the list, which gives a ModelPart; its
            // children then give one NodePart for each of the four nodes.
            _viewer.setContents(getGraphicalViewerContents());
        }

        /**
         * Picks the part by the model's type; anything that is neither a node nor a link, here
         * only the node list, becomes the ModelPart.
         */
        private EditPart createPart(Object model)
        {
            EditPart part;
            if (model instanceof ExampleNode)
            {
                part = new NodePart((ExampleNode) model, this);
            }
            else if (model instanceof ExampleLink)
            {
                part = new LinkPart(this);
            }
            else
            {
                part = new ModelPart(this);
            }
            // LinkPart's constructor takes no model, so this call is the only place a link part
            // gets its ExampleLink; node parts get theirs here as well.
            part.setModel(model);
            return part;
        }

        @Override
        public Object getGraphicalViewerContents()
        {
            return _nodes;
        }

        @Override
        public GraphModelPart getModelEditPart()
        {
            // The cast holds because the contents is the node list, which createPart always turns
            // into a ModelPart.
            return (GraphModelPart) _viewer.getContents();
        }

        @Override
        public void deselectionOccurred(IGraphEditPart part)
        {
            // Deselection only turns off the neighbourhood highlighting of the part that lost the
            // selection.
            part.highlightNeighborhood(false);
        }

        @Override
        public String getDefaultImageFileName()
        {
            return "example-graph";
        }

        @Override
        public Action getPrintAction()
        {
            if (_printAction == null)
            {
                // The action gets this view, whose getAdapter gives it the viewer.
                _printAction = new GraphicalEditorPrintAction(GraphExampleView.this);
            }
            return _printAction;
        }

        public void forceFocus()
        {
            _viewer.getControl().forceFocus();
        }

        /** No project: the export dialog starts with an empty folder. */
        public IProject getProject()
        {
            return null;
        }
    }

    /** The zoom combo and the four buttons in one row. */
    private static class ExampleToolbar extends GraphEditorToolbarPane
    {
        void createControl(Composite parent)
        {
            // One row holds the zoom combo and a FigureCanvas; the four tool items are figures
            // drawn on that canvas, not SWT buttons.
            Composite bar = new Composite(parent, SWT.NONE);
            bar.setLayout(new RowLayout());
            // The combo gets the fixed size from the library's ZOOM_COMBO_WIDTH and
            // ZOOM_COMBO_HEIGHT.
            createZoomCombo(bar).setLayoutData(new RowData(ZOOM_COMBO_WIDTH, ZOOM_COMBO_HEIGHT));
            FigureCanvas canvas = new FigureCanvas(bar);
            ToolBarFigure buttons = new ToolBarFigure();
            buttons.setLayoutManager(new FlowLayout());
            buttons.add(createGraphTracingToolItem());
            buttons.add(createLinkLabelToolItem());
            buttons.add(createPrintGraphToolItem());
            buttons.add(createExportToImageToolItem());
            canvas.setContents(buttons);
        }
    }

    private static class ExampleNode extends AbstractGraphNodeElement
    {
        private final String _name;

        ExampleNode(String name)
        {
            super(null);
            _name = name;
        }

        public String getName()
        {
            return _name;
        }

        /**
         * The short name and the full name are the same text.
         */
        public String getUnqualifiedName()
        {
            return _name;
        }
    }

    private static class ExampleLink extends AbstractGraphLinkElement
    {
        private final String _label;

        ExampleLink(ExampleNode source, ExampleNode target, String label)
        {
            super(source, target);
            _label = label;
        }

        public String getName()
        {
            return _label;
        }

        public String getUnqualifiedName()
        {
            return _label;
        }

        /**
         * Links are not nested inside another graph element, so they return no parent.
         */
        public IGraphElement getParent()
        {
            return null;
        }
    }

    /** The whole graph: its children are the nodes, laid out by the library. */
    private static class ModelPart extends GraphModelPart
    {
        ModelPart(IGraphEditor editor)
        {
            super(editor);
        }

        @Override
        protected List<?> getModelChildren()
        {
            // The model of this part is the node list given to setContents, so its children are
            // the four nodes in list order.
            return (List<?>) getModel();
        }

        @Override
        public IGraphElementContributer getGraphElementContributer()
        {
            return new GraphEditorElementContributer(this);
        }

        @Override
        public boolean isModelReady()
        {
            // Always true, because the whole model is built in the ExampleGraph constructor before
            // the contents are set.
            return true;
        }
    }

    private static class NodePart extends GraphNodeEditPart
    {
        NodePart(ExampleNode node, IGraphEditor editor)
        {
            // Each node part gets its own new GraphEditPolicy.
            super(node, editor, new GraphEditPolicy());
        }

        @Override
        protected IFigure createFigure()
        {
            // The node shows the workbench's shared element icon and its name; the tracing flag is
            // read when the figure is created.
            return new GraphNodeFigure(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT),
                getModel().getName(), _graphEditor.isTracingEnabled());
        }

        @Override
        public List<?> getModelSourceConnections()
        {
            // Outgoing links become this part's source connections, and the factory turns each
            // into a LinkPart; the client has one ("calls") and the library none.
            return ((ExampleNode) getModel()).getOutConnections();
        }

        @Override
        public List<?> getModelTargetConnections()
        {
            // Incoming links become target connections; the library has two, both labelled "logs
            // with".
            return ((ExampleNode) getModel()).getInConnections();
        }

        @Override
        public Node newNodeForEditPart(Subgraph subgraph)
        {
            // The layout node takes the figure's preferred size, so the layout leaves room for
            // each node's icon and name.
            Node node = new Node(this, subgraph);
            Dimension size = getFigure().getPreferredSize();
            node.width = size.width;
            node.height = size.height;
            return node;
        }

        public void buildContextMenu(IMenuManager menu)
        {
        }
    }

    private static class LinkPart extends GraphLinkEditPart
    {
        LinkPart(IGraphEditor editor)
        {
            super(editor, new GraphEditPolicy());
        }

        @Override
        protected IFigure createFigure()
        {
            // The label text is the link's name, for example "uses"; the tracing and label flags
            // are read when the figure is created.
            return new GraphLinkFigure(_graphEditor, this, _graphEditor.isTracingEnabled(),
                _graphEditor.isShowLinkLabelEnabled(), null, ((ExampleLink) getModel()).getName());
        }

        public void buildContextMenu(IMenuManager menu)
        {
        }
    }
}

/*
 * Checkable action that turns graph tracing on or off in an IGraphEditor. Its checked state is
 * taken from the editor when the action is built.
 */
package com.bea.al.common.views.graph.actions;

import com.bea.al.common.views.graph.IGraphEditor;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.ui.Activator;

import org.eclipse.jface.action.Action;

/**
 * Action to toggle graph tracing.
 * 
 */
public class ToggleGraphTracingAction extends Action {

    private static final ResourceLoader _resourceLoader = new ResourceLoader(ToggleGraphTracingAction.class);

    private final IGraphEditor _graphEditor;

    /**
     * Constructor
     *
     * @param graphEditor
     */
    public ToggleGraphTracingAction(final IGraphEditor graphEditor) {
        super();

        assert (graphEditor != null);
        _graphEditor = graphEditor;

        setText(_resourceLoader.resource("text"));
        setImageDescriptor(Activator.Images.GRAPH_TRACING_IMAGE.getImageDescriptor());
        setChecked(_graphEditor.isTracingEnabled());
    }

    @Override
    public void run() {
        // Flips the editor's own current state rather than the action's checked flag.
        _graphEditor.setTracingEnabled(!_graphEditor.isTracingEnabled());
    }
}

/*
 * Checkable action that shows or hides link labels in an IGraphEditor. Its checked state is taken
 * from the editor when the action is built.
 */
package com.bea.al.common.views.graph.actions;

import com.bea.al.common.views.graph.IGraphEditor;

import oracle.eclipse.tools.common.util.ResourceLoader;
import oracle.eclipse.tools.oer.ui.Activator;

import org.eclipse.jface.action.Action;

/**
 * Action to toggle show link label.
 */
public class ToggleShowLabelAction extends Action {

    private static final ResourceLoader _resourceLoader = new ResourceLoader(ToggleShowLabelAction.class);

    private final IGraphEditor _graphEditor;

    /**
     * Constructor
     *
     * @param graphEditor
     */
    public ToggleShowLabelAction(final IGraphEditor graphEditor) {
        super();

        assert (graphEditor != null);
        _graphEditor = graphEditor;
        setText(_resourceLoader.resource("text"));
        setImageDescriptor(Activator.Images.LINK_LABEL_IMAGE.getImageDescriptor());
        setChecked(_graphEditor.isShowLinkLabelEnabled());
    }

    @Override
    public void run() {
        // Reads isShowLinkLabelEnabled and writes its opposite through setLabelDisplayed.
        _graphEditor.setLabelDisplayed(!_graphEditor.isShowLinkLabelEnabled());
    }
}

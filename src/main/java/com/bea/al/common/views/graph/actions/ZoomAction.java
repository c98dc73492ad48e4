/*
 * One action per zoom level, with the level string doubling as the menu text. run() applies the
 * level to the root edit part's ZoomManager and records it in the editor. The two fit-to-window
 * labels both map to fitting the whole graph.
 */
package com.bea.al.common.views.graph.actions;

import com.bea.al.common.views.graph.IGraphEditor;

import oracle.eclipse.tools.common.util.ResourceLoader;

import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.jface.action.Action;

/**
 * Action to invoke specified graph zoom level.
 */
public class ZoomAction extends Action {

    private static final ResourceLoader _resourceLoader = new ResourceLoader(ZoomAction.class);

    public static final String FIT_TO_WINDOW = _resourceLoader.resource("fit-to-window");
    /**
     * The context-menu variant is a separate localized label that leads to the same fit-to-window
     * behaviour.
     */
    public static final String FIT_TO_WINDOW_CONTEXT_MENU = _resourceLoader.resource("fit-to-window-context-menu-text");

    private final IGraphEditor _graphEditor;
    private final String _zoomLevel;
    private final ZoomManager _zoomManager;

    /**
     * Constructor
     *
     * @param graphEditor
     * @param zoomLevel
     */
    public ZoomAction(final IGraphEditor graphEditor, final String zoomLevel) {
        super();

        assert (graphEditor != null);
        assert (zoomLevel != null);
        _graphEditor = graphEditor;
        // Needs the viewer's root edit part to be a ScalableFreeformRootEditPart. Its ZoomManager
        // is looked up once here and reused by every run.
        _zoomManager = ((ScalableFreeformRootEditPart)_graphEditor.getGraphViewer().getRootEditPart()).getZoomManager();

        _zoomLevel = zoomLevel;

        setText(_zoomLevel);
    }

    @Override
    public void run() {
        String zoom = _zoomLevel;
        // Both fit-to-window labels zoom with FIT_ALL and record FIT_TO_WINDOW as the current
        // level.
        if (_zoomLevel.equals(FIT_TO_WINDOW) || (_zoomLevel.equals(FIT_TO_WINDOW_CONTEXT_MENU))) {
            _zoomManager.setZoomAsText(ZoomManager.FIT_ALL);
            _graphEditor.setCurrentZoomLevel(FIT_TO_WINDOW);
            return;
        }

        // strip the menu mnemonic marker
        int i = zoom.indexOf('&');
        if (i != -1) {
            // Only the first '&' is removed, e.g. "&150%" becomes "150%".
            zoom = zoom.substring(0, i) + zoom.substring(i + 1);
        }

        // ZoomManager parses the text form, so after the marker is stripped the level must match a
        // string it accepts.
        _zoomManager.setZoomAsText(zoom);
        _graphEditor.setCurrentZoomLevel(zoom);
    }
}

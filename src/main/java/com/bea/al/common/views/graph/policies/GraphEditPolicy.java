/*
 * Draws selection and focus feedback for graph nodes by passing each SelectionEditPolicy callback
 * on to the host edit part's graph figure. Showing a selection also asks the host to highlight its
 * neighborhood, and hiding one tells the graph editor about the deselection. Drag feedback is a
 * bare Figure, and the superclass has no resize handles. Every callback casts the host through
 * getGraphEditPart, so the policy must only be installed on IGraphEditPart hosts.
 */
package com.bea.al.common.views.graph.policies;

import com.bea.al.common.views.graph.parts.IGraphEditPart;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;

public class GraphEditPolicy extends NonResizableEditPolicy {

    /**
     * @see org.eclipse.gef.editpolicies.SelectionEditPolicy#createDragSourceFeedbackFigure()
     */
    @Override
    protected IFigure createDragSourceFeedbackFigure() {

        // A Figure with no border or children serves as drag feedback; adding it to the feedback
        // layer lets the superclass position and size it while the drag lasts.
        IFigure figure = new Figure();
        addFeedback(figure);
        return figure;
    }

    /**
     * @see org.eclipse.gef.editpolicies.SelectionEditPolicy#hideFocus()
     */
    @Override
    protected void hideFocus() {

        IGraphEditPart editPart = getGraphEditPart();
        editPart.getGraphFigure().setFocus(false);
    }

    /**
     * @see org.eclipse.gef.editpolicies.SelectionEditPolicy#hideSelection()
     */
    @Override
    protected void hideSelection() {

        IGraphEditPart graphEditPart = getGraphEditPart();
        // The figure's selected and focus flags are both cleared first.
        graphEditPart.getGraphFigure().setSelectedAndFocusState(false, false);

        // The editor is then notified, so it sees the figure already in its unselected state.
        graphEditPart.getGraphEditor().deselectionOccurred(graphEditPart);
    }

    /**
     * @see org.eclipse.gef.editpolicies.SelectionEditPolicy#showFocus()
     */
    @Override
    protected void showFocus() {

        IGraphEditPart graphEditPart = getGraphEditPart();
        graphEditPart.getGraphFigure().setFocus(true);
    }

    /**
     * @see org.eclipse.gef.editpolicies.SelectionEditPolicy#showPrimarySelection()
     */
    @Override
    protected void showPrimarySelection() {

        IGraphEditPart graphEditPart = getGraphEditPart();

        // A primary selection is always drawn with focus set, whether or not the viewer control
        // holds keyboard focus.
        graphEditPart.getGraphFigure().setSelectedAndFocusState(true, true);
        graphEditPart.highlightNeighborhood(true);
    }

    /**
     * @see org.eclipse.gef.editpolicies.SelectionEditPolicy#showSelection()
     */
    @Override
    protected void showSelection() {

        IGraphEditPart graphEditPart = getGraphEditPart();

        // The focus flag follows whether the viewer's SWT control currently owns keyboard focus,
        // so a selection in an inactive viewer is drawn as selected without focus.
        boolean hasFocus =
                graphEditPart.getGraphEditor().getGraphViewer().getControl().isFocusControl();
        graphEditPart.getGraphFigure().setSelectedAndFocusState(true, hasFocus);
        graphEditPart.highlightNeighborhood(true);
    }

    private IGraphEditPart getGraphEditPart() {

        // The assert is checked only when assertions are enabled; otherwise a host of another type
        // fails at the cast with a ClassCastException.
        assert getHost() instanceof IGraphEditPart;

        return (IGraphEditPart)this.getHost();
    }
}

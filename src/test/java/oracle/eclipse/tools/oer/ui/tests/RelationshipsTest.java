/*
 * Selects an asset in the Repository Browser and inspects the graphical viewer of the
 * Relationships view: the asset's edit part, one edit part per relationship group, their
 * connections and where each group's box lies, and the layer of connection labels. texts gathers
 * label text from a draw2d figure and all its descendants. The test then selects assets while the
 * view is hidden and after it is closed, and requires the closed view to log nothing and keep the
 * same relationship model object.
 */
package oracle.eclipse.tools.oer.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.eclipse.tools.oer.ui.relationship.model.RelationshipModel;
import oracle.eclipse.tools.oer.ui.relationship.model.RelationshipModel.RelationshipGroup;
import oracle.eclipse.tools.oer.ui.views.OERBrowser;
import oracle.eclipse.tools.oer.ui.views.OERRelationshipsView;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.ui.IPageLayout;
import org.junit.Test;

/**
 * Job 5: the Asset Relationships view draws the selected asset in the middle, a box per role name
 * above (upstream) and below (downstream) it, and a connection from each box to the asset.
 */
public class RelationshipsTest
{
    /** The texts of the labels in the figure and its children. */
    static List<String> texts(IFigure figure)
    {
        // Depth first: a label's own text comes before its children's, in the order getChildren
        // returns them.
        List<String> texts = new ArrayList<String>();
        if (figure instanceof Label)
        {
            texts.add(((Label) figure).getText());
        }
        for (Object child : figure.getChildren())
        {
            texts.addAll(texts((IFigure) child));
        }
        return texts;
    }

    @Test
    public void selectedAssetWithItsRelationshipGroups() throws Exception
    {
        OERBrowser browser = Results.browser("admin");
        OERRelationshipsView view = (OERRelationshipsView) Bot.showView(OERBrowser.RELATIONSHIPS_VIEW_ID);
        Bot.showView(OERBrowser.VIEW_ID);
        Results.select(browser, "customer", "Customer Service");
        Bot.showView(OERBrowser.RELATIONSHIPS_VIEW_ID);
        // Both waits are needed because the model and the labels are built after the selection.
        // The first waits for a model whose selected asset has the expected id, and the second
        // waits for all four link labels.
        Bot.waitFor(() -> view.getRelationshipModel() != null && view.getRelationshipModel().getSelectedAsset().getID() == 1001, 20);
        Bot.waitFor(() -> view.getLinkLabelLayer().getChildren().size() == 4, 20);

        // The viewer is a private field, reached by reflection under this exact name; a rename
        // makes getDeclaredField throw.
        Field field = OERRelationshipsView.class.getDeclaredField("_relationshipsViewer");
        field.setAccessible(true);
        GraphicalViewer viewer = (GraphicalViewer) field.get(view);
        Bot.run(() -> {
            List<?> parts = ((GraphicalEditPart) viewer.getContents()).getChildren();
            GraphicalEditPart asset = null;
            for (Object part : parts)
            {
                // The asset part is the child whose model is not a RelationshipGroup. If several
                // match, the last wins, and if none match, asset stays null and the next line
                // throws.
                if (!(((GraphicalEditPart) part).getModel() instanceof RelationshipGroup))
                {
                    asset = (GraphicalEditPart) part;
                }
            }
            assertEquals(List.of("Customer Service (2.1)"), texts(asset.getFigure()));
            assertEquals(2, asset.getSourceConnections().size());
            // Two outgoing and two incoming connections on the asset, with exactly one connection
            // per group box checked below, account for four group boxes.
            assertEquals(2, asset.getTargetConnections().size());
            Rectangle middle = asset.getFigure().getBounds();
            // group name -> its box's texts and where the box lies against the asset
            Map<String, String> groups = new TreeMap<String, String>();
            for (Object child : parts)
            {
                GraphicalEditPart part = (GraphicalEditPart) child;
                if (part != asset)
                {
                    assertEquals(1, part.getSourceConnections().size() + part.getTargetConnections().size());
                    Rectangle box = part.getFigure().getBounds();
                    // draw2d y grows downward. A box is above when its bottom is higher than the
                    // asset's top, below when its top is lower than the asset's bottom, and beside
                    // otherwise; with the asset at y 100 to 140, a box at y 20 to 60 gives 60 <
                    // 100, so above. The TreeMap keeps the groups sorted by name, so toString is
                    // stable.
                    groups.put(((RelationshipGroup) part.getModel()).getName(), String.join(", ", texts(part.getFigure()))
                        + (box.bottom() < middle.y ? " above" : box.y > middle.bottom() ? " below" : " beside"));
                }
            }
            assertEquals("{Consumer=Consumer, Order Processing Portal (1.0) above, "
                + "Depends On=Depends On, Logging Library (3.0), Message Queue Client (1.2) below, "
                + "Predecessor=Predecessor, Legacy Billing Service (1.0) above, "
                + "Related=Related, Payment Gateway (1.4) below}", groups.toString());
            List<String> labels = new ArrayList<String>();
            for (Object label : view.getLinkLabelLayer().getChildren())
            {
                labels.add(((Label) label).getText());
                // A non-empty bounds shows each label was laid out, not only created.
                assertFalse(((Label) label).getBounds().isEmpty());
            }
            // A null comparator sorts by natural String order, since the layer's child order is
            // not fixed.
            labels.sort(null);
            assertEquals(List.of("Consumer", "Predecessor", "Provider", "Successor"), labels);
        });

        // selected while the view lies behind the browser: drawn only once the view shows again
        Bot.showView(OERBrowser.VIEW_ID);
        Results.select(browser, "payment", "Payment Gateway");
        // Captured after the hidden-view selection so the assertSame below can tell whether a
        // later selection replaced the model.
        RelationshipModel model = Bot.ui(view::getRelationshipModel);
        // once closed, here while another window is active, it takes no selection and draws nothing
        assertEquals(List.of(), Bot.logged(() -> {
            Bot.closeFromOtherWindow(view);
            Results.select(browser, "queue", "Message Queue Client");
            Bot.showView(IPageLayout.ID_PROBLEM_VIEW);
            return null;
        }));
        // The same instance means the closed view built no new model for the selections made after
        // it closed.
        assertSame(model, Bot.ui(view::getRelationshipModel));
    }
}

/*
 * Lets a search pane hand asset query results to its host, clear them, and get a runnable context
 * for running work.
 */
package oracle.eclipse.tools.oer.ui.views.browser;

import java.util.List;

import oracle.eclipse.tools.oer.AssetWrapper;

import org.eclipse.jface.operation.IRunnableContext;

public interface ISearchPaneContainer {
    public void newQueryResults(List<AssetWrapper> wrappers);
    public IRunnableContext getRunnableContext();
    public void clearQueryResults();
}

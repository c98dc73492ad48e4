/*
 * Keeps a CheckboxTreeViewer's checked, gray and unchecked states consistent in a tree whose
 * children are only known once expanded. Three sets hold the state: expanded nodes, checked
 * elements (full or gray), and fully ("white") checked elements. A check event sets the element
 * and its already-expanded descendants, then walks up through the parents, adding or removing them
 * from the checked set and gray-checking them. An expansion event either re-applies stored states
 * to the recreated child items or, on first expansion of a fully checked node, fully checks the
 * new children. The viewer must already have a tree content provider when the listener is
 * constructed.
 */
package oracle.eclipse.tools.oer.ui.views.widgets;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.swt.custom.BusyIndicator;

/**
 * A utility class which provides support for common implementation of checkbox viewers requirements.
 * 
 */
public class CheckboxTreeViewerListener implements ICheckStateListener, ITreeViewerListener
{
    private final CheckboxTreeViewer _treeViewer;
    /**
     * Captured once in the constructor; a content provider set on the viewer later is not seen.
     */
    private final ITreeContentProvider _treeContentProvider;

    /**
     * Elements expanded at least once. treeCollapsed removes nothing, so entries stay. Only
     * children of these are walked when checking or used to decide gray state.
     */
    private Collection _expandedTreeNodes = new HashSet();

    /**
     * Elements shown as checked, whether fully or gray.
     */
    private Collection _checkedStateStore = new HashSet();

    /**
     * Elements shown fully checked rather than gray.
     */
    private Collection _whiteCheckedTreeItems = new HashSet();

    /**
     * Constructs the listener for the specified tree viewer.
     * 
     * @param treeViewer
     *            valid reference to a tree viewer
     */
    public CheckboxTreeViewerListener(CheckboxTreeViewer treeViewer)
    {
        if (treeViewer == null)
        {
            throw new IllegalArgumentException("The tree viewer cannot be null");
        }
        else
        {
            _treeViewer = treeViewer;
            // The cast fails unless the provider is an ITreeContentProvider, and a missing
            // provider is rejected immediately.
            _treeContentProvider = (ITreeContentProvider) _treeViewer.getContentProvider();
            if (_treeContentProvider == null)
            {
                throw new IllegalStateException("Expected the tree view to have a content provider");
            }
        }
    }

    /**
     * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged(org.eclipse.jface.viewers.CheckStateChangedEvent)
     */
    public void checkStateChanged(final CheckStateChangedEvent event)
    {
        // Runs under a busy cursor. validate is called after every event, including ones from
        // other checkables that are otherwise ignored.
        BusyIndicator.showWhile(_treeViewer.getControl().getDisplay(), new Runnable()
        {
            public void run()
            {

                // Just handle the checkstate changed for this viewer.
                if (event.getCheckable().equals(_treeViewer))
                {
                    treeItemChecked(event.getElement(), event.getChecked());
                }
                validate();
            }

        });
    }

    public void setInitialExpandedElements(Object[] expandedElements)
    {
        // Seeds the expanded set so children of nodes expanded before this listener existed take
        // part in propagation; null or empty input does nothing.
        if (expandedElements == null || expandedElements.length <= 0)
        {
            return;
        }

        for (int i = 0; i < expandedElements.length; i++)
        {
            Object lObj = expandedElements[i];
            if (!_expandedTreeNodes.contains(lObj))
            {
                _expandedTreeNodes.add(lObj);
            }
        }

    }

    /**
     * @see org.eclipse.jface.viewers.ITreeViewerListener#treeCollapsed(org.eclipse.jface.viewers.TreeExpansionEvent)
     */
    public void treeCollapsed(TreeExpansionEvent arg)
    {

    }

    /**
     * @see org.eclipse.jface.viewers.ITreeViewerListener#treeExpanded(org.eclipse.jface.viewers.TreeExpansionEvent)
     */
    public void treeExpanded(TreeExpansionEvent arg)
    {
        expandTreeElement(arg.getElement());
    }

    /**
     * A hook so that implementers can push validation changes too.
     */
    public void validate()
    {

    }

    /**
     * Clears every check in the viewer and both check sets; the expanded set is kept.
     */
    public void clearAllQueryCriteria()
    {
        _treeViewer.setCheckedElements(new Object[0]);
        _checkedStateStore.clear();
        _whiteCheckedTreeItems.clear();
    }

    /**
     * The element and its expanded subtree are set first, then the ancestors are updated. Example
     * with A>B>C all expanded: checking C fully checks C, adds B and A to the checked set, and
     * gray-checks both. Unchecking C removes B (no checked child), then A, and grayUpdateHierarchy
     * clears their checks.
     */
    private void treeItemChecked(Object handle, boolean checked)
    {

        setTreeChecked(handle, checked);
        final Object parentElement = _treeContentProvider.getParent(handle);
        // A root element has no ancestors to update.
        if (parentElement == null)
        {
            return;
        }

        if (checked)
        {
            grayCheckHierarchy(parentElement);
        }
        else
        {
            ungrayCheckHierarchy(parentElement);
        }
        grayUpdateHierarchy(parentElement);
    }

    /**
     * Walks to the root, dropping each ancestor with no child in the checked set, and keeps
     * walking even past an ancestor that stays.
     */
    private void ungrayCheckHierarchy(Object element)
    {
        if (!determineShouldBeAtLeastGrayChecked(element))
        {
            _checkedStateStore.remove(element);
        }

        final Object parentElement = _treeContentProvider.getParent(element);
        if (parentElement != null)
        {
            ungrayCheckHierarchy(parentElement);
        }
    }

    private boolean determineShouldBeAtLeastGrayChecked(Object element)
    {
        // Returns false for a never-expanded element even if it is in the checked set, because its
        // children are unknown here.
        if (!_expandedTreeNodes.contains(element))
        {
            // if the element hasn't been expanded then I can't know for sure.
            return false;
        }else
        {
            // The element has been expanded so check its child nodes.
            final Object[] children = _treeContentProvider.getChildren(element);
            for (int i = 0; i < children.length; i++)
            {
                if (_checkedStateStore.contains(children[i]))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean determineShouldBeWhiteChecked(Object element)
    {
        return areAllChildrenWhiteChecked(element);
    }

    /**
     * Recreated child items lose their viewer state, so it is rebuilt from the sets: in the
     * checked set and fully checked gives a full check, in the checked set only gives a gray
     * check, otherwise unchecked.
     */
    private void checkNewTreeElements(Object[] elements)
    {
        for (int i = 0; i < elements.length; i++)
        {
            Object obj = elements[i];

            final boolean checked = _checkedStateStore.contains(obj);
            _treeViewer.setChecked(obj, checked);
            _treeViewer.setGrayed(obj, checked && !_whiteCheckedTreeItems.contains(obj));
        }
    }

    /**
     * The set of white checked tree items has been made consistent!
     * 
     * @param element
     *            a valid reference to a tree item.
     * @return true if all children are white checked and false if at least one child is gray
     *         checked or unchecked.
     */
    private boolean areAllChildrenWhiteChecked(Object element)
    {
        final Object[] children = _treeContentProvider.getChildren(element);
        for (int i = 0; i < children.length; i++)
        {
            if (!_whiteCheckedTreeItems.contains(children[i]))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Recurses only into expanded children. Unexpanded descendants get their state on first
     * expansion through expandTreeElement.
     */
    private void setTreeChecked(Object element, boolean checked)
    {
        if (checked)
        {
            if (!_checkedStateStore.contains(element))
            {
                _checkedStateStore.add(element);
            }
        }
        else
        {
            _checkedStateStore.remove(element);
        }

        setWhiteChecked(element, checked);
        _treeViewer.setChecked(element, checked);
        // Clears any gray so the element shows plainly checked or unchecked.
        _treeViewer.setGrayed(element, false);
        if (_expandedTreeNodes.contains(element))
        {
            final Object[] children = _treeContentProvider.getChildren(element);
            for (int i = 0; i < children.length; i++)
            {
                setTreeChecked(children[i], checked);
            }
        }
    }

    private void setWhiteChecked(Object element, boolean checked)
    {
        if (checked)
        {
            if (!_whiteCheckedTreeItems.contains(element))
            {
                _whiteCheckedTreeItems.add(element);
            }
        }
        else
        {
            _whiteCheckedTreeItems.remove(element);
        }
    }

    private void expandTreeElement(final Object item)
    {

        BusyIndicator.showWhile(_treeViewer.getControl().getDisplay(), new Runnable()
        {
            public void run()
            {
                // Expand the element if it hasn't already been expanded.
                if (_expandedTreeNodes.contains(item))
                {
                    // Already expanded: only the viewer's new child items need their stored state
                    // re-applied.
                    checkNewTreeElements(_treeContentProvider.getChildren(item));
                }
                else
                {
                    _expandedTreeNodes.add(item);

                    // if the element is white checked then all new expanded elemts should be white as well.
                    if (_whiteCheckedTreeItems.contains(item))
                    {
                        final Object[] children = _treeContentProvider.getChildren(item);
                        for (int i = 0; i < children.length; i++)
                        {
                            if (!_whiteCheckedTreeItems.contains(children[i]))
                            {
                                Object obj = children[i];

                                setWhiteChecked(obj, true);
                                _treeViewer.setChecked(obj, true);
                                if (!_checkedStateStore.contains(obj))
                                {
                                    _checkedStateStore.add(obj);
                                }
                            }
                        }

                    }
                }

            }

        });

    }

    /**
     * Marks each ancestor as expanded and adds it to the checked set, stopping at the first
     * ancestor already in the set without walking above it.
     */
    private void grayCheckHierarchy(Object element)
    {
        // Ensure the parent has been expanded.
        expandTreeElement(element);

        if (_checkedStateStore.contains(element))
        {
            return;
        }
        else
        {
            _checkedStateStore.add(element);
        }

        final Object parentElement = _treeContentProvider.getParent(element);
        if (parentElement != null)
        {
            grayCheckHierarchy(parentElement);
        }
    }

    private void grayUpdateHierarchy(Object element)
    {

        final boolean shouldBeAtLeastGrayChecked = determineShouldBeAtLeastGrayChecked(element);
        // setGrayChecked sets both checked and grayed, or clears both. Removing the element from
        // the fully checked set means an ancestor always shows gray after a change below it.
        _treeViewer.setGrayChecked(element, shouldBeAtLeastGrayChecked);
        if (_whiteCheckedTreeItems.contains(element))
        {
            _whiteCheckedTreeItems.remove(element);
        }

        final Object parentElement = _treeContentProvider.getParent(element);
        if (parentElement == null)
        {
            return;
        }
        grayUpdateHierarchy(parentElement);
    }

    /**
     * @return The expandedTreeNodes.
     */
    public Collection getExpandedTreeNodes()
    {
        // These getters return the listener's own sets, so changes made through them alter its
        // state.
        return _expandedTreeNodes;
    }

    /**
     * @return The checkedStateStore.
     */
    public Collection getCheckedStateStore()
    {
        return _checkedStateStore;
    }

    /**
     * @return The whiteCheckedTreeItems.
     */
    public Collection getWhiteCheckedTreeItems()
    {
        return _whiteCheckedTreeItems;
    }
}

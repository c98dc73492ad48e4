/*
 * Builds the wizard page where the user picks files of one project and names the archive they go
 * into. A checkbox tree shows the project's folders and a list shows the files of the chosen
 * folder. The check listener and all three buttons call validatePage. validatePage reads the
 * archive name from the name composite, stores it in _fileName, and enables the page only when the
 * name and the checks pass. The wizard later reads getArchiveName and getSelectedFiles; the latter
 * rebuilds _fileMap from the current checks, so both reflect the page as it stands when Finish is
 * pressed.
 */
package com.renrevik.registry.eclipse.project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.common.util.StringUtil;
import oracle.eclipse.tools.common.util.fileio.FileUtil;
import oracle.eclipse.tools.oer.ui.Activator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardExportResourcesPage;
import org.eclipse.ui.internal.ide.DialogUtil;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.ide.dialogs.ResourceTreeAndListGroup;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ProjectFileSelectionPage extends WizardExportResourcesPage implements IArchiveNameCompositeContainer
{

	private static final String SELECT_TYPES_TITLE   = Messages.getString("ProjectArchiveNamePage.filterTypes"); //$NON-NLS-1$

  private static final String SELECT_ALL_TITLE   = IDEWorkbenchMessages.WizardTransferPage_selectAll; //$NON-NLS-1$
  
  private static final String DESELECT_ALL_TITLE = IDEWorkbenchMessages.WizardTransferPage_deselectAll; //$NON-NLS-1$

  /**
   * Extensions chosen in the types dialog, compared without regard to case by
   * hasExportableExtension; the list starts empty and is replaced, not merged, each time the
   * dialog returns a result.
   */
  private List              selectedTypes        = new ArrayList();

  private IProject                _project;

  private ResourceTreeAndListGroup  _resourceGroup;

  private ArchiveNameComposite    _archiveNameComposite;

  /**
   * Archive name as read by the last validatePage call; it stays null until validation first runs.
   */
  private String                  _fileName;
  
  /**
   * Maps the workspace full path of each checked file to its file-system location;
   * setSelectedFiles clears and refills it, and getSelectedFiles hands out this same instance.
   */
  private Map<String, String>  _fileMap = new HashMap<String, String>();
  
  
  /**
   * Create an instance of this class
   */
  public ProjectFileSelectionPage(String pageName, IProject project)
  {
    // The base page is given an empty selection, so it starts with no resource selected.
    super(pageName, new StructuredSelection());

    _project = project;
    setTitle(Messages.getString("ProjectArchiveNamePage.title")); //$NON-NLS-1$
    setImageDescriptor(Activator.Images.PROJECT_FILE_WIZARD_ICON
        .getImageDescriptor());

    // The composite gets only the project's name here; its widgets are made later in
    // createDestinationGroup, which createControl runs before it focuses the name field.
    _archiveNameComposite = new ArchiveNameComposite(this, _project.getName());
  }

  /**
   * Overrides the base page's destination hook, so the top of this page holds the archive name
   * field instead of a destination path, along with the page description and message.
   */
  protected void createDestinationGroup(Composite parent)
  {
    setDescription(Messages.getString("ProjectArchiveNamePage.0")); //$NON-NLS-1$
    setMessage(Messages.getString("ProjectArchiveNamePage.1")); //$NON-NLS-1$

    _archiveNameComposite.createControl(parent);
  }

  /**
   * Uses the inherited getSelectedResources, which is fed by the getSelectedResourcesIterator
   * override below, so it yields the files checked in this page's list.
   */
  public List getFilesForList()
  {
    return getSelectedResources();
  }

  /**
   * Overridden so the base page takes its resources from this page's own group, which
   * createResourceGroupForSingleProject builds in place of the base one.
   */
  protected Iterator getSelectedResourcesIterator()
  {
    return _resourceGroup.getAllCheckedListItems().iterator();
  }

  /**
   * Rebuilds the map from the current checks before returning it. Keys are workspace full paths
   * and values are file-system locations, e.g. "/proj/src/A.java" -> "C:\ws\proj\src\A.java" on
   * Windows. Files no longer checked are left out.
   */
  public Map<String, String> getSelectedFiles()
  {
    setSelectedFiles();
    return _fileMap;
  }
  
  public void setSelectedFiles()
  {
    List<IResource> selectedFiles = getSelectedResources();
    // Clearing first drops files that were unchecked since the last call.
    _fileMap.clear();
    for (IResource res : selectedFiles)
    {
      // The key is the workspace path and the value is the disk path; two checked files never
      // share a full path, so no entry overwrites another.
      String dest = res.getFullPath().toOSString();
      String src = res.getLocation().toOSString();
      
      _fileMap.put(dest, src);
    }
  }
  
  /**
   * Replaces the base page's layout with the name field, then the resource tree, then the buttons,
   * then restores saved widget values. The page starts incomplete, so Finish stays off until a
   * validatePage call passes.
   */
  public void createControl(Composite parent)
  {
    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "oracle.eclipse.tools.oer.aler_submit_project_archive_page_context"); //$NON-NLS-1$

    initializeDialogUnits(parent);

    Composite pageComposite = new Composite(parent, SWT.NONE);
    pageComposite.setLayout(new GridLayout());
    pageComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
        | GridData.HORIZONTAL_ALIGN_FILL));
    pageComposite.setFont(parent.getFont());

    createDestinationGroup(pageComposite);

    // With no project, the base page's own resources group is built; otherwise the given project
    // is the tree's only root.
    if (_project == null)
    {
      createResourcesGroup(pageComposite);
    }
    else
    {
      createResourceGroupForSingleProject(pageComposite);
    }

    createNewButtonsGroup(pageComposite);
    restoreResourceSpecificationWidgetValues();
    restoreWidgetValues();

    _archiveNameComposite.getNameTextControl().setFocus();

    setPageComplete(false);
    setErrorMessage(null); // should not initially have error message
    setControl(pageComposite);
  }

  /**
   * Creates the checkbox tree and list for selecting resources.
   * 
   * @param parent
   *          the parent control
   */
  protected void createResourceGroupForSingleProject(Composite parent)
  {
    // The input is a list holding just the project; the content provider's ArrayList branch turns
    // it into the tree's single top node.
    List inputList = new ArrayList();

    // We assert that we are working with a single Project
    assert (_project != null);

    inputList.add(_project);

    // create the resource selection tree and list group
    _resourceGroup = new ResourceTreeAndListGroup(parent, inputList,
        getResourceProvider(IResource.FOLDER | IResource.PROJECT),
        WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(),
        getResourceProvider(IResource.FILE),
        WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(), SWT.NONE,
        DialogUtil.inRegularFontMode(parent));

    // Every check or uncheck in the tree or list re-runs validatePage, so the no-files error and
    // page completion follow the checks at once.
    ICheckStateListener listener = new ICheckStateListener()
    {
      public void checkStateChanged(CheckStateChangedEvent event)
      {
        validatePage();
      }
    };

    _resourceGroup.addCheckStateListener(listener);
  }

  /*
   * Content provider that only returns members of the given resource types.
   */
  private ITreeContentProvider getResourceProvider(final int resourceType)
  {
    return new WorkbenchContentProvider()
    {
      public Object[] getChildren(Object element)
      {
        if (element instanceof IContainer)
        {
          IResource resources[] = null;
          try
          {
            resources = ((IContainer) element).members();
          }
          catch (CoreException e)
          {
            // A container whose members cannot be read shows as empty instead of failing the view.
            return new Object[0];
          }

          ArrayList results = new ArrayList();
          for (int i = 0; i < resources.length; i++)
          {
            // IResource types are bit flags. With the mask FOLDER|PROJECT (6), a folder (2) passes
            // because 2 & 6 = 2, while a file (1) gives 1 & 6 = 0 and is dropped; the list's
            // provider uses FILE alone, so only files pass there.
            if ((resources[i].getType() & resourceType) > 0)
            {
              results.add(resources[i]);
            }
          }
          return results.toArray();
        }
        // The tree's input is the ArrayList built in createResourceGroupForSingleProject, so its
        // elements become the top-level nodes.
        if (element instanceof ArrayList)
        {
          ArrayList array = (ArrayList) element;
          return array.toArray();
        }
        return new Object[0];
      }
    };
  }

  /*
   * (non-Javadoc) Method declared on Listener.
   */
  public void handleEvent(Event event)
  {
  }

  /**
   * Create the select types, select all and deselect all buttons.
   * 
   * @param parent
   *          org.eclipse.swt.widgets.Composite
   */
  protected final void createNewButtonsGroup(Composite parent)
  {
    Font font = parent.getFont();
    Composite buttonComposite = new Composite(parent, SWT.NONE);

    buttonComposite.setFont(parent.getFont());
    GridLayout selectButtonsLayout = new GridLayout();
    // Three columns keep the types, select all and deselect all buttons on one row.
    selectButtonsLayout.numColumns = 3;
    buttonComposite.setLayout(selectButtonsLayout);

    buttonComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
        | GridData.HORIZONTAL_ALIGN_FILL));

    Button selectTypesButton = createButton(buttonComposite,
        IDialogConstants.SELECT_TYPES_ID, SELECT_TYPES_TITLE, false);
    selectTypesButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent selectionEvent)
      {
        // Each handler calls validatePage itself after changing the checks, so the error message
        // and completion match the new checks.
        handleTypesEditButtonPressed();
        validatePage();
      }
    });
    selectTypesButton.setFont(font);
    setButtonLayoutData(selectTypesButton);

    Button selectAll = createButton(buttonComposite, IDialogConstants.SELECT_ALL_ID,
        SELECT_ALL_TITLE, false);
    selectAll.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent se)
      {
        _resourceGroup.setAllSelections(true);
        validatePage();
      }
    });
    selectAll.setFont(font);
    setButtonLayoutData(selectAll);

    Button deselectAll = createButton(buttonComposite, IDialogConstants.DESELECT_ALL_ID,
        DESELECT_ALL_TITLE, false);
    deselectAll.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent se)
      {
        _resourceGroup.setAllSelections(false);
        validatePage();
      }
    });
    deselectAll.setFont(font);
    setButtonLayoutData(deselectAll);
  }

  /**
   * Open an appropriate type selection dialog and apply the selections back into
   * the receiver.
   */
  protected void handleTypesEditButtonPressed()
  {
    // A null result from the type dialog leaves the previous types and checks untouched.
    Object[] selectedTypes = queryResourceTypesToExport();

    if (selectedTypes != null)
    {
      // The array is copied into a fresh list that replaces the old one, so types from an earlier
      // choice are dropped.
      this.selectedTypes = new ArrayList(selectedTypes.length);
      for (int i = 0; i < selectedTypes.length; i++)
      {
        this.selectedTypes.add(selectedTypes[i]);
      }
      setupSelectionsBasedOnSelectedTypes();
    }
  }

  /**
   * Toggle the state of the selection triggered by a selection in the type
   * dialog.
   */
  private void setupSelectionsBasedOnSelectedTypes()
  {

    // Only fully checked items are read. A checked file is grouped under its parent when its
    // extension matches, and a checked container is searched recursively. The resulting map of
    // container to matching files is then handed to the group to set the new checks.
    Runnable runnable = new Runnable()
    {
      public void run()
      {
        Map containersToCheck = new Hashtable();
        List<IResource> allrsrcs = (List<IResource>) _resourceGroup.getAllWhiteCheckedItems();
        for (IResource res : allrsrcs)
        {
          if (res.getType() == IResource.FILE)
          {
            if (hasExportableExtension(res.getName()))
            {
              List elementSiblings = new ArrayList();

              IContainer parent = res.getParent();

              // Reusing the list already stored for the parent gathers siblings together; for
              // example, checked a.java and b.java in /p/src end up in one list under /p/src.
              if (containersToCheck.containsKey(parent))
              {
                elementSiblings = (List) containersToCheck.get(parent);
              }
              elementSiblings.add(res);
              containersToCheck.put(parent, elementSiblings);
            }
          }
          else
          { // All contained files (recusively) that match a member of the list
            // should be selected
            setupSelectionsBasedOnSelectedTypes(containersToCheck,
                (IContainer) res);
          }
        }
        _resourceGroup.updateSelections(containersToCheck);
      }

    };

    // The work runs synchronously on the UI thread behind a busy cursor, since a large project
    // means many members calls.
    BusyIndicator.showWhile(getShell().getDisplay(), runnable);
  }

  /**
   * Return whether or not a file of the supplied name has an extension marked
   * for export.
   * 
   * @param fileName
   *          java.lang.String
   * @return boolean
   */
  protected boolean hasExportableExtension(String fileName)
  {

    if (selectedTypes == null)
      return true; // If nothing is specified then
                    // everything is exportable

    int index = fileName.lastIndexOf(".");//$NON-NLS-1$
    if (index == -1)
      return false;

    // Takes the text after the last dot. "Report.PDF" gives "PDF", which matches a chosen "pdf"
    // because the comparison ignores case. ".project" gives "project", while "Makefile" has no dot
    // and was already rejected.
    String fileExtension = fileName.substring(index + 1);

    Iterator iter = selectedTypes.iterator();
    while (iter.hasNext())
    {
      if (fileExtension.equalsIgnoreCase((String) iter.next()))
        return true;
    }
    return false;
  }

  /*
   * Collects the exportable files of the container and, recursively, of its
   * sub containers
   */
  private void setupSelectionsBasedOnSelectedTypes(Map elements, IContainer container)
  {
    // Only files directly in this container go into its list; files in subcontainers are added
    // under their own container by the recursive call.
    List elementSiblings = new ArrayList();
    boolean hasExportableChildren = false;

    IResource[] children;
    try
    {
      children = container.members();
    }
    catch (CoreException e)
    {
      // An unreadable container adds nothing to the map.
      return;
    }

    for (int i = 0; i < children.length; i++)
    {
      IResource child = children[i];
      if (child.getType() == IResource.FILE)
      {
        if (hasExportableExtension(child.getName()))
        {
          hasExportableChildren = true;
          elementSiblings.add(child);
        }
      }
      else
      { // Check the children
        setupSelectionsBasedOnSelectedTypes(elements, (IContainer) child);
      }
    }

    // A container gets an entry only when at least one of its own files matches, so a folder that
    // holds only subfolders gets no entry of its own.
    if (hasExportableChildren)
    {
      elements.put(container, elementSiblings);
    }
  }

  /**
   * @see IArchiveNameCompositeContainer#getArchiveName()
   */
  @Override
  public String getArchiveName()
  {
    // Returns the name stored by the latest validatePage, not the live text of the field.
    return _fileName;
  }

  /**
   * Validates this page and generates error messages as needed.
   * 
   */
  public void validatePage()
  {
    // Checks run in a fixed order and the first failure wins: "my lib.jar" reports the blanks
    // error even when files are checked, and the no-files check is reached only once the name is
    // non-empty, free of blanks and a valid path.
    String message = null;
    // Storing the name here is what getArchiveName later returns to the wizard.
    _fileName = _archiveNameComposite.getArchiveName();
    if (StringUtil.isEmpty(_fileName))
    {
      message = Messages.getString("archive-name-required-error-msg");
    }
    else if (_fileName.contains(" "))
    {
      message = Messages.getString("archive-name-has-blanks-error-msg");
    }
    else if (!FileUtil.isPathValid(_fileName))
    {
      message = Messages.getString("invalid-archive-name-error-msg");
    }
    else if (_resourceGroup.getAllCheckedListItems().size() == 0)
    {
      message = Messages.getString("no-files-selected-error-msg");
    }

    setErrorMessage(message);
    // The page counts as complete only when no message was set.
    setPageComplete(message == null);
  }
}

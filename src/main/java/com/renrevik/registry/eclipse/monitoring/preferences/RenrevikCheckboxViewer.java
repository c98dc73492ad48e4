package com.renrevik.registry.eclipse.monitoring.preferences;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Base for a bordered, vertically scrolling checkbox list, with Select All and Unselect All
 * buttons in a second grid column. Subclasses supply the model, the checked set, the labels and
 * the save step.
 */
public abstract class RenrevikCheckboxViewer extends Composite
{	
	
	//---------------------------
	//	Constructors
	//---------------------------
	public RenrevikCheckboxViewer(Composite iParent)
	{
		// Defaults to a multi-select list (not radio) that loads its data straight away.
		this(iParent, false);	
	}
	
	public RenrevikCheckboxViewer(Composite iParent, boolean iRadio)
	{
		this(iParent, iRadio, true);	
	}
	
	/**
	 * When iLoadViewer is false, the subclass must call loadViewer() itself. The abstract hooks
	 * run from this constructor, before any subclass field initializers have run.
	 */
	public RenrevikCheckboxViewer(Composite iParent, boolean iRadio, boolean iLoadViewer)
	{
		super(iParent, SWT.NONE);
		setLayout(new GridLayout(2, false));
		mRadio = iRadio;
		
		// Setup the scrolled part which contains the list so that we can limit
		// its height to some fixed amount; the Select/Unselect All buttons sit beside it
		mScrolledListComposite = new ScrolledComposite(this, SWT.V_SCROLL | SWT.BORDER);
		mScrolledListComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		mListComposite = new Composite(mScrolledListComposite, SWT.NONE);
		GridLayout lListLayout = new GridLayout(1, false);
		mListComposite.setLayout(lListLayout);
		mScrolledListComposite.setContent(mListComposite);
		
		// now create the List inside the scrolled composite
		mTableViewer = CheckboxTableViewer.newCheckList(mListComposite, SWT.CHECK | SWT.V_SCROLL);
					
		GridData lData = new GridData(SWT.TOP, SWT.LEFT, true, true);
		mTableViewer.getControl().setLayoutData(lData);
		// In radio mode, checking one row unchecks the others, so at most one row stays checked.
		if(mRadio)
		{
			mTableViewer.addCheckStateListener(new ICheckStateListener(){
				public void checkStateChanged(CheckStateChangedEvent event)
				{
					doCheckStateChanged(event);
				}
			});
		}
		// Set the content provider and label providers and then let the model load data
		if(iLoadViewer)
			loadViewer();
	}
	
	/**
	 * Order matters. The providers must be set before setInput, and setCheckedElements only takes
	 * effect for elements already in the input.
	 */
	protected void loadViewer()
	{
		mTableViewer.setContentProvider(getContentProvider());
		mTableViewer.setLabelProvider(getLabelProvider());
		mTableViewer.setInput(loadModel());
		mTableViewer.setCheckedElements(calculateSelected());	
		// The list composite and the scroller copy the table background so the area around the
		// rows matches the rows.
		mListComposite.setBackground(mTableViewer.getControl().getBackground());
		mScrolledListComposite.setBackground(mTableViewer.getControl().getBackground());
		
	    //only add the select all and none buttons if not a radio list
	    if(!mRadio)
	    {
			// Created after the scrolled composite, so it takes the second column of the
			// two-column grid.
			Composite lButtonComposite = new Composite(this, SWT.NONE);
			lButtonComposite.setLayoutData(new GridData(SWT.TOP, SWT.LEFT, false, true));
			RowLayout lButtonLayout = new RowLayout(SWT.VERTICAL);
			lButtonLayout.fill = true;
			lButtonComposite.setLayout(lButtonLayout);
			
			mSelectAllBtn = new Button(lButtonComposite, SWT.PUSH);
			mSelectAllBtn.setText(Messages.getString("RenrevikCheckboxViewer.0")); //$NON-NLS-1$
			mSelectAllBtn.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e)
				{
					mTableViewer.setAllChecked(true);	
				}
			});
			mUnselectAllBtn = new Button(lButtonComposite, SWT.PUSH);
			mUnselectAllBtn.setText(Messages.getString("RenrevikCheckboxViewer.1")); //$NON-NLS-1$
			mUnselectAllBtn.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e)
				{
					mTableViewer.setAllChecked(false);	
				}
			});
	    }
	    //this is needed to recompute the dimensions of the scroller
	    mListComposite.setSize(mListComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	/**
	 * Caps the preferred height at 250 while keeping the width. For example, a natural size of
	 * 300x400 is reported as 300x250, and the scroller handles the rest.
	 */
	public Point computeSize (int wHint, int hHint, boolean changed) 
	{
		Point p = super.computeSize(wHint, hHint, changed);
		// always maxheight of 250
		if(p.y > 250)
			p.y = 250;
		return p;
	}
	
	//---------------------------
	//	Abstract methods
	//---------------------------
	/**
	 * @return The list of what has been selected
	 */
	protected abstract Object[] calculateSelected();
	
	/**
	 * Load up the model so that all 'things'  are available for selection
	 */
	protected abstract Object loadModel();

	/**
	 * Save the current state to the model 
	 */
	protected abstract void saveModel();
	
	/**
	 * @return the label provider responsible for providing the column text and images
	 */
	protected abstract ITableLabelProvider getLabelProvider();
	
	//---------------------------
	//	Virtual methods
	//---------------------------
	/**
	 * @return a new instance of an IContentProvider
	 */
	protected IContentProvider getContentProvider()
	{
		return new ArrayContentProvider();
	}
	
	/**
	 * The table's parent is the list composite and its grandparent is the scroller. Both are
	 * recoloured to match the enabled or disabled state.
	 */
	public void setEnabled(boolean iEnabled)
	{
		super.setEnabled(iEnabled);
		mTableViewer.getControl().setEnabled(iEnabled);
		if(iEnabled)
		{
			mTableViewer.getControl().getParent().setBackground(mTableViewer.getControl().getBackground());
			mTableViewer.getControl().getParent().getParent().setBackground(mTableViewer.getControl().getBackground());
		}
		else
		{
			// Radio lists have no buttons, so there is no background to borrow and the colour is
			// left unchanged on disable.
			if(mSelectAllBtn != null)
			{
				mTableViewer.getControl().getParent().setBackground(mSelectAllBtn.getBackground());
				mTableViewer.getControl().getParent().getParent().setBackground(mSelectAllBtn.getBackground());
			}
		}
		
		if(mSelectAllBtn != null)
			mSelectAllBtn.setEnabled(iEnabled);
		
		if(mUnselectAllBtn != null)
			mUnselectAllBtn.setEnabled(iEnabled);
	}
	
	/**
	 * Handler for the check state changed event... only set off if mRadio is true
	 * @param iEvent
	 */
	private void doCheckStateChanged(CheckStateChangedEvent iEvent)
	{
		// Radio mode needs loadModel() to return an ICheckedListElement[]. Rows are matched to the
		// event element with equals().
		ICheckedListElement[] lElements = (ICheckedListElement[])loadModel();
		if(iEvent.getChecked() && mRadio)
			for(int i = 0; i < lElements.length; i++)
				if(!lElements[i].equals(iEvent.getElement()))
					mTableViewer.setChecked(lElements[i], false);

		return;
	}

	//---------------------------
	//	Members
	//---------------------------
	protected CheckboxTableViewer mTableViewer = null;
	protected ScrolledComposite mScrolledListComposite = null;
	protected Composite mListComposite = null;
	protected Button mUnselectAllBtn = null;
	protected Button mSelectAllBtn = null;
	protected boolean mRadio = false;
}

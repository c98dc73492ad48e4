package com.renrevik.registry.eclipse.monitoring.builder;

/**
 * Unchecked, so perform() can throw it without declaring it. The background thread catches it and
 * empties the whole queue when getCancelOtherJobs() is true; otherwise the next job runs.
 */
public class BuildJobException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	/**
	 * False by default, so the no-argument form never cancels other jobs.
	 */
	protected boolean mCancelOtherJobs=false;
	
	//--------------------------------------------------------------/
    //
    //  Constructors  
    //
    //--------------------------------------------------------------/
	
	/**
	 * Construct an exception that will let other queued
	 * build jobs process.
	 * 
	 */
	public BuildJobException() {
		
	}
	
	/**
	 * Construct an exception indicating whether other
	 * queued build jobs should continue to be processed.
	 * For example, a configuration error exception might
	 * mean that no projects can be processed and all of
	 * the jobs in the queue should be dropped.
	 * 
	 * @param cancelAllJobs true to cancel all pending jobs.
	 */
	public BuildJobException(boolean cancelAllJobs) {
		mCancelOtherJobs=cancelAllJobs;
	}
	
	//--------------------------------------------------------------/
    //
    //  Methods  
    //
    //--------------------------------------------------------------/
	
	/**
	 * Indicates if all other queued jobs should
	 * be canceled.
	 * 
	 * @return boolean
	 */
	public boolean getCancelOtherJobs() {
		return(mCancelOtherJobs);
	}
}

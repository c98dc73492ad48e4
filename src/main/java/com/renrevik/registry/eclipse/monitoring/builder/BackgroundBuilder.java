package com.renrevik.registry.eclipse.monitoring.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

/**
 * Single queue of build jobs worked by one low-priority thread. Jobs run one at a time, oldest
 * first.
 */
public class BackgroundBuilder implements IBackgroundBuilder
{
	protected static BackgroundBuilder sInstance=null;
	
	/**
	 * Queue of jobs to process.
	 */
	protected List<AbstractBuildJob> mBuildQueue=Collections.synchronizedList(new ArrayList<AbstractBuildJob>());
	
	/**
	 * Thread used to manage queue.
	 */
	protected BackgroundBuildThread mBuildThread=null;
	
	/**
	 * Hash cache.
	 */
	protected HashCache mHashCache=null;
	
	/**
	 * Indicates if we are building.
	 */
	protected volatile boolean mBuilding=false;
	
	//--------------------------------------------------------------/
    //
    //  Constructors  
    //
    //--------------------------------------------------------------/
	
	/**
	 * Routine to retrieve the single instance of this
	 * background builder.
	 * 
	 * @return IBackgroundBuilder
	 */
	public static synchronized IBackgroundBuilder getInstance() {
		// A dead thread means the builder has stopped: after shutdown, after usage detection was
		// turned off, or after an exception from a job. A fresh builder and thread then replace
		// it.
		if (sInstance==null || !sInstance.mBuildThread.isAlive()) {
			sInstance=new BackgroundBuilder();
		}
		return(sInstance);
	}
	
	/**
	 * Create the builder and start the background thread for
	 * managing jobs. The thread starts, sleeps for a while,
	 * then checks a job queue for processing to be done. Rinse
	 * and repeat.
	 * 
	 */
	protected BackgroundBuilder()
	{
		if (LogUtil.isDebugEnabled(Activator.getDefault())) {
        	LogUtil.logDebug(Activator.getDefault(), "job Creating new Background builder."); //$NON-NLS-1$
        }
		
		mHashCache=this.createHashCache();
		// The thread is given mBuildQueue itself, so jobs added by processProject are seen without
		// copying.
		mBuildThread=new BackgroundBuildThread(mBuildQueue);
		mBuildThread.setName("Renrevik BackgroundBuildThread"); //$NON-NLS-1$
		mBuildThread.setPriority(Thread.MIN_PRIORITY);
		mBuildThread.start();
	}
	
	//--------------------------------------------------------------/
    //
    //  Methods  
    //
    //--------------------------------------------------------------/
	
	public void processProject(AbstractBuildJob job) {
		if (!OERPreferences.get().isUsageDetectionEnabled()) {
			return;
		}
		// Jobs go in at the front and the thread takes from the end, so they run in the order
		// queued. While usage detection is off, jobs are dropped rather than queued.
		mBuildQueue.add(0,job);
	}
	
	/**
	 * Create the hash cache.
	 * 
	 * @return HashCache
	 */
	protected HashCache createHashCache() {
		return(new HashCache());
	}
	
	public List<AbstractBuildJob> getBuildQueue() {
		return(mBuildQueue);
	}
	
	public Thread getBuildThread() {
		return(mBuildThread);
	}
	
	public HashCache getHashCache() {
		return(mHashCache);
	}
	
	public boolean isBuilding() {
		return(mBuilding);
	}
	
	public boolean isMonitoring() {
		return(mBuildThread.isAlive());
	}
	
	/**
	 * Attempts to shut down the builder and
	 * waits for its termination.
	 * 
	 */
	public void shutdown() {
		// The thread checks the flag only between jobs and after its 5 second sleep. join() can
		// therefore wait for a running job to finish, including its chunk pauses.
		mBuildThread.setTerminate(true);
		try {
			mBuildThread.join();
		} catch (Exception e) {
			LogUtil.logException(Activator.getDefault(), "job", e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Build thread that takes projects to be processed
	 * off of the project build queue and check jar files
	 * associated with the project.
	 *  
	 *
	 */
	public class BackgroundBuildThread extends Thread
	{
		private List<AbstractBuildJob> mQueue=null;
		private volatile boolean mTerminate=false;
		
		public BackgroundBuildThread(List<AbstractBuildJob> buildQueue)
		{
			mQueue=buildQueue;
		}
		
		public void run() {
			try {
				if (LogUtil.isDebugEnabled(Activator.getDefault())) {
		        	LogUtil.logDebug(Activator.getDefault(), "job Background builder running."); //$NON-NLS-1$
		        }
				
				// Usage detection is rechecked on every pass. Turning it off ends the thread once
				// the jobs already in the queue are worked.
				while (!mTerminate && OERPreferences.get().isUsageDetectionEnabled()) {
					while (mQueue.size()>0 && !mTerminate) {
						if (LogUtil.isDebugEnabled(Activator.getDefault())) {
				        	LogUtil.logDebug(Activator.getDefault(), "job Processing background job ["+mQueue.size()+"]"); //$NON-NLS-1$ //$NON-NLS-2$
				        }
						
						AbstractBuildJob job=null;
						
						// Pop item off of queue.
						synchronized (mQueue) {
							// Takes the oldest job, matching the insert at index 0 in
							// processProject.
							job=mQueue.remove(mQueue.size()-1);
						}
						
						mBuilding=true;
						
						try {
							// Only BuildJobException is caught. Any other exception ends the
							// thread, and the finally block clears sInstance.
							job.perform();
						} catch (BuildJobException bje) {
							// Remove all of the jobs from the queue.
							if (bje.getCancelOtherJobs()) {
								synchronized (mQueue) {
									// Cancelling drops every waiting job, including ones queued
									// while this job ran.
									mQueue.clear();
								}
							}
						}
						
						mBuilding=false;
					}
					
					if (LogUtil.isDebugEnabled(Activator.getDefault())) {
						LogUtil.logDebug(Activator.getDefault(), "job Background queue empty.");  //$NON-NLS-1$
			        	LogUtil.logDebug(Activator.getDefault(), "job Background builder sleeping for 5000 msecs."); //$NON-NLS-1$
			        }
					
					// Sleep for a while.
					try {
						// Jobs queued during this pause wait up to 5 seconds to start.
						this.sleep(5000);
					} catch (Exception e) {
						
					}
				}
			} finally {
				// Clearing sInstance makes the next getInstance() create a new builder and thread.
				sInstance=null;
				mBuilding=false;
			}
			
			if (LogUtil.isDebugEnabled(Activator.getDefault())) {
	        	LogUtil.logDebug(Activator.getDefault(), "job Background builder exiting."); //$NON-NLS-1$
	        }
		}
		
		/**
		 * Indicates if the thread should finish it's
		 * work and exit.
		 * 
		 * @param terminate true if the thread should terminate processing.
		 */
		public void setTerminate(boolean terminate) {
			mTerminate=terminate;
		}
	}
}

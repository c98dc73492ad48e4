package com.renrevik.registry.eclipse.monitoring.builder;

import com.renrevik.registry.openapi.entity.SFIDAttribute;
import com.renrevik.registry.openapi.entity.SFIDCandidate;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.OER;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

/**
 * Base for jobs run by the background builder thread. Subclasses implement perform() and may use
 * the chunked registration helper, which relies on the connection cached in mConnection.
 */
public abstract class AbstractBuildJob
{
	/**
	 * Set only by getConnection(). The chunked send reads this field directly, so getConnection()
	 * or isConnected() must run first in the same job.
	 */
	private Connection mConnection;
	
	/**   
	 * Limit on maximum chunk size for transmission of file hash info.
	 * The larger this number, then the larger any single transmission 
	 * will be to the registry.
	 * 
	 */
	private int mChunkLength=20;
	
	/**
	 * Limit on maximum time to sleep between transmissions to the
	 * registry when sending file hashes to the registry.
	 * 
	 */
	private long mMaxSleepTime=(1000*120); // 2 minutes
	
	//--------------------------------------------------------------/
    //
    //  Methods  
    //
    //--------------------------------------------------------------/
	
	/**
	 * Utility routine to indicate if the Eclipse plugin is connected
	 * to the registry.
	 * 
	 */
	protected boolean isConnected() {
		// Each getConnection() call re-reads the connection from the preferences and refreshes
		// mConnection.
		if (this.getConnection()==null || !this.getConnection().isConnected()) {
			return(false);
		}
		return(true);
	}
	
	/**
	 * Return the connection to the remote registry.
	 * 
	 */
	protected Connection getConnection() {
		// The assert is checked only when assertions are enabled. Otherwise a null is returned and
		// callers must test for it, as isConnected() does.
		mConnection=OERPreferences.get().getConnectionConfiguration().getConnection();
		assert mConnection!=null;
		return(mConnection);
	}
	
	/**
	 * Abstract routine that is implemented by subclasses
	 * to do the work associated with this job.
	 * 
	 */
	public abstract void perform();
	
	/**
     * Create an SFID attribute with the given name/value pair.
     * 
     * @param name
     * @param value
     * 
     * @return SFIDAttribute
     */
	protected SFIDAttribute createNewSfidAttribute(String name, String value) {
        SFIDAttribute sfidAtt = new SFIDAttribute();
        sfidAtt.setName(name);
        // If setting the value throws, the attribute keeps its name and gets "eclipse.unknown"
        // instead, so one bad value never drops the candidate.
        try {
            sfidAtt.setValue(value);
        } catch (Exception e) {
            sfidAtt.setValue("eclipse.unknown");  // $NON-NLS-1$
        }
        
        return(sfidAtt);
    }
	
	/**
     *  
     * This will send the SFID candidates in separate chunks
     * of at most mChunkLength entries. This will allow larger
     * Eclipse workspaces to be registered. The overall number
     * to be processed is divided by the mChunkLength entry to
     * create the chunks. A max delay cap value is applied to
     * the pause between chunks.
     * 
     * @param projectId
     * @param sfidCandidates
     */
    protected void sfidRegisterExtractionBySFIDCandidatesByChunks(long projectId, List<SFIDCandidate> sfidCandidates) throws RepositoryException {
        // Uses the cached connection rather than calling getConnection(); see the note on mConnection.
        OER oer=this.mConnection.getOERInterface();
        Iterator<SFIDCandidate> iter = sfidCandidates.iterator();
        List<SFIDCandidate> candidateList=null;
        SFIDCandidate candidate=null;
        int i=0;
        long begin=0;
        long elapsed=0;
        long sleep=0;
        long start=0;
        long time=0;
        int registeredCount=0;
        // Number of chunks, rounded up and used only in the log lines. 45 candidates with a chunk
        // size of 20 give 2, plus 1 for the remainder of 5, so 3. An empty list gives 0 and
        // nothing is sent. The chunk size is a divisor and must stay above zero.
        int totalRegisterCount=(sfidCandidates.size()/mChunkLength);
        if ((sfidCandidates.size()%mChunkLength)!=0) {
        	totalRegisterCount++;
        }
        
        start=System.currentTimeMillis();
        if (LogUtil.isDebugEnabled(Activator.getDefault())) {
        	LogUtil.logDebug(Activator.getDefault(), "chunk   Max chunk size["+mChunkLength+"] Chunking ["+sfidCandidates.size()+"] hashes"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        while (iter.hasNext()) {
        
            // A full chunk is sent only when the next candidate arrives, so the last chunk, full
            // or partial, always goes out in the leftovers block below. With 45 candidates the
            // sends happen at i=20 and i=40, and the final 5 go after the loop.
            if ((i%mChunkLength)==0) {
                if (candidateList!=null && candidateList.size()>0) {
                	begin=System.currentTimeMillis();
                	if (LogUtil.isDebugEnabled(Activator.getDefault())) {
                    	LogUtil.logDebug(Activator.getDefault(), "chunk      Sending chunk ["+(++registeredCount)+"] of ["+totalRegisterCount+"]");  //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    
                    // Send chunk.
                    synchronized (oer) {
                    	// The lock on the OER object keeps this send from overlapping other code
                    	// synchronized on the same object. A RepositoryException propagates out of
                    	// the method, and chunks already sent are not resent here.
                    	oer.sfidRegisterExtractionBySFIDCandidatesLite(projectId,
                                candidateList.toArray(new SFIDCandidate[0]));
                    }
                    
                    // Determine sleep time. We will sleep for
                    // the same time it takes to send a block,
                    // capped at mMaxSleepTime (2 minutes).
                    time=System.currentTimeMillis();
                    // The pause equals the send time, capped. A 3500 ms send gives a 3500 ms
                    // pause, and a 150000 ms send gives 120000 ms.
                    elapsed=time-begin;
                    if (elapsed<mMaxSleepTime) {
                        sleep=elapsed;
                    } else {
                        sleep=mMaxSleepTime; // 2 min
                    }
                    
                    try {
                    	if (LogUtil.isDebugEnabled(Activator.getDefault())) {
                        	LogUtil.logDebug(Activator.getDefault(), "chunk      Sleeping for ["+sleep+"] milliseconds");  //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        // An interrupt only ends this pause early; the remaining chunks are still
                        // sent.
                        Thread.sleep(sleep);
                    } catch (InterruptedException ie) {
                        
                    }
                }
                
                candidateList=new LinkedList<SFIDCandidate>();
            }
            
            candidate=iter.next();
            candidateList.add(candidate);
            i++;
        }
        
        // Send any leftovers...
        if (candidateList!=null && candidateList.size()>0) {
        	// Same send and pause as inside the loop, so the method also waits after the final
        	// chunk before returning.
        	begin=System.currentTimeMillis();
        	if (LogUtil.isDebugEnabled(Activator.getDefault())) {
            	LogUtil.logDebug(Activator.getDefault(), "chunk      Sending chunk ["+(++registeredCount)+"] of ["+totalRegisterCount+"]"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            // Send chunk.
            synchronized (oer) {
            	oer.sfidRegisterExtractionBySFIDCandidatesLite(projectId,
                        candidateList.toArray(new SFIDCandidate[0]));
            }
            
            // Determine sleep time. We'll sleep for
            // the same time it takes to send a block,
            // capped at mMaxSleepTime (2 minutes).
            time=System.currentTimeMillis();
            elapsed=time-begin;
            if (elapsed<mMaxSleepTime) {
                sleep=elapsed;
            } else {
                sleep=mMaxSleepTime; // 2 min
            }
            
            try {
            	if (LogUtil.isDebugEnabled(Activator.getDefault())) {
                	LogUtil.logDebug(Activator.getDefault(), "chunk      Sleeping for ["+sleep+"] milliseconds"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                Thread.sleep(sleep);
            } catch (InterruptedException ie) {
           
            }
        }
        
        if (LogUtil.isDebugEnabled(Activator.getDefault())) {
        	LogUtil.logDebug(Activator.getDefault(), "chunk   Total time to send ["+sfidCandidates.size()+"] hashes ["+(time-start)+"] milliseconds");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }
}

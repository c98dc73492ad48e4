package com.renrevik.registry.eclipse.monitoring.builder;

import com.renrevik.registry.openapi.entity.Project;
import com.renrevik.registry.openapi.entity.SFIDAttribute;
import com.renrevik.registry.openapi.entity.SFIDCandidate;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.oer.api.Connection;
import oracle.eclipse.tools.oer.api.RepositoryException;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IPackageFragmentRoot;

/**
 * Hashes the archive roots of one project and registers them with the registry under the
 * workspace's default ALER project.
 */
public class DetectAssetUsageJob extends AbstractBuildJob
{
	private final IBackgroundBuilder mBuilder;
	protected IPackageFragmentRoot[] mRoots=null;
	protected IProject mProject=null;
	
	//--------------------------------------------------------------/
    //
    //  Constructors  
    //
    //--------------------------------------------------------------/
	
	/**
	 * Construct this usage job.
	 * 
	 * @param builder Background builder.
	 * @param project Project to be processed.
	 * @param roots Roots to be processed.
	 */
	public DetectAssetUsageJob(IBackgroundBuilder builder, IProject project, IPackageFragmentRoot[] roots) {
		mProject=project;
		mBuilder=builder;
		mRoots=roots;
	}
	
	//--------------------------------------------------------------/
    //
    //  Methods  
    //
    //--------------------------------------------------------------/
	
	/**
	 * Retrieve the project.
	 * 
	 * @return IProject
	 */
	protected IProject getProject() {
		return(mProject);
	}
	
	/**
	 * Retrive the package fragment roots.
	 * 
	 * @return IPackageFragmentRoot[]
	 */
	protected IPackageFragmentRoot[] getRoots() {
		return(mRoots);
	}
	
	public void perform() {
		// isConnected() also caches the connection in mConnection, which the chunked send relies on.
		if (!isConnected()) {
			return;
		}
		
		Connection conn=this.getConnection();
		
		if (!OERPreferences.get().isUsageDetectionEnabled()) {
			return;
		}
		if (!OERPreferences.get().getPreferenceStore().getBoolean("monitorclasspath")) { //$NON-NLS-1$
			return;
		}
		
		// Once a configuration error has been flagged, jobs return here without contacting the
		// registry.
		if (conn.hasConfigurationErrorBeenDetected()) {
			LogUtil.logWarning(Activator.getDefault(), "debug Configuration error detected.  Skipping build."); //$NON-NLS-1$
			return;
		}
		
		// Obtain the project.
		Project alerProject=null;
		try {
			alerProject=conn.getOERInterface().getAssociatedProject(OERPreferences.get().getWorkspaceDefaultAlerProject());
		} catch (RepositoryException re) {
			LogUtil.logException(Activator.getDefault(), Messages.getString("BackgroundBuilder.6"), re); //$NON-NLS-1$
			// A lookup failure or a missing project counts as a configuration error. The
			// connection is flagged, and the exception asks the background thread to drop all
			// queued jobs.
			conn.configurationErrorDetected();
			throw new BuildJobException(true);
		}
        
        if (alerProject==null) {
	        LogUtil.logError(Activator.getDefault(), Messages.getString("BackgroundBuilder.7")); //$NON-NLS-1$
	        conn.configurationErrorDetected();
	        throw new BuildJobException(true);
	    }
		
		// List to store candidates to send.
	    IPackageFragmentRoot[] roots=this.getRoots();
	    List<SFIDCandidate> filesToRegister=new ArrayList<SFIDCandidate>();
	    
	    // Process all roots.
	    for (int i=0;i<roots.length;i++) {
	    	IPackageFragmentRoot root=roots[i];
	    	IClasspathEntry classpathEntry=null;
	    	
	    	// Only archive roots are hashed; other roots are skipped. Any exception for one root
	    	// is logged in the catch below, and processing moves on to the next root.
	    	try {
			    // Process jar files and only these items.
		        if (root.isArchive()) {
		        	// Obtain classpath entry.
		            classpathEntry=root.getRawClasspathEntry();
		            // When the raw entry is null, the JRE check is skipped and the archive is
		            // hashed.
		            if (classpathEntry!=null) {
	                	IPath path=classpathEntry.getPath();
	                	
	                	if (LogUtil.isDebugEnabled(Activator.getDefault())) {
	                    	LogUtil.logDebug(Activator.getDefault(), "debug   -> Inspecting Classpath entry ["+path+"]."); //$NON-NLS-1$ //$NON-NLS-2$
	                    }
	                	
	                	// This logic is for NOT including the JRE_CONTAINER jars. So if the "monitor JRE" 
	                	// preference property is FALSE, then SKIP hash calculation for any JRE_CONTAINER jars.
	                	// Otherwise, continue with the hash calculation.
	                	if (!OERPreferences.get().getPreferenceStore().getBoolean("monitorjre") && "org.eclipse.jdt.launching.JRE_CONTAINER".equals(path.segment(0)) ) { //$NON-NLS-1$ //$NON-NLS-2$
	                		// Matches the JRE container path with or without its VM or execution
	                		// environment segments. The skip is logged at warning level, and continue
	                		// moves on to the next root.
	                		LogUtil.logWarning(Activator.getDefault(), "debug      SKIPPING hash calculation. P_MONITORING_INCLUDE_JRE=["+ OERPreferences.get().getPreferenceStore().getBoolean("monitorjre") +"]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	                		continue;
	                	}
	                }
		            
		            // Obtain file.
		            File file=root.getPath().toFile();
		            // When the root path does not exist on disk as given, the location of the
		            // corresponding workspace resource is used instead.
		            if (!file.exists()) {
		            	file=root.getCorrespondingResource().getLocation().toFile();
		            }
		            
		            if (LogUtil.isDebugEnabled(Activator.getDefault())) {
	                	LogUtil.logDebug(Activator.getDefault(), "debug     Calculating hash for file ["+file+"]."); //$NON-NLS-1$ //$NON-NLS-2$
	                }
		            
		            // A null hash leaves this root out of the registration.
		            String hash=mBuilder.getHashCache().getHash(file, OERPreferences.get().getPreferenceStore().getBoolean("cachefingerprints")); //$NON-NLS-1$
		            if (LogUtil.isDebugEnabled(Activator.getDefault())) {
	                	LogUtil.logDebug(Activator.getDefault(), "debug     Calculated hash ["+hash+"]."); //$NON-NLS-1$ //$NON-NLS-2$
	                }

		            // Add SFIDCandidate
		            if (hash!=null) {
		                SFIDCandidate sfidCandidate = new SFIDCandidate();
		                sfidCandidate.setFilepath(file.toString());
		                sfidCandidate.setGeneratedByID(conn.getOERInterface().getRegistryUser().getID());
		                // A failure to resolve the local host lands in the catch below and drops
		                // only this root.
		                sfidCandidate.setHostIP(InetAddress.getLocalHost().getHostAddress());
		                sfidCandidate.setHostname(InetAddress.getLocalHost().getHostName());
		                sfidCandidate.setSFID(hash);
		                sfidCandidate.setSFIDAlgorithm(null);
		                sfidCandidate.setSource("Eclipse 3.x"); //$NON-NLS-1$
		                
		                /*
		                 * SFID attributes consist of the Eclipse project name, the
		                 * workspace location, the registry project ID, the Eclipse
		                 * version and the plugin version.
		                 */
		                SFIDAttribute[] sfidAtts=new SFIDAttribute[5];
		                // The array holds exactly five attributes in this order. Any value that
		                // cannot be set becomes "eclipse.unknown".
		                sfidAtts[0]=this.createNewSfidAttribute("eclipse.projectname", mProject.getName()); //$NON-NLS-1$
		                sfidAtts[1]=this.createNewSfidAttribute("eclipse.workspace", ResourcesPlugin.getWorkspace().getRoot().getLocation().toString()); //$NON-NLS-1$
		                sfidAtts[2]=this.createNewSfidAttribute("registry.project.id",(alerProject!=null?String.valueOf(alerProject.getID()):null)); //$NON-NLS-1$
		                // Both versions come from the Bundle-Version manifest header: one from the
		                // product's defining bundle, the other from this plugin's bundle.
		                sfidAtts[3]=this.createNewSfidAttribute("eclipse.version",Platform.getProduct().getDefiningBundle().getHeaders().get("Bundle-Version")); //$NON-NLS-1$ //$NON-NLS-2$
		                sfidAtts[4]=this.createNewSfidAttribute("eclipse.plugin.version", Activator.getDefault().getBundle().getHeaders().get("Bundle-Version"));
		                sfidCandidate.setAttributes(sfidAtts);
		                
		                filesToRegister.add(sfidCandidate);
		            }
	            }
	    	} catch (Exception e) {
	    		LogUtil.logException(Activator.getDefault(), "Error processing jar file ["+root+"]", e); //$NON-NLS-1$ //$NON-NLS-2$
	    	}
	    }
	    
	    // Now, register all files found.
	    if (filesToRegister.size()>0) {
	    	// Sending is chunked, with a pause of up to 2 minutes after each chunk, which keeps
	    	// the background thread busy meanwhile. A RepositoryException is only logged here and
	    	// does not cancel other queued jobs.
	    	try {
				// Do it chunked...
				super.sfidRegisterExtractionBySFIDCandidatesByChunks(alerProject.getID(), filesToRegister);
				
				if (LogUtil.isDebugEnabled(Activator.getDefault())) {
                	LogUtil.logDebug(Activator.getDefault(), "debug   Registering detected usage of ["+filesToRegister.size()+"] files from Eclipse project ["+getProject().getName()+"] with Renrevik."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
			} catch (RepositoryException re) {
				LogUtil.logException(Activator.getDefault(), Messages.getString("BackgroundBuilder.15"), re); //$NON-NLS-1$
			}
	    }
	}
}

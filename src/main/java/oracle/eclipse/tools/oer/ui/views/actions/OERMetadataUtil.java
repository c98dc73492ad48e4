/*
 * Keeps per-repository submission metadata for an Eclipse project in the project's
 * .settings/aler.xml file, with one entry per repository host holding a uuid and the host URL. The
 * constructor creates the file and its folder when they are absent; otherwise it parses the file
 * into an in-memory list, so each instance starts from the file's current contents. Lookups go by
 * host and default to the URL of the configured connection. updateAlerSubmissionInfo replaces or
 * appends the entry for its host and then rewrites the whole file from the list. Reading and
 * writing use plain string scanning and hand-written markup, and the nested holder class parses
 * the attributes of one element.
 */
package oracle.eclipse.tools.oer.ui.views.actions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.eclipse.tools.common.util.StringUtil;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.Activator;
import oracle.eclipse.tools.oer.util.LogUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * This class is used to read/write AER specific metadata
 * from/to a file in an Eclipse project.
 * 
 */
public class OERMetadataUtil {
	/**
	 * Written after the declaration, after each element and once more at the end, so the file's
	 * line endings follow the platform.
	 */
	private static final String NEW_LINE = System.getProperty("line.separator");
	/**
	 * Project-relative path; the constructor creates the parent folder if it is missing.
	 */
	private static final String ALER_METADATA_FILE = ".settings/aler.xml";

	private static final String ALER_METADATA_ELEMENT_NAME = "aler-properties";
	private static final String ALER_METADATA_ATTRIBUTE_UUID_NAME = "uuid";
	private static final String ALER_METADATA_ATTRIBUTE_HOST_NAME = "aler-host";

	private static final String XML_START_DOC = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	/**
	 * Closing tag; the reader cuts each element at this text and the writer ends each element with
	 * it.
	 */
	private static final String END_METADATA_ELEMENT_NAME = "</" + ALER_METADATA_ELEMENT_NAME + ">";

	// An IFile representing ALER_METADATA_FILE
	private IFile _metadataFile;

	// A list of metadata values
	// one entry for each OER instance associated with the project.
	private List<OERSubmissionMetadata> _submissionInfo = new ArrayList<OERSubmissionMetadata>();


	/**
	 * 
	 * Before creating an OERMetadataUtil object, check to see if the ALER_METADATA_FILE
	 * exists. If not, create it.
	 * 
	 * @param project Project for which the aler.xml file will be accessed.
	 */
	public OERMetadataUtil(IProject project) {
		// A null project is rejected up front, since every later step resolves the file through
		// it.
		if (project == null) {
			throw new IllegalArgumentException("project cannot be null");
		}

		try {
			_metadataFile = project.getFile(ALER_METADATA_FILE);
			// A new file is created empty and the list stays empty, because only an existing file
			// is parsed; a fresh project has no entries until one is saved.
			if (!_metadataFile.exists()) {
				IFolder folder = (IFolder) _metadataFile.getParent();
				if (!folder.exists()) {
					folder.create(true, true, null);
				}
				_metadataFile.create(new ByteArrayInputStream(new byte[0]), true, null );
			} else {
				loadSubmissionInfo();
			}
		} catch (CoreException ce) {
			// Workspace failures are only logged and the object is still built; if the file was
			// not created, the update methods return without writing.
			LogUtil.logException(Activator.getDefault(), ce);
		}
	}


	/**
	 * Returns the uuid stored for the configured repository URL, or null when the file is absent
	 * or has no entry for that host, because the fallback entry from getAlerMetadata has no uuid.
	 * The existence check comes first because the constructor would otherwise create the file.
	 */
	public static String getAlerUuid(IProject project) {
		IFile file = project.getFile(ALER_METADATA_FILE);
		if (file.exists()) {
			return new OERMetadataUtil(project).getAlerMetadata().getUuid();
		} else {
			return null;
		}
	}


	/**
	 * Reads the aler.xml file and adds one entry to the submission info list
	 * for each aler-properties element found in it.
	 */
	private void loadSubmissionInfo() {
		assert(_metadataFile.exists());
		FileReader fr = null;

		int	c;
		try {
			// The file is read through its local file-system path, not through the workspace API.
			File xmlFile = _metadataFile.getLocation().toFile();

			StringBuffer xmlFileSB = new StringBuffer();

			fr = new FileReader(xmlFile);
			
			// Reads one char at a time in the platform default encoding until the end of the
			// stream.
			while ((c = fr.read()) != -1) {
				xmlFileSB.append((char)c);
			}

			String fileContents = xmlFileSB.toString();

			// Assume there is only one instance of each attribute
			// per aler-properties element.
			int searchStartPosition = 0;
			int beginElementPosition = -1;
			int endElementPosition;
			String thisAlerPropertiesElement;
			OERSubmissionMetadata info;
			// Each match points just after the '<' of an opening tag. The element runs from there
			// to the end of the next closing tag, and the search resumes after that tag, so the
			// name inside the closing tag is never matched again. A file with two elements adds
			// two entries in file order; an empty file adds none.
			while ((beginElementPosition = fileContents.indexOf(ALER_METADATA_ELEMENT_NAME, searchStartPosition)) != -1) {
				endElementPosition = fileContents.indexOf(END_METADATA_ELEMENT_NAME, beginElementPosition);
				assert(endElementPosition != -1);
				thisAlerPropertiesElement = fileContents.substring(beginElementPosition, endElementPosition + END_METADATA_ELEMENT_NAME.length());
				info = new OERSubmissionMetadata(thisAlerPropertiesElement);

				searchStartPosition = endElementPosition + END_METADATA_ELEMENT_NAME.length();

				_submissionInfo.add(info);
			}

		} catch (IOException ioe) {
			LogUtil.logException(Activator.getDefault(), ioe);
		} finally {
			if (fr!=null) {
				try {
					fr.close();
				} catch (IOException ioe) {}
			}
		}
	}


	/**
	 * Looks up the entry for the configured connection URL.
	 */
	public OERSubmissionMetadata getAlerMetadata() {
		return getAlerMetadata(null);
	}

	/**
	 * 
	 * @param oerURL aler host
	 * @return OERSubmissionMetadata object corresponding to the supplied host name.
	 */
	public OERSubmissionMetadata getAlerMetadata(String oerURL) {
		// A null or empty URL falls back to the URL of the current connection configuration.
		if (StringUtil.isEmpty(oerURL)) {
			oerURL = OERPreferences.get().getConnectionConfiguration().getUrl();
		}
		assert(!StringUtil.isEmpty(oerURL));

		// Returns the first entry whose host equals the URL exactly, so a difference in case or a
		// trailing slash counts as a different host.
		for (OERSubmissionMetadata info : _submissionInfo) {
			if (oerURL.equals(info.getHost())) {
				return info;
			}
		}
		// When nothing matches, a new entry holding only the host is returned but not added to the
		// list; it is stored only if it is passed to updateAlerSubmissionInfo.
		OERSubmissionMetadata info = new OERSubmissionMetadata();
		info.setHost(oerURL);
		return info;
	}


	/**
	 * 
	 * @param info A OERSubmissionMetadata object to be submitted
	 * to the aler.xml file for persistence.
	 */
	private void updatePersistentStore(OERSubmissionMetadata info) {
		if (_metadataFile == null || !_metadataFile.exists()) {
			return;
		}

		assert(info!=null);
		// An entry without a host gets the configured URL, so later lookups by host can match it.
		if (StringUtil.isEmpty(info.getHost())) {
			info.setHost(OERPreferences.get().getConnectionConfiguration().getUrl());
		}

		/*
		 * Update the aler.xml file
		 */
		updateLocalList(info);
		// The whole file is rewritten from the list rather than patched, so the list must hold
		// every entry by this point.
		persistAllSubmissionInfo();
	}


	/**
	 * Replaces the first entry with the same host in place, keeping its position, or appends at
	 * the end, so an entry for a new host never displaces another.
	 */
	private void updateLocalList(OERSubmissionMetadata info) {
		assert(info != null);
		String infoHost = info.getHost();
		assert(infoHost != null);
		OERSubmissionMetadata currInfo;

		int replaceIndex = -1;

		for (int i=0; i< _submissionInfo.size(); i++) {
			currInfo = _submissionInfo.get(i);
			if (infoHost.equals(currInfo.getHost())) {
				replaceIndex = i;
				break;
			}
		}

		if (replaceIndex == -1) {
			_submissionInfo.add(info);
		} else {
			_submissionInfo.set(replaceIndex, info);
		}
	}


	private void persistAllSubmissionInfo() {
		FileOutputStream fos = null;
		IContainer folder;

		try {
			// Opening the stream empties the file before anything is written.
			fos = new FileOutputStream(_metadataFile.getLocation().toFile());
			writeXMLStartDocument(fos);

			Iterator<OERSubmissionMetadata> subInfo = _submissionInfo.iterator();
			OERSubmissionMetadata nextInfo;
			while(subInfo.hasNext()) {
				nextInfo = subInfo.next();
				// Each entry becomes one line such as <aler-properties uuid="u1" aler-host="h"
				// ></aler-properties>, followed by a line separator.
				writeAlerMetadata(fos, nextInfo);
				fos.write(NEW_LINE.getBytes());

			}
			fos.write(NEW_LINE.getBytes());
		} catch (IOException ioe) {
			LogUtil.logException(Activator.getDefault(), ioe);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioe) {}
			}
			// The file was written outside the workspace API, so the folder is refreshed in the
			// finally block, even after a write error, to bring the workspace up to date.
			folder = _metadataFile.getParent();
			try {
				folder.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException ce) {
				LogUtil.logException(Activator.getDefault(), ce);
			}
		}
	}


	private void writeXMLStartDocument(FileOutputStream fos) throws IOException {
		fos.write(XML_START_DOC.getBytes());
		fos.write(NEW_LINE.getBytes());
	}


	/**
	 * A null uuid or host is left out; reading such an element back gives null for it, because
	 * getAttrValue finds no attribute name.
	 */
	private void writeAlerMetadata(FileOutputStream fos, OERSubmissionMetadata subData) throws IOException {
		assert(subData != null);

		writeStartElement(fos, ALER_METADATA_ELEMENT_NAME);

		if (subData.getUuid() != null) {
			writeAttribute(fos, ALER_METADATA_ATTRIBUTE_UUID_NAME, subData.getUuid());
		}

		if (subData.getHost() != null) {
			writeAttribute(fos, ALER_METADATA_ATTRIBUTE_HOST_NAME, subData.getHost());
		}


		fos.write('>');

		/*
		 *  No child XML elements
		 */

		writeEndElement(fos);
	}


	private void writeStartElement(FileOutputStream fos, String elementName) throws IOException {
		fos.write('<');
		fos.write(elementName.getBytes());
		fos.write(' ');
	}


	/**
	 * The value is written unchanged between double quotes, followed by a space that separates it
	 * from the next attribute or from '>'.
	 */
	private void writeAttribute(FileOutputStream fos, String attrName, String value) throws IOException {
		assert(attrName!=null);
		assert(value!=null);

		fos.write(attrName.getBytes());
		fos.write('=');
		fos.write('"');
		fos.write(value.getBytes());
		fos.write('"');
		fos.write(' ');
	}


	private void writeEndElement(FileOutputStream fos) throws IOException {
		fos.write(END_METADATA_ELEMENT_NAME.getBytes());
	}


	/**
	 * Public entry point for saving an entry; it does nothing when the file does not exist, for
	 * instance when the constructor could not create it.
	 */
	public void updateAlerSubmissionInfo(OERSubmissionMetadata subInfo) {
		assert(subInfo != null);

		if (_metadataFile == null || !_metadataFile.exists()) {
			return;
		}

		updatePersistentStore(subInfo);
	}

	/*********************************************************************
	 * 
	 * This class holds values for AER properties
	 * read from or written to the aler.xml file.
	 *
	 */
	public static class OERSubmissionMetadata {
		private String _uuid;
		private String _host;

		public OERSubmissionMetadata() {}

		/**
		 * Initialize an OERSubmissionMetadata object based on the contents of the 
		 * aler-properties element from the aler.xml file.
		 * Assumes the attribute name-value pair has no spaces, and is enclosed in "
		 * 
		 */
		public OERSubmissionMetadata(String alerPropertiesElement) {
			assert(alerPropertiesElement!=null);

			// Parses both attributes at once; a missing attribute leaves its field null.
			setValuesFromElement(alerPropertiesElement);
		}


		private void setValuesFromElement(String elementString) {
			setUuid(getAttrValue(elementString, ALER_METADATA_ATTRIBUTE_UUID_NAME));
			setHost(getAttrValue(elementString, ALER_METADATA_ATTRIBUTE_HOST_NAME));
		}


		/**
		 * Finds the first occurrence of the attribute name anywhere in the element and returns the
		 * text between the next two double quotes. For uuid="u1" aler-host="h", the uuid search
		 * returns u1. Returns null when the name or either quote is missing.
		 */
		private String getAttrValue(String searchString, String attrName) {
			int attrPos = searchString.indexOf(attrName);
			if (attrPos == -1) {
				return null;
			}

			int openQuotePos = searchString.indexOf('"', attrPos + attrName.length());
			if (openQuotePos == -1) {
				return null;
			}

			int closeQuotePos = searchString.indexOf('"', openQuotePos+1);
			if (closeQuotePos == -1) {
				return null;
			}

			return searchString.substring(openQuotePos+1, closeQuotePos);
		}


		public String getUuid() {
			return _uuid;
		}

		public void setUuid(String uuid) {
			this._uuid = uuid;
		}

		public String getHost() {
			return _host;
		}

		public void setHost(String host) {
			this._host = host;
		}
	}
}

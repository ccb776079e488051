/*
 * Tracks workspace files that an editor depends on and tells whether any of them really changed on
 * disk. addRelaFile and addWorkingFile record a file with a parsed snapshot and its length. The
 * workspace POST_CHANGE callback walks each delta through visit, which queues touched tracked
 * files in changedFiles. isChanged compares each queued file to its snapshot, and on the first
 * real difference it refreshes the snapshots so the same change is not reported twice. The public
 * saving flag lets the editor mute events for its working files while it writes them itself.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.part.EditorPart;

public class IDEEditorListener implements IResourceChangeListener, IResourceDeltaVisitor {
	public boolean saving = false;

	private EditorPart 	editor = null;
	private IProject 	project = null;
	
	/**
	 * relaFiles holds every tracked file and workingFiles the subset the editor saves itself.
	 * changedFiles collects files seen in deltas. savedContents and savedLength hold, per file,
	 * the last known tree and byte length.
	 */
	private Vector 		relaFiles = new Vector();
	private Vector 		workingFiles = new Vector();
	private Vector 		changedFiles = new Vector();
	private Hashtable 	savedContents = new Hashtable();
	private Hashtable 	savedLength = new Hashtable();
	
	public IDEEditorListener(EditorPart editor, IProject project) {
		this.editor = editor;
		this.project = project;
		
		// Registration happens in the constructor, so building a listener is enough to start
		// receiving workspace change events.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
	}
	
	public void addRelaFile(IFile file, XMLNode node) {
		// Files that do not exist yet are silently not tracked. Adding a file twice lists it twice
		// but keeps only the latest snapshot.
		if (!file.exists()) return;
		
		relaFiles.add(file);
		savedContents.put(file, node);
		long length = getLength(file);
		savedLength.put(file, new Long(length));
	}
	
	public void addWorkingFile(IFile file, XMLNode node) {
		if (!file.exists()) return;
		
		addRelaFile(file, node);
		workingFiles.add(file);
	}
	
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			// Any exception from the walk is dropped, so changedFiles keeps whatever was added
			// before the failure.
			event.getDelta().accept(this);
		}
		catch (Exception e) {
		}
	}
	
	protected boolean fileModified(IFile file) {
		// This assumes the file was registered, which holds for files taken from changedFiles,
		// since visit adds only tracked ones.
		long oldLength = ((Long)savedLength.get(file)).longValue();
		long length = getLength(file);
		// The length check is cheap, so a one-byte edit counts as a change without parsing.
		if (length != oldLength)
			return true;
		
		XMLNode savedNode = (XMLNode)savedContents.get(file);
		XMLNode newNode = getNode(file);
		// A file that no longer parses is treated as modified.
		if (newNode == null)
			return true;

		StringBuffer savedBuf = new StringBuffer();
		savedNode.toXMLContent(0, savedBuf);
		StringBuffer newBuf = new StringBuffer();
		newNode.toXMLContent(0, newBuf);
		
		String oldstr = new String(savedBuf);
		String newstr = new String(newBuf);
		
		// Same length but different text is decided by comparing both trees serialized the same
		// way.
		if (oldstr.equals(newstr))
			return false;
		else
			return true;
	}
	
	protected boolean isRelaFile(IFile file) {
		if (relaFiles.contains(file))
			return true;
		else
			return false;
	}
	
	protected boolean isWorkingFile(IFile file) {
		if (workingFiles.contains(file))
			return true;
		else 
			return false;
	}

	public boolean visit(IResourceDelta delta) {
		IResource res = delta.getResource();
		if (res instanceof IFile && isRelaFile((IFile)res)) {
			// While saving is set, the editor's own writes to its working files are not queued;
			// related files are still recorded.
			if (isWorkingFile((IFile)res) && saving) return false;

			if (!changedFiles.contains(res))
				changedFiles.add(res);
			// Returning false stops the walk under a tracked file; true keeps it going through
			// folders and projects.
			return false;
		}
		return true;
	}
	
	public boolean isChanged() {
		if (changedFiles.size() == 0) return false;
		for (int i = 0; i < changedFiles.size(); i++) {
			IFile file = (IFile)changedFiles.elementAt(i);
			if (fileModified(file)) {
				// The snapshots are refreshed before true is returned, so a later call reports
				// false until the files change again.
				reload();
				return true;
			}
		}
		return false;
	}

	private void reload() {
		for (int i = 0; i < changedFiles.size(); i++) {
			IFile file = (IFile)changedFiles.elementAt(i);
			savedLength.put(file, new Long(getLength(file)));
			XMLNode node = getNode(file);
			if (node != null) savedContents.put(file, node);
		}
	}
	
	private long getLength(IFile file) {
		// java.io.File reads the local file system directly; a missing file gives length 0.
		File tempFile = new File(file.getLocation().toOSString());
		long length = tempFile.length();
		return length;
	}

	private XMLNode getNode(IFile file) {
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		try {
			XMLNode newNode = (XMLNode)xmlLoader.loadXMLContent(file.getContents());
			return newNode;
		}
		catch (Exception e) {
			return null;
		}
	}

}

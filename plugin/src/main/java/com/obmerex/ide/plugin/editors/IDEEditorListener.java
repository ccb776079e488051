/*
 * Tracks the workspace files an editor depends on and decides whether any of them changed outside
 * that editor. The constructor registers for POST_CHANGE workspace events. For each event, visit
 * records in changedFiles every tracked file the delta touches, but skips the editor's own working
 * files while saving is true. isChanged then compares each recorded file's disk size and
 * serialized XML against the baseline stored by addRelaFile or addWorkingFile. On the first real
 * difference it refreshes every baseline through reload. removeListener unregisters the workspace
 * listener.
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

public class IDEEditorListener implements IResourceChangeListener,
		IResourceDeltaVisitor {
	/**
	 * While true, deltas on working files are not recorded, so the editor's own writes to them do
	 * not count as outside changes.
	 */
	public boolean saving = false;

	/**
	 * Every watched file, working files included; a file added twice appears twice, which contains
	 * still handles.
	 */
	private Vector relaFiles = new Vector();

	private Vector workingFiles = new Vector();

	/**
	 * Tracked files seen in deltas, each at most once; reload refreshes their baselines but keeps
	 * them listed, so later isChanged calls recheck them against the new baseline.
	 */
	private Vector changedFiles = new Vector();

	private Hashtable savedContents = new Hashtable();

	/**
	 * Baseline byte size per file, read from the local file system rather than through the
	 * workspace.
	 */
	private Hashtable savedLength = new Hashtable();

	public IDEEditorListener(EditorPart editor, IProject project) {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
				IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * Missing files are skipped. Otherwise the file gets a baseline of the given node and its
	 * current disk length, replacing any earlier one.
	 */
	public void addRelaFile(IFile file, XMLNode node) {
		if (!file.exists())
			return;
		relaFiles.add(file);
		// Hashtable rejects null values, so node must not be null here.
		savedContents.put(file, node);
		long length = getLength(file);
		this.savedLength.put(file, new Long(length));
	}

	public void addWorkingFile(IFile file, XMLNode node) {
		if (!file.exists())
			return;
		// Going through addRelaFile gives a working file a baseline and makes visit track it.
		this.addRelaFile(file, node);
		workingFiles.add(file);
	}

	/**
	 * @see IResourceChangeListener#resourceChanged
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			// Any exception thrown while walking the delta is swallowed, so files recorded before
			// the failure stay recorded and the rest of the delta is lost.
			event.getDelta().accept(this);
		} catch (Exception e) {

		}
	}

	/*
	 * 判断这个文件是否真的改变了
	 */
	protected boolean fileModified(IFile file) {
		// Only files in changedFiles reach here, and those all came from relaFiles, so a length
		// baseline exists.
		long oldLength = ((Long) savedLength.get(file)).longValue();
		long length = this.getLength(file);
		// Size is checked first because it needs no parse: a baseline of 1200 bytes and a current
		// 1185 means modified at once.
		if (length != oldLength)
			return true;
		XMLNode savedNode = (XMLNode) savedContents.get(file);
		XMLNode newNode = getNode(file);
		// A file that no longer parses counts as modified, unless it already failed to parse at the
		// last baseline.
		if (newNode == null)
			return savedNode != null;
		if (savedNode == null)
			return true;
		// With equal sizes, the two parsed trees are serialized the same way and compared as text,
		// so edits that parse to the same tree count as unchanged.
		StringBuffer savedBuf = new StringBuffer();
		savedNode.toXMLContent(0, savedBuf);
		StringBuffer newBuf = new StringBuffer();
		newNode.toXMLContent(0, newBuf);
		String oldstr = new String(savedBuf);
		String newstr = new String(newBuf);
		if (oldstr.equals(newstr))
			return false;
		return true;
	}

	/*
	 * 判断这个文件是否需要检测变化
	 */
	protected boolean isRelaFile(IFile file) {
		if (relaFiles.contains(file))
			return true;
		return false;
	}

	/*
	 * 判断这个文件是否是本编辑器的正在编辑的文件
	 */
	protected boolean isWorkingFile(IFile file) {
		if (workingFiles.contains(file))
			return true;
		return false;
	}

	public boolean visit(IResourceDelta delta) {
		IResource res = delta.getResource();
		// A tracked file is recorded and its branch ends there. Other resources return true so the
		// walk descends into their children.
		if (res instanceof IFile && isRelaFile((IFile) res)) {
			if (isWorkingFile((IFile) res) && saving)
				return false;
			if (!changedFiles.contains(res))
				changedFiles.add(res);
			return false;
		} else
			return true;
	}

	public boolean isChanged() {
		// Nothing recorded means no disk or parse work at all.
		if (changedFiles.size() == 0)
			return false;
		for (int i = 0; i < changedFiles.size(); i++) {
			IFile file = (IFile) changedFiles.elementAt(i);
			// The first modified file refreshes the baselines of all recorded files and ends the
			// check. A second call with no further outside edits therefore returns false.
			if (fileModified(file)) {
				reload();
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any recorded file is one of this editor's working files, whether or not its
	 * content really differs.
	 */
	public boolean isSelfChange() {
		for (int i = 0; i < changedFiles.size(); i++) {
			IFile file = (IFile) changedFiles.elementAt(i);
			for (int j = 0; j < workingFiles.size(); j++) {
				IFile file2 = (IFile) workingFiles.elementAt(j);
				if (file.equals(file2))
					return true;
			}
		}
		return false;

	}

	/**
	 * Rebuilds the baseline of every recorded file from its current disk size and a fresh parse.
	 */
	private void reload() {
		for (int i = 0; i < changedFiles.size(); i++) {
			IFile file = (IFile) changedFiles.elementAt(i);
			savedLength.put(file, new Long(getLength(file)));
			XMLNode node = getNode(file);
			// If the file fails to parse, the saved node is dropped while the length is still updated.
			if (node != null)
				savedContents.put(file, node);
			else
				savedContents.remove(file);
		}
	}

	private long getLength(IFile file) {
		// java.io.File.length gives 0 for a file that does not exist on disk, which then differs
		// from a nonzero baseline.
		File tempFile = new File(file.getLocation().toOSString());
		long length = tempFile.length();
		return length;
	}

	private XMLNode getNode(IFile file) {
		XMLLoader loader = null;
		XMLNode newNode = null;
		loader = new XMLLoader();
		loader.addObjectMaker(new XMLElementObjectMaker());
		try {
			// A new loader is built on each call and parses the workspace contents; any failure
			// gives null, which fileModified and reload treat as unparseable.
			newNode = (XMLNode) loader.loadXMLContent(file.getContents());
		} catch (Exception e) {
			return null;
		}
		return newNode;
	}

	// 删除本类所有侦听，这个调用应在编辑器销毁实调用
	public void removeListener() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
	}
}

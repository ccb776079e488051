package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Base of the wizards that create one design file (a transaction definition, a task tree) in a
 * folder of the project and open it in its editor. A subclass names the extension, the default
 * folder, the editor and the root element of a new file.
 * <p>
 * When a caller hands in the folder with setParentFolder (the project explorer's actions), the
 * wizard only collects the values and the caller creates the file through its Ant target.
 */
public abstract class NewDesignFileWizard extends Wizard implements INewWizard {
	protected NewDesignFileWizardPage page;
	protected IStructuredSelection selection;
	protected String trxCode = null;
	protected String trxName = null;
	private IFolder parentFolder = null;

	public NewDesignFileWizard() {
		super();
		setNeedsProgressMonitor(true);
	}

	/** Extension of the new file, without the dot, e.g. "mtx". */
	protected abstract String getExtension();

	/** Project-relative folder proposed when a project is selected, e.g. "designFiles/MCITrxs". */
	protected abstract String getDefaultFolder();

	protected abstract String getPageDescription();

	/** Id of the editor the new file is opened with. */
	protected abstract String getEditorId();

	/** Root element of the new file. */
	protected abstract XMLNode createContent(IContainer container, String code, String name);

	protected String getCodeLabel() {
		return "交易码:";
	}

	protected String getNameLabel() {
		return "交易名称:";
	}

	/** Reference files the page offers; null for none. */
	protected String[] getTemplateChoices() {
		return null;
	}

	protected String getFileName(String code) {
		return code + "." + getExtension();
	}

	protected IFolder getParentFolder() {
		return parentFolder;
	}

	/**
	 * Anything other than a folder is ignored.
	 */
	public void setParentFolder(Object folder) {
		if (folder instanceof IFolder)
			this.parentFolder = (IFolder) folder;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	public void addPages() {
		page = new NewDesignFileWizardPage(this, selection);
		addPage(page);
	}

	public boolean performFinish() {
		trxCode = page.getTrxCode();
		trxName = page.getTrxName();
		if (trxCode.length() == 0)
			return false;
		if (parentFolder != null) {
			if (parentFolder.findMember(getFileName(trxCode)) != null) {
				MessageDialog.openError(getShell(), "Error", "[" + getFileName(trxCode) + "] 已经存在 ! ");
				return false;
			}
			return true;
		}
		final IContainer container = findContainer(page.getContainerName());
		if (container == null) {
			MessageDialog.openError(getShell(), "Error",
					new StringBuffer("Container [").append(page.getContainerName()).append("] not exist!").toString());
			return false;
		}
		final String code = trxCode;
		final String name = trxName;
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					doFinish(container, code, name, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * "/prj" is the project itself, "/prj/a/b" a folder of it (created on finish when missing);
	 * null when the project is not open.
	 */
	static IContainer findContainer(String containerName) {
		IPath path = new Path(containerName);
		if (path.segmentCount() == 0)
			return null;
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject project = root.getProject(path.segment(0));
		if (!project.isOpen())
			return null;
		if (path.segmentCount() == 1)
			return project;
		return root.getFolder(path);
	}

	/**
	 * Writes the new file and opens it in its editor. The folders up to the container are
	 * created first.
	 */
	public IFile doFinish(IContainer container, String code, String name, IProgressMonitor monitor)
			throws CoreException {
		String fileName = getFileName(code);
		monitor.beginTask(new StringBuffer("Creating ").append(fileName).toString(), 2);
		final IFile file = container.getFile(new Path(fileName));
		if (file.exists())
			throwCoreException(new StringBuffer("File \"").append(file.getFullPath()).append("\" already exists.").toString());
		createFolders(container, monitor);
		XMLNode root = createContent(container, code, name);
		file.create(new ByteArrayInputStream(toBytes(container.getProject(), root)), true, monitor);
		monitor.worked(1);
		monitor.setTaskName(Messages.getString("NewHtmlTransactionWizard.Opening_file_for_editing..._12"));
		final String editorId = getEditorId();
		// Runs on the UI thread after this forked operation.
		if (!PlatformUI.isWorkbenchRunning())
			return file;
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window == null || window.getActivePage() == null)
					return;
				try {
					IDE.openEditor(window.getActivePage(), file, editorId, true);
				} catch (PartInitException e) {
				}
			}
		});
		monitor.worked(1);
		return file;
	}

	static void createFolders(IContainer container, IProgressMonitor monitor) throws CoreException {
		if (container.exists() || !(container instanceof IFolder))
			return;
		createFolders(container.getParent(), monitor);
		((IFolder) container).create(true, true, monitor);
	}

	/**
	 * The file is written, and declared, in the encoding the editors save it in: the project's XML
	 * encoding when it is set manually, else the IDE's.
	 */
	static byte[] toBytes(IProject project, XMLNode root) throws CoreException {
		IDEProjectSettings settings = IDEContent.getPRJSettings(project);
		String encoding = settings != null && settings.getSetXMLEncodeManually() ? settings.getXMLEncoding() : IDEConstance.encoding;
		root.setEncoding(encoding);
		StringBuffer strBuf = new StringBuffer();
		root.toXMLContent(0, strBuf);
		try {
			return strBuf.toString().getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			throwCoreException("Unsupported XML encoding [" + encoding + "]");
			return null;
		}
	}

	private static void throwCoreException(String message) throws CoreException {
		IStatus status = new Status(IStatus.ERROR, "com.obmerex.ide", IStatus.OK, message, null);
		throw new CoreException(status);
	}

	/** Root element with trxCode and, when given, trxName. */
	protected static XMLNode trxNode(String nodeName, String code, String name) {
		XMLNode node = new XMLNode(nodeName);
		node.setAttrValue("trxCode", code);
		if (name != null && name.length() > 0)
			node.setAttrValue("trxName", name);
		return node;
	}
}

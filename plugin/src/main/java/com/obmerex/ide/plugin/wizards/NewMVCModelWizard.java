/*
 * Collects an MVC id on one page and, on finish, either leaves file creation to a caller that
 * passed a parent folder or writes and opens the .mvc model itself. The workbench calls init
 * before addPages, so the page is built from the selection that init stored. performFinish copies
 * the id into mvcId first, and an empty id returns false so the dialog stays open. Only when there
 * is no parent folder does doFinish resolve the page's container text, build the root node from
 * the MVC editor profile and create the file.
 */
package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.wizards.newFile.NewMVCModelWizardPage;
import com.obmerex.ide.base.IDEConstance;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Wizard with a single page that asks for an MVC id. init records the project, Java project and
 * package fragment root from a selection of exactly one element. From the workbench it creates
 * <mvcId>.mvc in the page's folder; with setParentFolder the caller creates it.
 */
public class NewMVCModelWizard extends Wizard implements INewWizard
{
	/**
	 * Created in addPages, and performFinish reads its texts, so finishing relies on addPages
	 * having run.
	 */
	private NewMVCModelWizardPage page;
	/**
	 * Holds a copy of the page's id once performFinish runs, so getMvcId still answers after the
	 * page's widgets are gone.
	 */
	private String mvcId = ""; //$NON-NLS-1$
	/**
	 * Non-null only after setParentFolder receives an IFolder; it makes performFinish return
	 * without writing and gives getMVCType its project.
	 */
	private IFolder parentFolder = null;

	private ISelection selection;
	/**
	 * These three are set by init from a single selected project, Java project or package, and
	 * stay null for any other selection.
	 */
	private IJavaProject javaProject;
	private IProject project;
	private IPackageFragmentRoot packageFragmentRoot;
	
	public NewMVCModelWizard()
	{
		// Asks the dialog for a progress area, but doFinish is still handed a NullProgressMonitor
		// of its own.
		setNeedsProgressMonitor(true);
	}
	
	public void addPages()
	{
		page = new NewMVCModelWizardPage(selection);
		addPage(page);
	}

	@Override
	public boolean performFinish()
	{
		mvcId = page.getMvcId();
		// Returning false keeps the dialog open until an id is typed.
		if (mvcId == null || mvcId.length() == 0)
		{
			return false;
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// Opened with setParentFolder (NewMvcAction), the caller creates the file through Ant.
		// Opened from the workbench, the wizard writes <mvcId>.mvc into the page's folder.
		if (parentFolder != null)
			return true;
		try
		{
			// The page keeps its file name as the id plus ".mvc"; for example, id "order" gives
			// "order.mvc", created inside the folder path typed on the page.
			doFinish(page.getContainerTextName(), page.getFileName(), new NullProgressMonitor());
		}
		catch (CoreException e)
		{
			// The CoreException message from doFinish is shown, and false keeps the dialog open
			// for another try.
			MessageDialog.openError(getShell(), "Error", e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * The new model is the empty root element that the MVC editor profile (type 30) names, with
	 * the canvas geometry of a new visual file, and is opened in the MVC model editor.
	 */
	private void doFinish(
		String containerName,
		String fileName,
		IProgressMonitor monitor)
		throws CoreException
	{
		// A container path that resolves to nothing ends with a CoreException, which performFinish
		// shows as an error.
		IContainer container = NewDesignFileWizard.findContainer(containerName);
		if (container == null)
			throwCoreException("Container [" + containerName + "] not exist!");
		final IFile file = container.getFile(new Path(fileName));
		if (file.exists())
			throwCoreException("File \"" + file.getFullPath() + "\" already exists.");
		String rootName = null;
		// Any exception while reading the profile leaves rootName null, so the check below reports
		// it as a missing root element.
		try
		{
			rootName = IDEProfile.getEditorProfile(container.getProject(), IDEConstance.MVC_PRF).getRootElementName();
		}
		catch (Exception e)
		{
		}
		if (rootName == null || rootName.length() == 0)
			throwCoreException("The MVC editor profile names no root element.");
		XMLNode node = new XMLNode(rootName);
		// Position 32,32 and size 500 by 300 are the only attributes the new root carries.
		node.setAttrValue("x", "32");
		node.setAttrValue("y", "32");
		node.setAttrValue("width", "500");
		node.setAttrValue("height", "300");
		NewDesignFileWizard.createFolders(container, monitor);
		// With force true, the create goes ahead even if the workspace is out of sync with the
		// local file system.
		file.create(new ByteArrayInputStream(NewDesignFileWizard.toBytes(container.getProject(), node)), true, monitor);
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null && window.getActivePage() != null)
		{
			try
			{
				// A PartInitException is ignored, so an editor that fails to open still leaves the
				// file created and the wizard finished.
				IDE.openEditor(window.getActivePage(), file, "com.obmerex.ide.plugin.editors.MVCModelEditor", true);
			}
			catch (PartInitException e)
			{
			}
		}
	}

	/**
	 * The kind of MVC model: the project's PRJVersion ("1.1" or "2.1"), so NewMvcAction runs the Ant
	 * target "newmvc1.1" or "newmvc2.1" (the UI-flow model); "" without a parent folder.
	 */
	public String getMVCType()
	{
		return parentFolder == null ? "" : IDEContent.getPRJSettings(parentFolder.getProject()).getPrjVersion();
	}
	
	private void throwCoreException(String message) throws CoreException
	{
		IStatus status =
			new Status(IStatus.ERROR, "com.obmerex.ide", IStatus.OK, message, null); //$NON-NLS-1$
		throw new CoreException(status);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		this.selection = selection;
		// An empty or missing selection records nothing and leaves the three fields null.
		if (selection == null || selection.isEmpty() || !(selection instanceof IStructuredSelection))
			return;
		IStructuredSelection ssel = selection;
		if (ssel.size() > 1)
			return;

		Object obj = ssel.getFirstElement();
		if ((obj instanceof IProject))
		{
			IProject prj = (IProject) obj;
			this.project = prj;
			try
			{
				//get the java project
				this.javaProject = (IJavaProject) project
					.getNature(JavaCore.NATURE_ID);
				String path = prj.getFullPath().toString();
				IPackageFragmentRoot[] roots = javaProject.getAllPackageFragmentRoots();
				for (int i = 0; i < roots.length; i++)
				{
					// The first root whose resource text contains the project's full path is kept;
					// for example, "/shop" is found inside the text of the root for "/shop/src".
					String resouce = roots[i].getResource().toString();
					int k = resouce.indexOf(path);
					if (k != -1)
					{
						this.packageFragmentRoot = roots[i];
						break;
					}
				}
			}
			catch (Exception e)
			{
			}
		}
		else if ((obj instanceof IJavaProject))
		{
			IJavaProject prj = (IJavaProject) obj;
			this.project = prj.getProject();
			this.javaProject = prj;
			String path = prj.getProject().getFullPath().toString();
			try
			{
				IPackageFragmentRoot[] roots = prj.getAllPackageFragmentRoots();
				for (int i = 0; i < roots.length; i++)
				{
					String resouce = roots[i].getResource().toString();
					int k = resouce.indexOf(path);
					if (k != -1)
					{
						this.packageFragmentRoot = roots[i];
						break;
					}
				}
			}
			catch (Exception e)
			{
			}
			if (packageFragmentRoot != null)
				System.out.println(packageFragmentRoot.getPath());
		}
		else if ((obj instanceof IPackageFragment))
		{
			IPackageFragment ip = (IPackageFragment) obj;
			IJavaProject prj = ip.getJavaProject();
			String path = prj.getPath().toString();
			IPackageFragmentRoot root = (IPackageFragmentRoot) ip.getParent();
			System.out.println(root.getPath());
			this.project = prj.getProject();
			this.javaProject = prj;
			this.packageFragmentRoot = root;
		}
	}

	public String getMvcId()
	{
		return mvcId;
	}

	public void setParentFolder(Object parentFolder)
	{
		// Any other object is ignored, and the wizard keeps writing the file itself.
		if (parentFolder instanceof IFolder)
			this.parentFolder = (IFolder) parentFolder;
	}
}

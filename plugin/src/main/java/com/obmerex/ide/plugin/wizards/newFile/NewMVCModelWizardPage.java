/*
 * Shows a source folder field, an MVC id field and a disabled file name field that follows the id
 * with a ".mvc" suffix. createControl builds a two-column grid, wires the id listener and then
 * calls initialize, which prefills the folder from the selection passed to the constructor.
 * NewMVCModelWizard reads all three texts through the getters at finish, so those getters need
 * createControl to have run.
 */
package com.obmerex.ide.plugin.wizards.newFile;

import com.obmerex.ide.plugin.wizards.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

public class NewMVCModelWizardPage extends WizardPage
{
	private Text containerText;

	private Text mvcIdText;
	private ISelection selection;

	/**
	 * Disabled, so only the id listener changes it; it starts as ".mvc" while the id is empty.
	 */
	private Text fileText;

	public NewMVCModelWizardPage(ISelection selection)
	{
		super("EMP Application"); //$NON-NLS-1$
		setTitle("EMP Application"); //$NON-NLS-1$
		setDescription("此向导将创建一个以 *.mvc 为后缀的EMP表现逻辑处理模型文件，它可以由MVC编辑器进行可视编辑."); //$NON-NLS-1$
		this.selection = selection;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Setting numColumns after setLayout still works because the layout reads it at layout
		// time; each label pairs with the text beside it.
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		Label sourceFolderLabel = new Label(container, SWT.NULL);
		sourceFolderLabel.setLayoutData(new GridData(89, 18));
		sourceFolderLabel.setText("Source Folder:"); //$NON-NLS-1$
		containerText = new Text(container, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = 240;
		containerText.setLayoutData(gridData);

		Label mvcIdLabel = new Label(container, SWT.NULL);
		mvcIdLabel.setText("表现逻辑构件ID:"); //$NON-NLS-1$
		mvcIdText = new Text(container, SWT.BORDER);
		GridData mvcIdGridData = new GridData(378, SWT.DEFAULT);
		mvcIdText.setLayoutData(mvcIdGridData);

		Label fileLabel = new Label(container, SWT.NULL);
		fileLabel.setText("&File name:"); //$NON-NLS-1$
		fileText = new Text(container, SWT.BORDER | SWT.SINGLE);
		fileText.setEnabled(false);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		fileText.setLayoutData(gd);
		// Every edit of the id rewrites the file name; for example, typing "order" gives
		// "order.mvc", the name doFinish creates.
		mvcIdText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fileText.setText(mvcIdText.getText() + ".mvc");
			}
		});
		fileText.setText(".mvc"); //$NON-NLS-1$
		// Runs only after the texts exist, since it writes containerText.
		initialize();
		setControl(container);
	}

	private void initialize()
	{
		// With no usable selection, or more than one element, the folder field stays empty for the
		// user to fill.
		if (selection == null || selection.isEmpty() || !(selection instanceof IStructuredSelection))
			return;

		IStructuredSelection ssel = (IStructuredSelection) selection;
		if (ssel.size() > 1)
			return;

		Object obj = ssel.getFirstElement();
		if ((obj instanceof IProject))
		{
			IProject prj = (IProject) obj;
			// A project gives its own path, for example "/shop".
			containerText.setText(prj.getFullPath().toString());
		}
		else if ((obj instanceof IJavaProject))
		{
			IJavaProject prj = (IJavaProject) obj;
			String path = prj.getProject().getFullPath().toString();
			IPackageFragmentRoot root = null;
			try
			{
				// This is the same search as the wizard's init: the first root whose resource text
				// contains the project path wins. An exception leaves root null, and then the Java
				// project's path is used.
				IPackageFragmentRoot[] roots = prj.getAllPackageFragmentRoots();
				for (int i = 0; i < roots.length; i++)
				{
					String resouce = roots[i].getResource().toString();
					int k = resouce.indexOf(path);
					if (k != -1)
					{
						root = roots[i];
						break;
					}

				}
			}
			catch (Exception e)
			{
			}
			if (root != null)
			{
				containerText.setText(root.getResource().getFullPath().toString());

			}
			else
			{
				containerText.setText(prj.getPath().toString());
			}

		}
		else if ((obj instanceof IPackageFragment))
		{
			IPackageFragment ip = (IPackageFragment) obj;
			IJavaProject prj = ip.getJavaProject();
			String path = prj.getPath().toString();
			IPackageFragmentRoot root = (IPackageFragmentRoot) ip.getParent();
			// The folder is the package's root, not the package, so the file lands at the top of
			// that source folder.
			containerText.setText(root.getResource().getFullPath().toString());

		}
		else if ((obj instanceof IResource))
		{
			// Any other resource, such as a file or folder, falls back to its project's path,
			// since projects were matched earlier.
			IResource rc = (IResource) obj;
			String path = rc.getProject().getFullPath().toString();
			containerText.setText(path);

		}
	}

	private void handleBrowse()
	{
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(
			getShell(),
			ResourcesPlugin.getWorkspace().getRoot(),
			false,
			Messages.getString("NewMCITransactionWizardPage.Select_new_file_container_15")); //$NON-NLS-1$
		if (dialog.open() == ContainerSelectionDialog.OK)
		{
			Object[] result = dialog.getResult();
			int length = result.length;
		}
	}

	private void updateStatus(String message)
	{
		setErrorMessage(message);
		// A null message clears the error and completes the page; any message blocks Finish.
		setPageComplete(message == null);
	}

	public String getFileName()
	{
		// The name includes the ".mvc" suffix, and doFinish resolves it against the container
		// path.
		return fileText.getText();
	}

	public String getMvcId()
	{
		return mvcIdText.getText();
	}

	public String getContainerTextName()
	{
		return containerText.getText();
	}
}

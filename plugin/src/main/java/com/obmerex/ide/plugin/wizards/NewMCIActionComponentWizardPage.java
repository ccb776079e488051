/*
 * Collects and validates where a new action class goes and what it is called: the source folder,
 * package, class name, element name and a file name derived from the class. createControl builds
 * the rows, initialize presets the folder and package from the selection, and dialogChanged
 * validates after every edit. Class edits reach validation only indirectly: their listener
 * rewrites the disabled file field, and that field's own listener calls dialogChanged. Validation
 * stops at the first failure, in the order container, package, class, element name, file
 * extension, and updateStatus keeps the message and page completion in step.
 */
package com.obmerex.ide.plugin.wizards;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

/**
 * First page of the new action component wizard: the source folder, the Java package and class of
 * the action, and the element name shown in the flow editor. The file name follows the class
 * name ("MyAction" gives "MyAction.java").
 */
public class NewMCIActionComponentWizardPage extends WizardPage {
	private Text containerText;

	private Text packageText;

	private Text classNameText;

	private Text elementNameText;

	/**
	 * Disabled and written only by the class-name listener; because it is created last,
	 * dialogChanged treats a null value as controls still being built.
	 */
	private Text fileText;

	/**
	 * May be null or not structured; initialize then presets nothing.
	 */
	private ISelection selection;

	/**
	 * Constructor for NewMCIActionComponentWizardPage.
	 * @param selection
	 */
	public NewMCIActionComponentWizardPage(ISelection selection) {
		super("wizardPage"); //$NON-NLS-1$
		setTitle(Messages.getString("NewMCIActionComponentWizardPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("NewMCIActionComponentWizardPage.description")); //$NON-NLS-1$
		this.selection = selection;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 3;
		layout.verticalSpacing = 9;

		// Shared by the container, package, element and file fields; the class field has its own
		// listener instead.
		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		};

		Label label = new Label(container, SWT.NULL);
		label.setText(Messages.getString("NewMCIActionComponentWizardPage.containerLabel")); //$NON-NLS-1$
		containerText = new Text(container, SWT.BORDER | SWT.SINGLE);
		// Fills the middle column, leaving the third one for the Browse button.
		containerText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		containerText.addModifyListener(listener);
		Button button = new Button(container, SWT.PUSH);
		button.setText(Messages.getString("NewMCIActionComponentWizardPage.browseLabel")); //$NON-NLS-1$
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowse();
			}
		});

		label = new Label(container, SWT.NULL);
		label.setText(Messages.getString("NewMCIActionComponentWizardPage.packageLabel")); //$NON-NLS-1$
		packageText = new Text(container, SWT.BORDER | SWT.SINGLE);
		packageText.setLayoutData(span2());
		packageText.addModifyListener(listener);

		label = new Label(container, SWT.NULL);
		label.setText(Messages.getString("NewMCIActionComponentWizardPage.classNameLabel")); //$NON-NLS-1$
		classNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		classNameText.setLayoutData(span2());
		// The file name mirrors the class name; dialogChanged runs through the file text's own
		// listener.
		classNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// An empty class name gives ".java"; dialogChanged still reports the missing class
				// first, because that check comes before the extension check.
				fileText.setText(classNameText.getText().trim() + ".java"); //$NON-NLS-1$
			}
		});

		label = new Label(container, SWT.NULL);
		label.setText(Messages.getString("NewMCIActionComponentWizardPage.elementNameLabel")); //$NON-NLS-1$
		elementNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		elementNameText.setLayoutData(span2());
		elementNameText.addModifyListener(listener);

		label = new Label(container, SWT.NULL);
		label.setText(Messages.getString("NewMCIActionComponentWizardPage.fileNameLabel")); //$NON-NLS-1$
		fileText = new Text(container, SWT.BORDER | SWT.SINGLE);
		fileText.setLayoutData(span2());
		// Disabled so that only the class name can set it, but it keeps the shared listener so
		// that validation still runs.
		fileText.setEnabled(false);
		fileText.addModifyListener(listener);

		initialize();
		// With no usable selection, initialize sets nothing and fires no listener, so this call
		// computes the first status, a missing container, which leaves the page incomplete.
		dialogChanged();
		// The first error is shown only after the user has typed something.
		setErrorMessage(null);
		setControl(container);
	}

	/**
	 * Each call builds a new GridData, because SWT layout data must not be shared between
	 * controls.
	 */
	private GridData span2() {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		return gd;
	}

	/**
	 * Presets the source folder (and the package) from a single selected project, Java project or
	 * package.
	 */
	private void initialize() {
		if (selection == null || selection.isEmpty() || !(selection instanceof IStructuredSelection))
			return;
		IStructuredSelection ssel = (IStructuredSelection) selection;
		// A multiple selection is ignored, and nothing is preset.
		if (ssel.size() > 1)
			return;
		Object obj = ssel.getFirstElement();
		if (obj instanceof IPackageFragment) {
			IPackageFragment ip = (IPackageFragment) obj;
			IPackageFragmentRoot root = (IPackageFragmentRoot) ip.getParent();
			// Roots with no workspace resource, such as archives, leave the folder empty and
			// preset only the package.
			if (root.getResource() != null)
				containerText.setText(root.getResource().getFullPath().toString());
			// The default package has the name "", so the package field stays empty and validation
			// asks for one.
			packageText.setText(ip.getElementName());
		} else if (obj instanceof IJavaProject) {
			IJavaProject prj = (IJavaProject) obj;
			containerText.setText(getSourceFolder(prj));
		} else if (obj instanceof IProject) {
			IProject prj = (IProject) obj;
			String path = prj.getFullPath().toString();
			try {
				// hasNature throws for a closed project; the empty catch then leaves the project's
				// own path in place.
				IJavaProject javaProject = prj.hasNature(JavaCore.NATURE_ID) ? JavaCore.create(prj) : null;
				if (javaProject != null)
					path = getSourceFolder(javaProject);
			} catch (Exception e) {
			}
			containerText.setText(path);
		} else if (obj instanceof IResource) {
			IResource rc = (IResource) obj;
			IContainer container = rc instanceof IContainer ? (IContainer) rc : rc.getParent();
			containerText.setText(container.getFullPath().toString());
		}
	}

	/**
	 * The first source package fragment root inside the project (the one the wizard writes the class
	 * into), or the project itself.
	 */
	private String getSourceFolder(IJavaProject prj) {
		String path = prj.getProject().getFullPath().toString();
		try {
			// Roots of required projects and libraries are included too, so the kind and
			// same-project checks keep only this project's own source folders, and the first one
			// wins, for example "/demo/src".
			IPackageFragmentRoot[] roots = prj.getAllPackageFragmentRoots();
			for (int i = 0; i < roots.length; i++) {
				IResource resource = roots[i].getResource();
				if (resource != null && roots[i].getKind() == IPackageFragmentRoot.K_SOURCE
						&& prj.getProject().equals(resource.getProject())) {
					return resource.getFullPath().toString();
				}
			}
		} catch (Exception e) {
		}
		// Reached when no source root matches or the lookup throws.
		return path;
	}

	/**
	 * Uses the standard container selection dialog to choose the new value for the container
	 * field.
	 */
	private void handleBrowse() {
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), ResourcesPlugin.getWorkspace()
				.getRoot(), false, Messages.getString("NewMCITransactionWizardPage.Select_new_file_container_15")); //$NON-NLS-1$
		if (dialog.open() == ContainerSelectionDialog.OK) {
			Object[] result = dialog.getResult();
			if (result != null && result.length == 1) {
				containerText.setText(((IPath) result[0]).toString());
			}
		}
	}

	/**
	 * Ensures that the container exists and that the package, class, element and file names are
	 * set and valid.
	 */
	private void dialogChanged() {
		if (fileText == null)
			return; // controls still being created
		String containerName = getContainerName();
		if (containerName.length() == 0) {
			updateStatus(Messages.getString("NewMCIActionComponentWizardPage.containerMissing")); //$NON-NLS-1$
			return;
		}
		IResource container = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(containerName));
		// The type mask lets only a project or folder through, so "/demo/src/A.java" (a file) or
		// the workspace root is reported as missing.
		if (container == null || !container.exists()
				|| (container.getType() & (IResource.PROJECT | IResource.FOLDER)) == 0) {
			updateStatus(Messages.getString("NewMCIActionComponentWizardPage.containerNotExist")); //$NON-NLS-1$
			return;
		}
		// A folder that exists is accessible; a closed project passes the check above but fails
		// here.
		if (!container.isAccessible()) {
			updateStatus(Messages.getString("NewMCIActionComponentWizardPage.containerNotWritable")); //$NON-NLS-1$
			return;
		}
		String pkg = getPackage();
		if (pkg.length() == 0) {
			updateStatus(Messages.getString("NewMCIActionComponentWizardPage.packageMissing")); //$NON-NLS-1$
			return;
		}
		// Only ERROR severity blocks; a WARNING, such as for an upper-case package name, still
		// lets the page complete.
		IStatus status = JavaConventions.validatePackageName(pkg, JavaCore.VERSION_1_8, JavaCore.VERSION_1_8);
		if (status.getSeverity() == IStatus.ERROR) {
			updateStatus(status.getMessage());
			return;
		}
		String className = getClassName();
		if (className.length() == 0) {
			updateStatus(Messages.getString("NewMCIActionComponentWizardPage.classNameMissing")); //$NON-NLS-1$
			return;
		}
		// A discouraged name such as "myAction" only draws a warning and is accepted.
		status = JavaConventions.validateJavaTypeName(className, JavaCore.VERSION_1_8, JavaCore.VERSION_1_8);
		if (status.getSeverity() == IStatus.ERROR) {
			updateStatus(status.getMessage());
			return;
		}
		// The element name has no format rules; it only has to be non-empty.
		if (getElementName().length() == 0) {
			updateStatus(Messages.getString("NewMCIActionComponentWizardPage.elementNameMissing")); //$NON-NLS-1$
			return;
		}
		String fileName = getFileName();
		IPath filePath = new Path(fileName);
		// The comparison ignores case; since the file name is always the class name plus ".java",
		// this check fails only if the class text yields no extension.
		if (!"java".equalsIgnoreCase(filePath.getFileExtension())) { //$NON-NLS-1$
			updateStatus(Messages.getString("NewMCIActionComponentWizardPage.fileExtension")); //$NON-NLS-1$
			return;
		}
		updateStatus(null);
	}

	/**
	 * Every message also marks the page incomplete, so Finish is enabled only when the message is
	 * null.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public String getContainerName() {
		return containerText.getText().trim();
	}

	/**
	 * This is always derived from the class name and never typed by the user.
	 */
	public String getFileName() {
		return fileText.getText().trim();
	}

	public String getPackage() {
		return packageText.getText().trim();
	}

	public String getClassName() {
		return classNameText.getText().trim();
	}

	public String getElementName() {
		return elementNameText.getText().trim();
	}
}

/*
 * Builds and validates the single input page shared by the design-file wizards. The owning wizard
 * supplies the code and name labels, the fixed or default folder, the file name for a code and any
 * reference choices. The page returns the trimmed folder, code, name and reference through its
 * getters. createControl lays out the widgets, initialize proposes or fixes the folder, and
 * dialogChanged then runs once. After that, every edit of the folder or code field reruns
 * dialogChanged, which refreshes the shown file name and sets the error message and page
 * completion together.
 */
package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

/**
 * Page of the NewDesignFileWizard family: the folder, the transaction code (which names the file)
 * and the transaction name. When the wizard offers reference files (NewMCITransactionWizard for a
 * .biz), a combo lists them with an empty first entry for "none".
 */
public class NewDesignFileWizardPage extends WizardPage {
	/**
	 * Supplies the code and name labels, the fixed and default folder, the file name for a code
	 * and the reference choices.
	 */
	private final NewDesignFileWizard wizard;
	/**
	 * May be null; initialize only uses it when it holds exactly one element.
	 */
	private final IStructuredSelection selection;

	private Text containerText;
	private Button browseButton;
	private Text trxCodeText;
	private Text trxNameText;
	/**
	 * Display only: dialogChanged writes it and no getter reads it.
	 */
	private Text fileText;
	/**
	 * Stays null when the wizard returns no choices, which is what lets getTemplate return null.
	 */
	private Combo templateCombo;

	public NewDesignFileWizardPage(NewDesignFileWizard wizard, IStructuredSelection selection) {
		super(Messages.getString("NewMCITransactionWizardPage.wizardPage_1"));
		this.wizard = wizard;
		this.selection = selection;
		setTitle("EMP Application");
		// The description is read once, here, so anything the wizard bases it on, such as the
		// parent folder, must be set before the page is built.
		setDescription(wizard.getPageDescription());
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		// Three columns fit the label, the field and the Browse button on the first row; later
		// fields span two columns to fill their row.
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		container.setLayout(layout);

		// Shared by the container and code fields only; the name field is never validated, so it
		// gets no listener.
		ModifyListener check = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		};

		Label label = new Label(container, SWT.NULL);
		label.setText("&Container:");
		containerText = new Text(container, SWT.BORDER | SWT.SINGLE);
		containerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		containerText.addModifyListener(check);
		browseButton = new Button(container, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowse();
			}
		});

		label = new Label(container, SWT.NULL);
		label.setText(wizard.getCodeLabel());
		trxCodeText = new Text(container, SWT.BORDER | SWT.SINGLE);
		trxCodeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		trxCodeText.addModifyListener(check);

		// A file kind without a name attribute has no name field.
		if (wizard.getNameLabel() != null) {
			label = new Label(container, SWT.NULL);
			label.setText(wizard.getNameLabel());
			trxNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
			trxNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		}

		label = new Label(container, SWT.NULL);
		label.setText("&File name:");
		fileText = new Text(container, SWT.BORDER | SWT.SINGLE);
		// Not typed: it follows the code, "T001" giving "T001.mtx".
		fileText.setEnabled(false);
		fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		String[] templates = wizard.getTemplateChoices();
		if (templates != null) {
			label = new Label(container, SWT.NULL);
			label.setText("参考构件");
			templateCombo = new Combo(container, SWT.READ_ONLY);
			templateCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			// The empty first entry means no reference, and getTemplate then returns "".
			templateCombo.add("");
			for (int i = 0; i < templates.length; i++)
				templateCombo.add(templates[i]);
			templateCombo.select(0);
		}

		initialize();
		dialogChanged();
		// The completion state that dialogChanged computed stays in place, so Finish can stay
		// disabled, but no error is shown until the user edits.
		setErrorMessage(null);
		setControl(container);
	}

	/**
	 * The folder given by the caller (setParentFolder) is fixed. Otherwise a selected folder, the
	 * folder of a selected file, or the wizard's default folder of a selected project is proposed.
	 */
	private void initialize() {
		IContainer fixed = wizard.getParentFolder();
		if (fixed != null) {
			containerText.setText(fixed.getFullPath().toString());
			// A fixed folder cannot be changed, so the text field and Browse are both disabled.
			containerText.setEnabled(false);
			browseButton.setEnabled(false);
			return;
		}
		IContainer start = null;
		if (selection != null && selection.size() == 1) {
			Object obj = selection.getFirstElement();
			if (obj instanceof PrjViewXMLNode)
				obj = ((PrjViewXMLNode) obj).obj;
			// Any Java element, even a package or class, falls back to its project, so it gets the
			// wizard's default folder rather than its own.
			if (obj instanceof IJavaElement)
				obj = ((IJavaElement) obj).getJavaProject().getProject();
			// A project is itself an IContainer, so it is excluded here and handled by the next
			// branch instead.
			if (obj instanceof IResource && !(obj instanceof IProject)) {
				IResource res = (IResource) obj;
				start = res instanceof IContainer ? (IContainer) res : res.getParent();
			} else if (obj instanceof IProject) {
				// Only a folder handle is made, for example "/demo" plus "designFiles/MCITrxs";
				// the folder need not exist, because dialogChanged checks only that the project is
				// open.
				start = ((IProject) obj).getFolder(wizard.getDefaultFolder());
			}
		}
		if (start != null)
			containerText.setText(start.getFullPath().toString());
	}

	private void handleBrowse() {
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(),
				ResourcesPlugin.getWorkspace().getRoot(), false,
				Messages.getString("NewMCITransactionWizardPage.Select_new_file_container_15"));
		if (dialog.open() == ContainerSelectionDialog.OK) {
			Object[] result = dialog.getResult();
			if (result.length == 1)
				containerText.setText(((IPath) result[0]).toString());
		}
	}

	private void dialogChanged() {
		String code = getTrxCode();
		// Refreshed before any early return, so the shown name follows the code even while another
		// error is reported.
		fileText.setText(code.length() == 0 ? "" : wizard.getFileName(code));
		String containerName = getContainerName();
		if (containerName.length() == 0) {
			updateStatus("File container must be specified");
			return;
		}
		IPath path = new Path(containerName);
		// Only the first segment, the project, is checked; for "/demo/designFiles/x" that is
		// "demo", and the folders below it need not exist.
		if (path.segmentCount() == 0
				|| !ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0)).isOpen()) {
			updateStatus("Container [" + containerName + "] is not in an open project");
			return;
		}
		if (code.length() == 0) {
			updateStatus(wizard.getCodeLabel() + " must be specified");
			return;
		}
		// The code becomes the base of the file name, so a separator or a dot, as in "a.b", is
		// rejected.
		if (code.indexOf('/') != -1 || code.indexOf('\\') != -1 || code.indexOf('.') != -1) {
			updateStatus("[" + code + "] is not a valid file name");
			return;
		}
		// Checks the exact name the wizard will create, for example "T001.biz" in component mode;
		// findMember returns null when nothing is there.
		IResource existing = ResourcesPlugin.getWorkspace().getRoot()
				.findMember(path.append(wizard.getFileName(code)));
		if (existing != null) {
			updateStatus("同名文件已经存在");
			return;
		}
		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public String getContainerName() {
		return containerText.getText().trim();
	}

	public String getTrxCode() {
		return trxCodeText.getText().trim();
	}

	public String getTrxName() {
		// Returns "" when the wizard asked for no name field.
		return trxNameText == null ? "" : trxNameText.getText().trim();
	}

	/** The chosen reference, "" when none; null when the wizard offers none. */
	public String getTemplate() {
		return templateCombo == null ? null : templateCombo.getText();
	}
}

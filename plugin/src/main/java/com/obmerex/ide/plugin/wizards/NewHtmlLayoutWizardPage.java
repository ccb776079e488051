/*
 * Collects and validates the folder and file name for a new JSP layout page, and returns them
 * trimmed through its getters. createControl builds a three-column grid and initialize proposes
 * the folder and presets the name. Every edit of either field reruns dialogChanged, which sets the
 * error message and page completion together through updateStatus.
 */
package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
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
 * First page of NewHtmlLayoutWizard: the folder and the name of the new JSP layout page. The
 * folder is proposed from the selected resource (its own folder, or the folder of a file).
 */
public class NewHtmlLayoutWizardPage extends WizardPage {
	private Text containerText;
	private Text fileText;
	/**
	 * May be any ISelection; initialize uses it only when it is structured and holds exactly one
	 * element.
	 */
	private ISelection selection;

	public NewHtmlLayoutWizardPage(ISelection selection) {
		super("wizardPage");
		setTitle("HTML Client layout");
		setDescription("此向导将创建一个以 *.jsp 为后缀的HTML页面布局文件.");
		this.selection = selection;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Setting the columns after setLayout still works, because GridLayout reads its fields
		// when it lays out.
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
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
		Button button = new Button(container, SWT.PUSH);
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowse();
			}
		});

		label = new Label(container, SWT.NULL);
		label.setText("&File name:");
		fileText = new Text(container, SWT.BORDER | SWT.SINGLE);
		// Spans the two columns that hold the text field and the button on the row above.
		fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fileText.addModifyListener(check);

		initialize();
		dialogChanged();
		// The completion state is kept, but the first error stays hidden until the user edits.
		setErrorMessage(null);
		setControl(container);
	}

	private void initialize() {
		if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj instanceof PrjViewXMLNode)
				obj = ((PrjViewXMLNode) obj).obj;
			// A Java element with no resource gives null here, which fails the next check, so the
			// container field stays empty.
			if (obj instanceof IJavaElement)
				obj = ((IJavaElement) obj).getResource();
			if (obj instanceof IResource) {
				IResource res = (IResource) obj;
				IContainer c = res instanceof IContainer ? (IContainer) res : res.getParent();
				containerText.setText(c.getFullPath().toString());
			}
		}
		// Preset on every call, even with no selection; this setText also fires dialogChanged.
		fileText.setText("layout.jsp");
	}

	private void handleBrowse() {
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(),
				ResourcesPlugin.getWorkspace().getRoot(), false,
				Messages.getString("NewHtmlTransactionWizardPage.Select_new_file_container_12"));
		if (dialog.open() == ContainerSelectionDialog.OK) {
			Object[] result = dialog.getResult();
			if (result.length == 1)
				containerText.setText(((IPath) result[0]).toString());
		}
	}

	/**
	 * The wizard overwrites an existing file of that name, so only the folder and the name are
	 * checked here.
	 */
	private void dialogChanged() {
		String containerName = getContainerName();
		String fileName = getFileName();
		if (containerName.length() == 0) {
			updateStatus("File container must be specified");
			return;
		}
		IResource container = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(containerName));
		// The folder must exist, be a container and be accessible, so a file path or a closed
		// project is refused.
		if (container == null || !(container instanceof IContainer) || !container.isAccessible()) {
			updateStatus("Container [" + containerName + "] must exist");
			return;
		}
		if (fileName.length() == 0) {
			updateStatus("File name must be specified");
			return;
		}
		// Only separators are rejected; there is no extension check, so a name without .jsp
		// passes.
		if (fileName.indexOf('/') != -1 || fileName.indexOf('\\') != -1) {
			updateStatus("File name must be valid");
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

	public String getFileName() {
		return fileText.getText().trim();
	}
}

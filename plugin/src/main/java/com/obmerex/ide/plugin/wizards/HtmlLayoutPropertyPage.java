/*
 * Wizard page with four single-line fields for the top menu, second menu, left menu and content
 * area sources. Every edit copies all four texts into String fields, which the getters return.
 * setLayoutStyle receives the list index chosen on HtmlLayoutSelectWizardPage and enables only the
 * fields that layout uses. The page never reports an error, so it is always complete.
 */
package com.obmerex.ide.plugin.wizards;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ISelection;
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

public class HtmlLayoutPropertyPage extends WizardPage {
	private Text topMenuSrcText;

	private Text secondMenuSrcText;

	private Text leftMenuSrcText;

	private Text contentAreaSrcText;

	private String topMenuSrcStr;

	private String secondMenuSrcStr;

	private String leftMenuSrcStr;

	private String contentAreaSrcStr;

	private ISelection selection;

	public HtmlLayoutPropertyPage(ISelection selection) {
		super("wizardPage");
		setTitle("HTML Client layout Properties define");
		setDescription("Please setup the layout properties.");
		this.selection = selection;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// numColumns can be set after setLayout because GridLayout reads it only when the
		// container is laid out.
		layout.numColumns = 2;
		layout.verticalSpacing = 9;

		Label label1 = new Label(container, SWT.NULL);
		label1.setText(Messages.getString("HtmlLayoutPropertyPage.contentSrcLabel"));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The heading spans both columns, so each label and text pair below starts in the first
		// column.
		gd.horizontalSpan = 2;
		label1.setLayoutData(gd);

		Label label = new Label(container, SWT.NULL);
		label.setText(Messages.getString("LayoutPreviewComposite.TopMenuLabel"));

		topMenuSrcText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		topMenuSrcText.setLayoutData(gd);
		topMenuSrcText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		label = new Label(container, SWT.NULL);
		label.setText(Messages.getString("LayoutPreviewComposite.SecondTopMenuLabel"));

		secondMenuSrcText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		secondMenuSrcText.setLayoutData(gd);
		secondMenuSrcText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		label = new Label(container, SWT.NULL);
		label.setText(Messages.getString("LayoutPreviewComposite.LeftMenuLabel"));

		leftMenuSrcText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		leftMenuSrcText.setLayoutData(gd);
		leftMenuSrcText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		label = new Label(container, SWT.NULL);
		label.setText(Messages.getString("LayoutPreviewComposite.ContentAreaLabel"));

		contentAreaSrcText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		contentAreaSrcText.setLayoutData(gd);
		contentAreaSrcText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		// Run once after all four fields exist, because dialogChanged reads all of them. This
		// fills the String fields with the initial empty text, so the getters return "" rather
		// than null before any edit.
		dialogChanged();
		setControl(container);
	}

	/**
	 * Opens the standard container selection dialog.
	 */

	private void handleBrowse() {
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), ResourcesPlugin
				.getWorkspace().getRoot(), false,
				Messages.getString("NewHtmlTransactionWizardPage.Select_new_file_container_12"));
		if (dialog.open() == ContainerSelectionDialog.OK) {
			Object[] result = dialog.getResult();
			if (result.length == 1) {
			}
		}
	}

	/**
	 * Stores the current text field values.
	 */

	private void dialogChanged() {
		// All four values are re-read on any keystroke in any field. The getters then keep the
		// last state even after the widgets are disposed.
		topMenuSrcStr = topMenuSrcText.getText();
		secondMenuSrcStr = secondMenuSrcText.getText();
		leftMenuSrcStr = leftMenuSrcText.getText();
		contentAreaSrcStr = contentAreaSrcText.getText();
		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public String getLeftMenuSrcText() {
		return leftMenuSrcStr;
	}

	public String getContentSrcText() {
		return contentAreaSrcStr;
	}

	public String getTopMenuSrcText() {
		return topMenuSrcStr;
	}

	public String getSeconedMenuSrcText() {
		return secondMenuSrcStr;
	}

	/**
	 * The controls must already exist, since createControl creates the text fields and calling
	 * this earlier would dereference null. Indexes follow the template list order: 0 is the left
	 * menu only, 1 one top menu row, 2 a top row plus left menu, 3 two top rows, and 4 two top
	 * rows plus left menu.
	 */
	public void setLayoutStyle(int layoutStyle) {
		if (layoutStyle == 0) {
			contentAreaSrcText.setEnabled(true);
			leftMenuSrcText.setEnabled(true);
			secondMenuSrcText.setEnabled(false);
			topMenuSrcText.setEnabled(false);
		} else if (layoutStyle == 1) {
			contentAreaSrcText.setEnabled(true);
			leftMenuSrcText.setEnabled(false);
			secondMenuSrcText.setEnabled(false);
			topMenuSrcText.setEnabled(true);
		} else if (layoutStyle == 2) {
			contentAreaSrcText.setEnabled(true);
			leftMenuSrcText.setEnabled(true);
			secondMenuSrcText.setEnabled(false);
			topMenuSrcText.setEnabled(true);
		} else if (layoutStyle == 3) {
			contentAreaSrcText.setEnabled(true);
			leftMenuSrcText.setEnabled(false);
			secondMenuSrcText.setEnabled(true);
			topMenuSrcText.setEnabled(true);
		} else if (layoutStyle == 4) {
			contentAreaSrcText.setEnabled(true);
			leftMenuSrcText.setEnabled(true);
			secondMenuSrcText.setEnabled(true);
			topMenuSrcText.setEnabled(true);
		} else if (layoutStyle == 5) {
			contentAreaSrcText.setEnabled(true);
		}
	}
}

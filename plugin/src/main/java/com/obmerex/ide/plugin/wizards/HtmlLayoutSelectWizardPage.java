/*
 * Wizard page that lists six HTML layout templates next to a LayoutPreviewComposite. Choosing a
 * template records its index, redraws the preview in that style and, when propertyPage has been
 * set, enables the matching fields there.
 */
package com.obmerex.ide.plugin.wizards;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class HtmlLayoutSelectWizardPage extends WizardPage {
	protected HtmlLayoutPropertyPage propertyPage;

	List list;

	/**
	 * Starts at 5, the same default as the preview and the list's initial selection, because that
	 * initial selection fires no event.
	 */
	int layoutStyle =5;

	public HtmlLayoutSelectWizardPage(ISelection selection) {
		super("wizardPage");
		setTitle("HTML Client layout tmplete selection");
		setDescription("Please select a html layout templete.");
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 2;
		layout.verticalSpacing = 9;

		initialize();
		setControl(container);

		Label label = new Label(container, SWT.NULL);
		label.setLayoutData(new GridData());
		label.setText("Please select the templetes");

		Label label_1 = new Label(container, SWT.NULL);
		label_1.setText("preview");

		list = new List(container, SWT.BORDER);
		list.setItems(new String[] { "1 left menu", "1 Row Top menu", "1 Row Top menu 1 left menu",
				"2 Row Top menu", "2 row Top menu 1 left menu", "user define" });
		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 190;
		list.setLayoutData(gridData);

		final LayoutPreviewComposite previewComposite = new LayoutPreviewComposite(container,
				SWT.NONE);
		previewComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int idx = list.getSelectionIndex();

				// getSelectionIndex returns -1 when nothing is selected; that case is ignored.
				if (idx != -1) {
					previewComposite.setLayoutStyle(idx);
					// remember the selected layout
					layoutStyle = idx;

					// keep the property page in sync
					if (propertyPage != null)
						propertyPage.setLayoutStyle(idx);
				}
			}
		});
		// Programmatic select() does not notify selection listeners, so neither the preview nor
		// propertyPage is updated here.
		list.select(5);

	}

	private void initialize() {
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public int getLayoutStyle() {
		return layoutStyle;
	}
}

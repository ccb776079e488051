/*
 * Builds an SWT editor panel split by a sash: the left pane stacks a form of four input widgets
 * and two buttons above a four-column table, and the right pane holds a bottom-tabbed folder with
 * two tabs whose content composites start empty. The two buttons and the table's selection events
 * call add, del and sel, which forward to the ITPFCpsEditor held in ite. Because of that, ite must
 * be assigned before the user can click or select anything. Double-clicking the tab folder flips
 * isMax, which collapses or restores the left pane.
 */
package com.obmerex.ide.editor.template;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class TPFComposite extends Composite {
	/**
	 * Read-only combo in the form's third row; no items are put into it here.
	 */
	public Combo cmbrf;

	/**
	 * Its columns are created in the constructor, but rows are never added by this class.
	 */
	public Table table;

	public Text txtds;

	public Text txtnm;

	public Text txtid;

	public CTabFolder tabf;

	public CTabItem tabfs;

	public CTabItem tabfd;

	/**
	 * Package-private content areas for the two tabs; FillLayout makes a single child fill the
	 * whole tab.
	 */
	Composite cpss, cpsd;

	/**
	 * Receives every add, del and sel call; it is null until other code assigns it.
	 */
	public ITPFCpsEditor ite;

	public TPFComposite(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new FillLayout());
		// Declared final so the anonymous double-click listener can capture it and change its
		// weights.
		final SashForm sashForm = new SashForm(composite, SWT.NONE);
		Composite composite_2 = new Composite(sashForm, SWT.NONE);
		// A one-column GridLayout places the definition group above the table.
		composite_2.setLayout(new GridLayout());

		Group group = new Group(composite_2, SWT.NONE);
		// The group grabs width but not height, so the table below gets all the remaining vertical
		// space.
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		group.setText("\u5B9A\u4E49");
		GridLayout groupLayout = new GridLayout();
		groupLayout.verticalSpacing = 0;
		groupLayout.marginHeight = 0;
		groupLayout.horizontalSpacing = 0;
		group.setLayout(groupLayout);

		Composite composite_3 = new Composite(group, SWT.NONE);
		GridData composite_3LData = new GridData(SWT.FILL, SWT.FILL, true, false);
		composite_3.setLayoutData(composite_3LData);
		GridLayout composite_3Layout = new GridLayout();
		composite_3Layout.numColumns = 2;
		// With two columns, each label sits beside its input, and widgets fill the grid left to
		// right in creation order.
		composite_3.setLayout(composite_3Layout);

		Label labelid = new Label(composite_3, SWT.NONE);
		labelid.setText("ID\uFF1A");

		txtid = new Text(composite_3, SWT.BORDER);
		GridData text_3_1LData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		text_3_1LData.widthHint = 120;
		txtid.setLayoutData(text_3_1LData);

		Label label_3_1 = new Label(composite_3, SWT.NONE);
		label_3_1.setText("\u540D\u79F0");

		txtnm = new Text(composite_3, SWT.BORDER);
		txtnm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label label_3 = new Label(composite_3, SWT.NONE);
		label_3.setText("\u7EE7\u627F");

		// READ_ONLY lets the user pick only from the combo's items, with no free typing.
		cmbrf = new Combo(composite_3, SWT.READ_ONLY);
		cmbrf.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label label_4_1 = new Label(composite_3, SWT.NONE);
		label_4_1.setText("\u8BF4\u660E");

		txtds = new Text(composite_3, SWT.MULTI | SWT.BORDER);
		GridData text_4LData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// The row does not grab vertical space, so this hint fixes the multi-line text's height.
		text_4LData.heightHint = 79;
		txtds.setLayoutData(text_4LData);

		// empty cell to align the buttons with the second column
		new Label(composite_3, SWT.NONE);

		// Lands in the second column after the empty label; two inner columns put the two buttons
		// side by side.
		Composite composite_1 = new Composite(composite_3, SWT.NONE);
		GridLayout composite_1Layout = new GridLayout();
		composite_1Layout.verticalSpacing = 0;
		composite_1Layout.marginHeight = 0;
		composite_1Layout.numColumns = 2;
		composite_1.setLayout(composite_1Layout);

		Button button = new Button(composite_1, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TPFComposite.this.add();
			}
		});
		button.setText("\u6DFB\u52A0");

		Button button_1 = new Button(composite_1, SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TPFComposite.this.del();
			}
		});
		button_1.setLayoutData(new GridData());
		button_1.setText("\u5220\u9664");

		// FULL_SELECTION highlights the whole row, and grabbing both directions lets the table
		// fill the space left below the group.
		table = new Table(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TPFComposite.this.sel();
			}
		});
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TableColumn colid = new TableColumn(table, SWT.NONE);
		colid.setWidth(74);
		colid.setText("ID");

		TableColumn colnm = new TableColumn(table, SWT.NONE);
		colnm.setWidth(72);
		colnm.setText("\u540D\u79F0");

		TableColumn colref = new TableColumn(table, SWT.NONE);
		colref.setWidth(100);
		colref.setText("\u7EE7\u627F");

		TableColumn colds = new TableColumn(table, SWT.NONE);
		colds.setWidth(100);
		colds.setText("\u8BF4\u660E");

		final Composite composite_4 = new Composite(sashForm, SWT.NONE);
		composite_4.setLayout(new FillLayout());

		tabf = new CTabFolder(composite_4, SWT.BOTTOM | SWT.BORDER | SWT.FLAT);
		// double click toggles between maximized tab folder and normal split
		tabf.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// Weights {0, 1} give the left pane no share, so the tab folder fills the sash;
				// {1, 2} restore the starting split of one third to two thirds.
				if (isMax) {
					isMax = false;
					sashForm.setWeights(new int[] { 1, 2 });
				} else {
					isMax = true;
					sashForm.setWeights(new int[] { 0, 1 });
				}
			}
		});

		tabfs = new CTabItem(tabf, SWT.NONE);
		tabfs.setText("source");

		cpss = new Composite(tabf, SWT.NONE);
		cpss.setLayout(new FillLayout());
		tabfs.setControl(cpss);

		tabfd = new CTabItem(tabf, SWT.NONE);
		tabfd.setText("design");

		cpsd = new Composite(tabf, SWT.NONE);
		cpsd.setLayout(new FillLayout());
		tabfd.setControl(cpsd);
		// Called only after both sash children exist, because SashForm needs exactly one weight
		// per child.
		sashForm.setWeights(new int[] { 1, 2 });
	}

	/**
	 * The initializer runs before the constructor body, so the flag starts false, matching the
	 * initial {1, 2} weights.
	 */
	public boolean isMax = false;

	public void add() {
		// No null check is made, so a null ite throws NullPointerException here, and the same
		// holds for del and sel.
		ite.add();
	}

	public void del() {
		ite.del();
	}

	public void sel() {
		ite.sel();
	}

}

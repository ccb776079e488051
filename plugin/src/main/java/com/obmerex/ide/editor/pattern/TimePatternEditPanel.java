/*
 * Edits a time pattern. The user picks or types a SimpleDateFormat string and a delimiter, and
 * sees the current time formatted with them. setDateFormat runs on every edit of either combo and
 * replaces each ':' with the first delimiter character. It stores formatStr and delimCharStr only
 * when that pattern formats without error. setXMLContent loads focusOutTextFormat from a node, and
 * setValueToXMLContent writes the three format attributes, stripping delimiters unless the check
 * box is set.
 */
package com.obmerex.ide.editor.pattern;

import com.obmerex.ide.editor.XMLNode;

import java.text.SimpleDateFormat;
import java.util.Calendar;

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

public class TimePatternEditPanel extends Composite {
	private Combo delimCombo;
	private Combo fmtStrCombo;
	private Text  sampleText;
	Button reserveDelimButton;
	/**
	 * Follows the check box. When false, stored value and focus-in formats keep only the letters
	 * h, m, s and H.
	 */
	boolean reserveDelim = false;
	/**
	 * The last accepted pattern, with the chosen delimiter already in place of ':'.
	 */
	String  formatStr;
	String  delimCharStr;

	public TimePatternEditPanel(Composite parent, int style) {
		super(parent, style);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		this.setLayout(gridLayout);

		final Label label = new Label(this, SWT.NONE);
		label.setText(Messages.getString("TimePatternEditPanel.Sample__1")); //$NON-NLS-1$

		sampleText = new Text(this, SWT.READ_ONLY | SWT.BORDER);
		final GridData gd_sampleText = new GridData();
		gd_sampleText.widthHint = 200;
		sampleText.setLayoutData(gd_sampleText);

		final Label label_1 = new Label(this, SWT.NONE);
		label_1.setText(Messages.getString("TimePatternEditPanel.Time_Format__2")); //$NON-NLS-1$

		fmtStrCombo = new Combo(this, SWT.NONE);
		// The presets all use ':', which setDateFormat swaps for the chosen delimiter.
		fmtStrCombo.setItems(new String[] {"HH:mm:ss","H:m:s","hh:mm:ss","h:m:s"});
		fmtStrCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setDateFormat();
			}
		});
		// Both listeners call setDateFormat. Repeated calls are harmless because the result is
		// rebuilt from the widget text each time.
		fmtStrCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				setDateFormat();
			}
		});
		final GridData gd_combo = new GridData();
		gd_combo.widthHint = 200;
		fmtStrCombo.setLayoutData(gd_combo);

		final Label label_2 = new Label(this, SWT.NONE);
		label_2.setText(Messages.getString("TimePatternEditPanel.DelimChar__7")); //$NON-NLS-1$

		delimCombo = new Combo(this, SWT.NONE);
		// Only the first character of the delimiter text is used, so typing "-." gives '-'.
		delimCombo.setItems(new String[] {":","."});
		delimCombo.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				setDateFormat();
			}
		});
		final GridData gd_delimCombo = new GridData();
		gd_delimCombo.widthHint = 50;
		delimCombo.setLayoutData(gd_delimCombo);

		final Label label_3 = new Label(this, SWT.NONE);
		final GridData gd_label = new GridData();
		gd_label.horizontalSpan = 2;
		label_3.setLayoutData(gd_label);
		label_3.setText(Messages.getString("TimePatternEditPanel.Value_pattern__10")); //$NON-NLS-1$

		reserveDelimButton = new Button(this, SWT.CHECK);
		reserveDelimButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				reserveDelim = reserveDelimButton.getSelection();
			}
		});
		final GridData gd_reserveDelimButton = new GridData();
		gd_reserveDelimButton.horizontalSpan = 2;
		reserveDelimButton.setLayoutData(gd_reserveDelimButton);
		reserveDelimButton.setText(Messages.getString("TimePatternEditPanel.Reserve_the_delim_char_11")); //$NON-NLS-1$

		final Label label_4 = new Label(this, SWT.WRAP);
		final GridData gd_labelRemark = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd_labelRemark.horizontalSpan = 2;
		gd_labelRemark.heightHint = 37;
		gd_labelRemark.widthHint = 204;
		label_4.setLayoutData(gd_labelRemark);
		label_4.setText(Messages.getString("TimePatternEditPanel.Time_format_remark__n__H__24Hour_hour_h_12Hour_hour_m__Minute_s_second_n_hh__start_with_0_h_not_start_with_0_12")); //$NON-NLS-1$
	}

	final void setDateFormat() {
		String fmtStr = fmtStrCombo.getText();
		if (fmtStr.length() == 0) {
			return;
		}
		// This local shadows the field of the same name, so the field is later set through this.
		String delimCharStr = delimCombo.getText();
		if (delimCharStr.length() > 0) {
			// Example: "HH:mm:ss" with "." becomes "HH.mm.ss", and the sample shows a value like
			// 14.05.09. An empty delimiter leaves ':' unchanged.
			fmtStr = fmtStr.replace(':', delimCharStr.charAt(0));
		}
		try {
			// A pattern with an illegal letter, such as "HH:q", throws IllegalArgumentException.
			// The sample and both stored fields then keep their earlier values.
			SimpleDateFormat fmt = new SimpleDateFormat(fmtStr);
			String dateStr = fmt.format(Calendar.getInstance().getTime());
			sampleText.setText(dateStr);
			formatStr = fmtStr;
			this.delimCharStr = delimCharStr;
		} catch (Exception e) {
		}
	}

	public void setXMLContent(XMLNode node) {
		String fmtStr = node.getAttrValue("focusOutTextFormat");
		if (fmtStr != null) {
			// The raw attribute is stored first. It stays as formatStr if setDateFormat rejects
			// it; otherwise setDateFormat replaces it with its own result.
			formatStr = fmtStr;
			fmtStrCombo.setText(fmtStr);
			setDateFormat();
		}
	}

	/**
	 * formatStr is set by setXMLContent or an accepted edit. When it is still null, null is stored
	 * in every format attribute.
	 */
	public void setValueToXMLContent(XMLNode node) {
		node.setAttrValue("focusOutTextFormat", formatStr);
		// Only h, m, s and H survive the filter. "HH.mm.ss" becomes "HHmmss", and "hh:mm:ss a"
		// becomes "hhmmss".
		if (reserveDelim == false && formatStr != null) {
			// The array is sized for the full string, and len counts the characters kept.
			char chars[] = new char[formatStr.length()];
			int len = 0;
			for (int i = 0; i < formatStr.length(); i++) {
				char ch = formatStr.charAt(i);
				if (ch == 'h' || ch == 'm' || ch == 's' || ch == 'H') {
					chars[len++] = ch;
				}
			}
			String fmtStr = new String(chars, 0, len);
			node.setAttrValue("valueFormat", fmtStr);
			node.setAttrValue("focusInTextFormat", fmtStr);
		} else {
			node.setAttrValue("valueFormat", formatStr);
			node.setAttrValue("focusInTextFormat", formatStr);
		}
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Empty, so SWT's subclass check is skipped for this panel.
	 */
	protected void checkSubclass() {
	}

}

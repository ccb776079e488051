/*
 * Edits the date pattern of a field held in an XMLNode. Choosing or typing a pattern, or typing a
 * delimiter, calls setDateFormat. setDateFormat swaps the pattern's '-' for the delimiter and
 * formats the current time as a sample. Only if SimpleDateFormat accepts the result does it store
 * it in formatStr. setXMLContent loads the focus-out format into formatStr and the combo.
 * setValueToXMLContent writes formatStr back, with valueFormat and focusInTextFormat cut down to
 * the y, M and d letters unless the reserve checkbox is ticked.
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

public class DatePatternEditPanel extends Composite {

	private Combo delimCombo;

	private Combo fmtStrCombo;

	private Text sampleText;

	Button reserveDelimButton;

	/**
	 * Read only by setValueToXMLContent; setXMLContent does not restore it from the node.
	 */
	boolean reserveDelim = false;

	/**
	 * Last accepted pattern, with the delimiter already substituted; null until one is accepted or
	 * loaded.
	 */
	String formatStr;

	/**
	 * Delimiter in force when formatStr was last accepted; only setDateFormat writes it.
	 */
	String delimCharStr;

	public DatePatternEditPanel(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		Label sampleLabel = new Label(this, SWT.NONE);
		sampleLabel.setText(Messages
				.getString("DatePatternEditPanel.Sample__1")); //$NON-NLS-1$

		sampleText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		GridData sampleData = new GridData();
		sampleData.widthHint = 200;
		sampleText.setLayoutData(sampleData);

		Label fmtStrLabel = new Label(this, SWT.NONE);
		fmtStrLabel.setText(Messages
				.getString("DatePatternEditPanel.Date_Format__2")); //$NON-NLS-1$
		fmtStrCombo = new Combo(this, SWT.NONE);
		fmtStrCombo.setItems(new String[] {
				"yyyy-MM-dd", "yyyy-M-d", "yy-MM-dd", "yy-M-d", Messages.getString("DatePatternEditPanel.yyyy_u5E74MM_u6708dd_u65E5_7") }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		fmtStrCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setDateFormat();
			}
		});
		// Both listeners rebuild the sample, and running twice for one change stores the same
		// pattern.
		fmtStrCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setDateFormat();
			}
		});
		GridData fmtStrData = new GridData();
		fmtStrData.widthHint = 200;
		fmtStrCombo.setLayoutData(fmtStrData);

		Label delimLabel = new Label(this, SWT.NONE);
		delimLabel.setText(Messages
				.getString("DatePatternEditPanel.DelimChar__8")); //$NON-NLS-1$

		delimCombo = new Combo(this, SWT.NONE);
		delimCombo.setItems(new String[] { "/", "-", "=", ".", ":" }); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// A new delimiter is applied to the combo's current pattern text, not to the stored
		// formatStr.
		delimCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setDateFormat();
			}
		});

		GridData delimData = new GridData();
		delimData.widthHint = 50;
		delimCombo.setLayoutData(delimData);

		Label valuePatternLabel = new Label(this, SWT.NONE);
		GridData valuePatternData = new GridData();
		valuePatternData.horizontalSpan = 2;
		valuePatternLabel.setLayoutData(valuePatternData);
		valuePatternLabel.setText(Messages
				.getString("DatePatternEditPanel.Value_pattern__14")); //$NON-NLS-1$

		reserveDelimButton = new Button(this, SWT.CHECK);
		reserveDelimButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				reserveDelim = reserveDelimButton.getSelection();
			}
		});
		GridData reserveDelimData = new GridData();
		reserveDelimData.horizontalSpan = 2;
		reserveDelimButton.setLayoutData(reserveDelimData);
		reserveDelimButton.setText(Messages
				.getString("DatePatternEditPanel.Reserve_the_delim_char_15")); //$NON-NLS-1$

		Label remarkLabel = new Label(this, SWT.WRAP);

		GridData remarkData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		remarkData.horizontalSpan = 2;
		remarkData.heightHint = 37;
		remarkData.widthHint = 204;
		remarkLabel.setLayoutData(remarkData);
		remarkLabel
				.setText(Messages
						.getString("DatePatternEditPanel.Date_format_remark__n__y__Year_M__Month_d_day_16")); //$NON-NLS-1$
	}

	final void setDateFormat() {

		String fmtStr = fmtStrCombo.getText();
		if (fmtStr.length() == 0)
			return;
		// This local shadows the field, and the field is updated only after the pattern is
		// accepted.
		String delimCharStr = delimCombo.getText();
		// Only '-' is replaced, so "yyyy-MM-dd" with "/" becomes "yyyy/MM/dd". Patterns without
		// '-' keep their own separators, and only the first character of the delimiter counts.
		if (delimCharStr.length() > 0)
			fmtStr = fmtStr.replace('-', delimCharStr.charAt(0));

		// An invalid pattern makes SimpleDateFormat throw IllegalArgumentException. It is
		// swallowed, so formatStr, the stored delimiter and the sample keep their last values.
		try {
			SimpleDateFormat fmt = new SimpleDateFormat(fmtStr);
			String dateStr = fmt.format(Calendar.getInstance().getTime());
			sampleText.setText(dateStr);
			formatStr = fmtStr;
			this.delimCharStr = delimCharStr;
		} catch (Exception e) {

		}
	}

	public void setXMLContent(XMLNode node) {
		String fmtStr=node.getAttrValue("focusOutTextFormat"); //$NON-NLS-1$
		if(fmtStr!=null) {
			// Assigned before setDateFormat, so a pattern SimpleDateFormat rejects is still kept.
			// Setting the combo text fires its modify listener besides the explicit call. A
			// non-empty delimiter combo would replace any '-' in the loaded pattern.
			formatStr=fmtStr;
			fmtStrCombo.setText(fmtStr);
			setDateFormat();
		}
	}

	/**
	 * formatStr is set by setXMLContent or a valid combo entry. When it is still null, null is
	 * stored in every format attribute.
	 */
	public void setValueToXMLContent(XMLNode node) {
		node.setAttrValue("focusOutTextFormat", formatStr);//$NON-NLS-1$
		if(!reserveDelim && formatStr!=null){
			// Sized to the whole pattern as an upper bound, and only the first len entries are
			// used. Every character other than y, M and d is dropped, so "yyyy/MM/dd" becomes
			// "yyyyMMdd".
			char[] chars=new char[formatStr.length()];
			int len=0;
			for(int i=0;i<formatStr.length();i++) {
				char ch=formatStr.charAt(i);
				if(ch=='y'||ch=='M'||ch=='d') {
					chars[len++]=ch;
				}
			}
			String fmtStr=new String(chars,0,len);
			node.setAttrValue("valueFormat", fmtStr); //$NON-NLS-1$
			node.setAttrValue("focusInTextFormat", fmtStr); //$NON-NLS-1$
		}
		else {
			// Reached when the delimiter is kept or formatStr is null; all three attributes then
			// get the same value.
			node.setAttrValue("valueFormat", formatStr); //$NON-NLS-1$
			node.setAttrValue("focusInTextFormat",formatStr);//$NON-NLS-1$
		}
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}

/*
 * Edits the number pattern of a currency field held in an XMLNode. setXMLContent reads the
 * valueFormat, linkCurrCode and allowNegative attributes into the fields and widgets.
 * setValueToXMLContent writes them back as a value format, a grouped display format and flag
 * attributes. Each widget listener copies its edit straight into the matching field, so the
 * fields, not the widget texts, are what gets saved. Until setXMLContent finds a valueFormat, the
 * precision and scale boxes stay blank while the fields keep their defaults of 15 and 2.
 */
package com.obmerex.ide.editor.pattern;

import com.obmerex.ide.editor.XMLNode;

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

public class CurrencyPatternEditPanel extends Composite {
    private Text delimLenText;

	private Text delimCharText;

	private Text scaleText;

	private Text precisionText;

	Button allowNagetiveButton;

	Button linkToCurrButton;

	Button reserveDotButton;

	/**
	 * Digit count before the dot. It sets the leading zeros of both generated formats and how many
	 * separators the display format gets.
	 */
	private int precision = 15;

	private int scale = 2;

	boolean needDot = false;

	boolean linkToCurr = false;

	boolean allowNagetive = false;

	/**
	 * Grouping separator and group size, used only for the display format. The constructor sets
	 * both again through their text boxes.
	 */
	char delimChar = ',';

	int delimLen = 3;

	public CurrencyPatternEditPanel(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		setSize(250, 300);

		Label generalInfoLabel = new Label(this, SWT.NONE);
		GridData generalInfoData = new GridData();
		generalInfoData.horizontalSpan = 4;
		generalInfoLabel.setLayoutData(generalInfoData);
		generalInfoLabel.setText(com.obmerex.ide.editor.client.teller.Messages
				.getString("CurrencyPatternEditPanel.General_info__1")); //$NON-NLS-1$

		Label precisionLabel = new Label(this, SWT.NONE);
		precisionLabel.setText(com.obmerex.ide.editor.client.teller.Messages
				.getString("CurrencyPatternEditPanel.characters_befor_dot__2")); //$NON-NLS-1$

		precisionText = new Text(this, SWT.BORDER);
		precisionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					// An empty box keeps the last parsed precision, and the catch ignores
					// non-numeric input, so the field changes only on a valid integer.
					if (precisionText.getText().length() == 0)
						return;
					precision = Integer.parseInt(precisionText.getText());
				} catch (Exception e1) {
				}
			}
		});
		GridData precisionData = new GridData();
		precisionData.widthHint = 100;
		precisionText.setLayoutData(precisionData);

		Label scaleLabel = new Label(this, SWT.NONE);
		scaleLabel.setText(com.obmerex.ide.editor.client.teller.Messages
				.getString("CurrencyPatternEditPanel.Characters_after_dot__3")); //$NON-NLS-1$

		scaleText = new Text(this, SWT.BORDER);
		scaleText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					// Empty or non-numeric text throws NumberFormatException, which is swallowed,
					// leaving scale unchanged.
					scale = Integer.parseInt(scaleText.getText());
				} catch (Exception e1) {
				}
			}
		});
		GridData scaleData = new GridData();
		scaleData.widthHint = 100;
		scaleText.setLayoutData(scaleData);

		Label delimCharLabel = new Label(this, SWT.NONE);
		delimCharLabel.setText(com.obmerex.ide.editor.client.teller.Messages
				.getString("CurrencyPatternEditPanel.DelimeterChar__4")); //$NON-NLS-1$

		delimCharText = new Text(this, SWT.BORDER);
		delimCharText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Only the first character is used; clearing the box keeps the previous separator.
				if (delimCharText.getText().length() > 0)
					delimChar = delimCharText.getText().charAt(0);
			}
		});
		GridData delimCharData = new GridData();
		delimCharData.widthHint = 32;
		delimCharText.setLayoutData(delimCharData);
		// Set after the listener is attached, so the listener runs and the field and the box
		// agree.
		delimCharText.setText(","); //$NON-NLS-1$

		Label delimLenLabel = new Label(this, SWT.NONE);
		delimLenLabel.setText(com.obmerex.ide.editor.client.teller.Messages
				.getString("CurrencyPatternEditPanel.DelimLen__6")); //$NON-NLS-1$

		delimLenText = new Text(this, SWT.BORDER);
		delimLenText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					delimLen = Integer.parseInt(delimLenText.getText());
				} catch (Exception e1) {
				}
			}
		});
		GridData delimLenData = new GridData();
		delimLenData.widthHint = 32;
		delimLenText.setLayoutData(delimLenData);
		// The same applies here: the listener parses "3" into delimLen.
		delimLenText.setText("3"); //$NON-NLS-1$

		allowNagetiveButton = new Button(this, SWT.CHECK);
		allowNagetiveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				allowNagetive = allowNagetiveButton.getSelection();
			}
		});
		GridData allowNegativeData = new GridData();
		allowNegativeData.horizontalSpan = 2;
		allowNagetiveButton.setLayoutData(allowNegativeData);
		allowNagetiveButton.setText(com.obmerex.ide.editor.client.teller.Messages
				.getString("CurrencyPatternEditPanel.Allow_nagetive_8")); //$NON-NLS-1$

		linkToCurrButton = new Button(this, SWT.CHECK);
		linkToCurrButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				linkToCurr = linkToCurrButton.getSelection();
			}
		});
		GridData linkToCurrData = new GridData();
		linkToCurrData.horizontalSpan = 2;
		linkToCurrButton.setLayoutData(linkToCurrData);
		linkToCurrButton.setText(com.obmerex.ide.editor.client.teller.Messages
				.getString("CurrencyPatternEditPanel.Link_with_currency_define_9")); //$NON-NLS-1$

		Label outputInfoLabel = new Label(this, SWT.NONE);
		GridData outputInfoData = new GridData();
		outputInfoData.horizontalSpan = 4;
		outputInfoLabel.setLayoutData(outputInfoData);
		outputInfoLabel.setText(com.obmerex.ide.editor.client.teller.Messages
				.getString("CurrencyPatternEditPanel.Out_put_value_Info__10")); //$NON-NLS-1$

		reserveDotButton = new Button(this, SWT.CHECK);
		reserveDotButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				needDot = reserveDotButton.getSelection();
			}
		});
		GridData reserveDotData = new GridData();
		reserveDotData.horizontalSpan = 2;
		reserveDotButton.setLayoutData(reserveDotData);
		reserveDotButton.setText(com.obmerex.ide.editor.client.teller.Messages
				.getString("CurrencyPatternEditPanel.reserve_the_dot_11")); //$NON-NLS-1$
	}

	public void setXMLContent(XMLNode node) {
		String valueFormat = node.getAttrValue("valueFormat"); //$NON-NLS-1$
		if (valueFormat == null)
			return;

		// With a dot, precision is the dot's index and scale is the number of characters after it,
		// so "000.11" gives 3 and 2; needDot is switched on.
		int idx = valueFormat.indexOf('.');
		if (idx != -1) {
			needDot = true;
			reserveDotButton.setSelection(true);
			precision = idx;
			scale = valueFormat.length() - idx - 1;
		} else {
			// Without a dot, the first '1' splits the digits, so "00011" gives precision 3 and
			// scale 2. If neither is found, the current values stay and are only shown.
			idx = valueFormat.indexOf("1");//$NON-NLS-1$
			if (idx != -1) {
				precision = idx;
				scale = valueFormat.length() - idx;
			}
		}
		// Setting the texts fires their listeners, which parse the same numbers again.
		scaleText.setText(String.valueOf(scale));
		precisionText.setText(String.valueOf(precision));

		// Only a "true" value changes state. Any other value leaves the checkbox and the field as
		// they were, so neither flag is cleared here.
		String linkToCurrStr = node.getAttrValue("linkCurrCode"); //$NON-NLS-1$
		if ("true".equals(linkToCurrStr)) { //$NON-NLS-1$
			linkToCurr = true;
			linkToCurrButton.setSelection(true);
		}

		String allNagetiveStr = node.getAttrValue("allowNegative"); //$NON-NLS-1$
		if ("true".equals(allNagetiveStr)) { //$NON-NLS-1$
			allowNagetive = true;
			allowNagetiveButton.setSelection(true);
		}
	}

	public void setValueToXMLContent(XMLNode node) {
		// The value format is precision '0's, an optional '.', then scale '1's. Precision 3 and
		// scale 2 with needDot give "000.11".
		int len = precision + scale;
		if (needDot)
			len++;
		char[] valueChars = new char[len];
		for (int i = 0; i < precision; i++)
			valueChars[i] = '0';
		int scaleBeg = precision;
		if (needDot) {
			valueChars[precision] = '.';
			scaleBeg++;
		}
		for (int i = 0; i < scale; i++)
			valueChars[scaleBeg++] = '1';

		// A group size of zero would divide by zero below, so it falls back to 3.
		if (delimLen == 0)
			delimLen = 3;
		// The length adds one separator per full group of delimLen digits, the digits, one for the
		// dot, and the scale digits. It subtracts one when the digits split evenly, because no
		// separator goes before the first group. Precision 15, delimLen 3 and scale 2 give
		// 5+15+1+2-1 = 22.
		len = precision / delimLen + precision + 1 + scale;
		if (precision % delimLen == 0)
			len--;
		char[] fmtChars = new char[len];
		// Filled right to left, so grouping counts from the dot: precision 4, delimLen 3 and scale
		// 2 give "0,000.11". The display format always has a dot, whatever needDot says.
		int curPos = len - 1;
		for (int i = 0; i < scale; i++)
			fmtChars[curPos--] = '1';
		fmtChars[curPos--] = '.';
		int count = 0;
		for (int i = 0; i < precision; i++) {
			// A separator is written only before another digit follows, so the string never starts
			// with one.
			if (count == delimLen) {
				fmtChars[curPos--] = delimChar;
				count = 0;
			}
			fmtChars[curPos--] = '0';
			count++;
		}
		String fmtStr = new String(fmtChars);
		// Focus-in and focus-out display share the same grouped format.
		node.setAttrValue("focusOutTextFormat", fmtStr); //$NON-NLS-1$
		node.setAttrValue("focusInTextFormat", fmtStr); //$NON-NLS-1$
		String valueStr = new String(valueChars);
		node.setAttrValue("valueFormat", valueStr); //$NON-NLS-1$

		// A cleared flag is written as null rather than "false".
		if (linkToCurr)
			node.setAttrValue("linkCurrCode", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		else
			node.setAttrValue("linkCurrCode", null); //$NON-NLS-1$

		if (allowNagetive)
			node.setAttrValue("allowNegative", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		else
			node.setAttrValue("allowNegative", null); //$NON-NLS-1$

		// restrict is set to "true" on every save.
		node.setAttrValue("restrict", "true"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}

/*
 * Edits a mask pattern for a node: the user types a format string, can insert placeholder
 * characters chosen from a combo, and sets a keep-delimiter flag, an auto-complete flag, an
 * alignment and a pad character. Widget listeners copy each control's state into fields, and
 * setXMLContent fills both fields and controls from node attributes. setValueToXMLContent writes
 * the fields back, deriving the input and value formats from the display format by keeping only
 * placeholder characters unless delimiters are to be kept.
 */
package com.obmerex.ide.editor.pattern;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.teller.Messages;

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

public class MaskPatternEditPanel extends Composite {

	private Text formatText;

	/**
	 * Alignment word written to the node; LEFT until the combo or setXMLContent changes it.
	 */
	String aligment = "LEFT";
	Combo aligmentSelector;
	/**
	 * padCharStr stays null until the pad field is edited or setXMLContent loads it; formatStr
	 * mirrors formatText through its modify listener.
	 */
	private String padCharStr, formatStr = "";

	private Text padCharText;

	private Combo characterTypeSelector;

	Button autoCompleteButton, reserveDelimButton;
	/**
	 * Both flags mirror their check boxes and are read only when writing to the node.
	 */
	boolean reserveDelim = false, autoComplete = false;

	public MaskPatternEditPanel(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout();
		// Four columns: section labels and check boxes span a whole row, and the format field
		// spans the three columns after its label.
		gridLayout.numColumns = 4;
		setLayout(gridLayout);

		Label displayPatternsLabel = new Label(this, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 4;
		displayPatternsLabel.setLayoutData(gridData);
		displayPatternsLabel.setText(Messages
				.getString("MaskPatternEditPanel.Display_Patterns__2")); //$NON-NLS-1$

		Label patternStringLabel = new Label(this, SWT.NONE);
		patternStringLabel.setText(Messages
				.getString("MaskPatternEditPanel.Pattern_String__3")); //$NON-NLS-1$

		formatText = new Text(this, SWT.BORDER);
		formatText.addModifyListener(new ModifyListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e) {
				// Keeps formatStr equal to the field text, including text placed by
				// insertSelectedCharacter and setXMLContent, since those changes also fire this
				// listener.
				formatStr = formatText.getText();
			}
		});
		GridData formatTextGridData = new GridData(GridData.FILL_HORIZONTAL);
		formatTextGridData.horizontalSpan = 3;
		formatText.setLayoutData(formatTextGridData);

		Label inputCharLabel = new Label(this, SWT.NONE);
		inputCharLabel.setText(Messages
				.getString("MaskPatternEditPanel.Input_Char__4")); //$NON-NLS-1$

		characterTypeSelector = new Combo(this, SWT.NONE);
		characterTypeSelector
				.setItems(new String[] {
						Messages
								.getString("MaskPatternEditPanel.Digital_Characters_5"),
						Messages
								.getString("MaskPatternEditPanel.lowercase_Characters_6"),
						Messages
								.getString("MaskPatternEditPanel.upcase_Characters_7"),
						Messages
								.getString("MaskPatternEditPanel.Characters_8"),
						Messages
								.getString("MaskPatternEditPanel.ASCII_characters_9"),
						Messages
								.getString("MaskPatternEditPanel.Binary_Digital_10"),
						Messages
								.getString("MaskPatternEditPanel.Hex_Digital_11") }); //$NON-NLS-1$

		Button insertButton = new Button(this, SWT.NONE);
		insertButton.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				insertSelectedCharacter();
			}
		});
		GridData insertButtonGridData = new GridData();
		insertButtonGridData.widthHint = 80;
		insertButton.setLayoutData(insertButtonGridData);
		insertButton.setText(Messages
				.getString("MaskPatternEditPanel.Insert_12")); //$NON-NLS-1$
		// Empty label fills the fourth column after the label, combo and button, so the next label
		// starts a new row.
		new Label(this, SWT.NONE);

		Label valuePatternsLabel = new Label(this, SWT.NONE);
		GridData valuePatternsGridData = new GridData();
		valuePatternsGridData.horizontalSpan = 4;
		valuePatternsLabel.setLayoutData(valuePatternsGridData);
		valuePatternsLabel.setText(Messages
				.getString("MaskPatternEditPanel.ValuePatterns__13")); //$NON-NLS-1$

		reserveDelimButton = new Button(this, SWT.CHECK);
		reserveDelimButton.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				reserveDelim = reserveDelimButton.getSelection();
			}
		});
		GridData reserveDelimGridData = new GridData();
		reserveDelimGridData.horizontalSpan = 4;
		reserveDelimButton.setLayoutData(reserveDelimGridData);
		reserveDelimButton.setText(Messages
				.getString("MaskPatternEditPanel.Reserve_the_delimeter_14")); //$NON-NLS-1$

		autoCompleteButton = new Button(this, SWT.CHECK);
		autoCompleteButton.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				autoComplete = autoCompleteButton.getSelection();
			}
		});
		GridData autoCompleteGridData = new GridData();
		autoCompleteGridData.horizontalSpan = 4;
		autoCompleteButton.setLayoutData(autoCompleteGridData);
		autoCompleteButton.setText(Messages
				.getString("MaskPatternEditPanel.Auto_complete_the_input_15")); //$NON-NLS-1$

		Label aligmentLabel = new Label(this, SWT.NONE);
		aligmentLabel.setText(Messages
				.getString("MaskPatternEditPanel.Aligment__16")); //$NON-NLS-1$

		// The alignment label and combo share one row with the pad character label and field.
		aligmentSelector = new Combo(this, SWT.NONE);
		aligmentSelector.setItems(new String[] {
				Messages.getString("MaskPatternEditPanel.Left_17"),
				Messages.getString("MaskPatternEditPanel.Center_18"),
				Messages.getString("MaskPatternEditPanel.Right_19") });
		aligmentSelector.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				// Items are Left, Center and Right in that order, mapped to the stored words; an
				// index of -1 leaves aligment as it was.
				int idx = aligmentSelector.getSelectionIndex();
				if (idx == 0) {
					aligment = "LEFT";
				} else if (idx == 1) {
					aligment = "CENTER";
				} else if (idx == 2) {
					aligment = "RIGHT";
				}
			}
		});
		Label padCharLabel = new Label(this, SWT.NONE);
		padCharLabel.setText(Messages
				.getString("MaskPatternEditPanel.padChar__23")); //$NON-NLS-1$

		padCharText = new Text(this, SWT.BORDER);
		padCharText.addModifyListener(new ModifyListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e) {
				padCharStr = padCharText.getText();
			}
		});

	}

	final void insertSelectedCharacter() {
		// The combo reports -1 when no item is selected, and then nothing is inserted.
		int idx = characterTypeSelector.getSelectionIndex();
		if (idx == -1)
			return;

		// Each combo entry maps to one placeholder character, the same set setValueToXMLContent
		// keeps when delimiters are dropped; for example index 6 inserts H.
		String insertChar = "9";
		if (idx == 0)
			insertChar = "9";
		else if (idx == 1)
			insertChar = "a";
		else if (idx == 2)
			insertChar = "A";
		else if (idx == 3)
			insertChar = "Z";
		else if (idx == 4)
			insertChar = "$";
		else if (idx == 5)
			insertChar = "B";
		else if (idx == 6)
			insertChar = "H";

		// Text.insert places the character at the caret, replacing any selected text.
		formatText.insert(insertChar);
	}

	public void setXMLContent(XMLNode node) {
		if (node == null)
			return;

		String fmtStr = node.getAttrValue("focusOutTextFormat");

		// Without focusOutTextFormat the method returns before reading any other attribute, so the
		// check boxes, pad character and alignment keep their current values.
		if (fmtStr == null)
			return;

		formatStr = fmtStr;
		formatText.setText(formatStr);

		String autoCompleteStr = node.getAttrValue("autoComplete");
		// Only turns the flag on; a missing or other value leaves the box and flag as they were.
		if ("true".equals(autoCompleteStr)) {
			autoCompleteButton.setSelection(true);
			autoComplete = true;
		}

		padCharStr = node.getAttrValue("padChar");
		if (padCharStr != null) {
			padCharText.setText(padCharStr);
		}

		// aligment takes the attribute as it is, null when absent; the combo is changed only for
		// the three known words.
		aligment = node.getAttrValue("aligment");
		if ("LEFT".equals(aligment)) {
			aligmentSelector.setText(aligmentSelector.getItem(0));
		} else if ("CENTER".equals(aligment)) {
			aligmentSelector.setText(aligmentSelector.getItem(1));
		} else if ("RIGHT".equals(aligment)) {
			aligmentSelector.setText(aligmentSelector.getItem(2));
		}
	}

	public void setValueToXMLContent(XMLNode node) {
		// formatStr starts empty. Only setXMLContent or an edit to formatText sets it.
		node.setAttrValue("focusOutTextFormat", formatStr);
		// restrict is written as true on every call.
		node.setAttrValue("restrict", "true");

		// Without reserveDelim only placeholder characters are kept: "999-99" becomes "99999" for
		// both focusInTextFormat and valueFormat, while focusOutTextFormat keeps the hyphen.
		if (!reserveDelim) {
			// The buffer is sized to the whole format, the most characters that can be kept; len
			// counts those actually copied.
			char[] chars = new char[formatStr.length()];
			int len = 0;
			for (int i = 0; i < formatStr.length(); i++) {
				char aCh = formatStr.charAt(i);
				if (aCh == '9' || aCh == 'a' || aCh == 'A' || aCh == 'Z'
						|| aCh == '$' || aCh == 'B' || aCh == 'H') {
					chars[len++] = aCh;
				}// end if
			}// end for

			String valueFmtStr = new String(chars, 0, len);
			node.setAttrValue("focusInTextFormat", valueFmtStr);
			node.setAttrValue("valueFormat", valueFmtStr);
		} else {
			node.setAttrValue("focusInTextFormat", formatStr);
			node.setAttrValue("valueFormat", formatStr);
		} // end else

		// When autoComplete is off, these three attributes are removed from the node.
		if (autoComplete) {
			node.setAttrValue("autoComplete", "true");
			node.setAttrValue("aligment", aligment);
			node.setAttrValue("padChar", padCharStr);
		} else {
			node.setAttrValue("autoComplete", null);
			node.setAttrValue("aligment", null);
			node.setAttrValue("padChar", null);
		}// end if
	}// end setValueToXMLContent

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}

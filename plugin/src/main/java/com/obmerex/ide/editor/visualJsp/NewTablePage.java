/*
 * Wizard page that gathers the row count, column count, width with a percentage-or-pixels unit,
 * cell spacing and cell padding for a new table, and writes them into a table XMLNode.
 * createControl builds the fields with their defaults. isOK parses every field into the int
 * fields. setValueToXMLNode reads only those parsed ints plus the unit combo, so isOK must succeed
 * before setValueToXMLNode is called. canFlipToNextPage always answers false, so Next is not
 * offered from this page.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewTablePage extends WizardPage {
    private Text cellPaddingText;
    private Text cellSpaceText;
    private Combo widthTypeCombo;
    private Text widthText;
    private Text collText;
    private Text rowText;

    private XMLNode xmlContent;
    private XMLNode dataDictionary;
    /**
     * Parsed copies of the text fields, filled only by isOK; until then each one is zero.
     */
    private int width,cellSpace,cellPadding,rows,colls;
	/**
	 * @param pageName
	 */
	public NewTablePage(String pageName) {
		super(pageName);
	}
	
	/**
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	public NewTablePage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		// The grid has three columns: a label, then a field spanning the other two. The width row
		// differs: its field takes one column and the unit combo takes the third.
		gridLayout.numColumns = 3;
		container.setLayout(gridLayout);
		this.setControl(container);

		final Label rowsLabel = new Label(container, SWT.NONE);
		rowsLabel.setText( "Rows:" );

		rowText = new Text(container, SWT.BORDER);
		rowText.setText( "2" );
		GridData gridData = new GridData ();
		gridData.widthHint = 67;
		gridData.horizontalSpan = 2;
		rowText.setLayoutData(gridData);


		final Label collsLabel = new Label(container, SWT.NONE);
		collsLabel.setText( "Colls:" );

		collText = new Text(container, SWT.BORDER);
		collText.setText( "2" );
		gridData = new GridData ();
		gridData.widthHint = 58;
		gridData.horizontalSpan = 2;
		collText.setLayoutData(gridData);
        
		final Label widthLabel = new Label(container, SWT.NONE);
		widthLabel.setText( "Width:" );

		widthText = new Text(container, SWT.BORDER);
		gridData = new GridData ();
		gridData.widthHint = 38;
		widthText.setLayoutData(gridData);
		widthText.setText( "100" );

		widthTypeCombo = new Combo(container, SWT.NONE);
		widthTypeCombo.setItems(new String[] {"Percentage","Pixels"});
		// Index 0 is Percentage, which setValueToXMLNode writes with a trailing percent sign; any
		// other index writes a plain number.
		widthTypeCombo.select(0);

		final Label cellSpaceLabel = new Label(container, SWT.NONE);
		cellSpaceLabel.setLayoutData(new GridData ());
		cellSpaceLabel.setText( "cellSpace:" );

		cellSpaceText = new Text(container, SWT.BORDER);
		cellSpaceText.setText( "1" );
		gridData = new GridData ();
		gridData.widthHint = 29;
		gridData.horizontalSpan = 2;
		cellSpaceText.setLayoutData(gridData);

		final Label cellPaddingLabel = new Label(container, SWT.NONE);
		cellPaddingLabel.setText( "cellPadding:" );

		cellPaddingText = new Text(container, SWT.BORDER);
		cellPaddingText.setText( "1" );
		gridData = new GridData ();
		gridData.widthHint = 40;
		gridData.horizontalSpan = 2;
		cellPaddingText.setLayoutData(gridData);

	}

	/* 
	 * (non-JavaDoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#dispose()
	 */
	public void dispose() {
		super.dispose();
	}

	public boolean canFlipToNextPage() {
		// Returning false keeps Next unavailable from this page.
		return false;
	}

	/**
	 * Sets the xmlContent.
	 * @param xmlContent The xmlContent to set
	 */
	public void setXMLContent(XMLNode xmlContent) {
		this.xmlContent = xmlContent;
	}
    
	/**
	 * @param xmlContent
	 */
	public void setValueToXMLNode(XMLNode xmlContent) {
		// Width is written only when it is positive, so zero or a negative entry leaves any
		// existing width attribute untouched; 50 with Percentage selected becomes "50%".
		if( this.width > 0 ) {
			if( widthTypeCombo.getSelectionIndex()==0 ) {
				xmlContent.setAttrValue( "width", String.valueOf(width)+"%");
			} else {
				xmlContent.setAttrValue( "width", String.valueOf(width));
			}
		}
		// A zero count falls back to 2, matching the field defaults; a negative count is kept, and
		// the loops below then add nothing.
		if( colls == 0 )
			colls = 2;
		if( rows == 0 )
			rows = 2;
		// Padding and spacing are always written, even when they are zero.
		xmlContent.setAttrValue( "cellpadding", String.valueOf(cellPadding));
		xmlContent.setAttrValue( "cellspacing", String.valueOf(cellSpace) );
		// Appends one TR per row, each holding colls empty TD nodes and ending with a text node
		// holding CRLF; for example, 2 rows by 3 columns gives two TR nodes, each with three TD
		// and one line break.
		for( int i = 0; i< rows;i++ ) {
			XMLNode tr = new XMLNode( "TR" );
			xmlContent.add(tr);
			for( int k = 0; k< colls;k++ ) {
				XMLNode td = new XMLNode( "TD" );
				tr.add( td );
			}
			XMLNode br = new XMLNode( "#text" );
			br.setTextValue( "\r\n");
			tr.add( br );
		}
	}

	public boolean isOK() {
		try {
			// Every field must parse as an int or the whole check fails; fields assigned before
			// the failing one keep their new values.
			width = Integer.parseInt( widthText.getText() );
            cellSpace = Integer.parseInt( cellSpaceText.getText() );
            cellPadding = Integer.parseInt( cellPaddingText.getText() );
            rows = Integer.parseInt( rowText.getText() );
            colls = Integer.parseInt( collText.getText() );
			return true;
		} catch( Exception e ) {
			return false;
		}
	}

	/**
	 * Sets the dataDictionary.
	 * @param dataDictionary The dataDictionary to set
	 */
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}

}

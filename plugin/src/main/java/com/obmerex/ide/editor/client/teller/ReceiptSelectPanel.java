/*
 * Shows the element children of an XML content node as rows of a two-column table (the id
 * attribute and the document text), and copies the selected row into an id field and a multi-line
 * document field. setXMLContent fills the table and selects the first row. Both that selection and
 * later clicks go through setActivateReceipt, which records the chosen node in curReceiptNode for
 * getSelectedReceiptId to read back. Problems go to a BuildProblemReporter when one is set, and
 * otherwise to standard output.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.flow.Messages;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ReceiptSelectPanel extends Composite {
	private Text templeteText;
	private Table table;
	private Text descText;
	private Text receiptIdText;
	private String rootPath;
	private EditorProfile editorProfile;
	private XMLNode contentNode;   //交易文件记录使用的凭证
	
	private XMLNode curReceiptNode;     // 当前选择的凭证,默认第一个
	private XMLNode dataDictionary;
	
	private BuildProblemReporter reporter;

	/**
	 * Create the panel
	 * @param parent
	 * @param style
	 */
	public ReceiptSelectPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		// The inner composite has a four-column grid. The id field spans the three columns after
		// its label, and the document label, document field and table each span all four so each
		// takes a full row.
		final Composite composite = new Composite(this, SWT.NONE);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		composite.setLayout(gridLayout);
		
		final Label receiptIDLabel = new Label(composite, SWT.NONE);
		receiptIDLabel.setText(Messages.getString("TellerReceiptDefinePanel.ReceiptID__1")); //$NON-NLS-1$
		
		receiptIdText = new Text(composite, SWT.BORDER);
		final GridData gridData_2 = new GridData(GridData.FILL_HORIZONTAL);
		gridData_2.horizontalSpan = 3;
		receiptIdText.setLayoutData(gridData_2);
		
		final Label documentLabel = new Label(composite, SWT.NONE);
		final GridData gridData_3 = new GridData();
		gridData_3.horizontalSpan = 4;
		documentLabel.setLayoutData(gridData_3);
		documentLabel.setText(Messages.getString("TellerReceiptDefinePanel.Document__4")); //$NON-NLS-1$
		
		descText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		final GridData gridData_4 = new GridData(GridData.FILL_HORIZONTAL);
		gridData_4.heightHint = 50;
		gridData_4.horizontalSpan = 4;
		descText.setLayoutData(gridData_4);
		
		table = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
		// A click in the table goes through the same path as the first-row selection made in
		// setXMLContent.
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				setActivateReceipt();
			}
		});
		final GridData gridData_5 = new GridData(GridData.FILL_BOTH);
		gridData_5.horizontalSpan = 4;
		table.setLayoutData(gridData_5);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// Column 0 holds the id and column 1 the document text, which matches item.setText(1, ...)
		// in setXMLContent.
		final TableColumn columnReceipt = new TableColumn(table, SWT.NONE);
		columnReceipt.setWidth(101);
		columnReceipt.setText(Messages.getString("TellerReceiptDefinePanel.Receipt_ID_7")); //$NON-NLS-1$
		
		final TableColumn columnDoc = new TableColumn(table, SWT.NONE);
		columnDoc.setWidth(314);
		columnDoc.setText(Messages.getString("TellerReceiptDefinePanel.Document_9")); //$NON-NLS-1$
	}

	public void dispose(){
		super.dispose();
	}
	
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Clears all rows and builds one per element child, storing the XMLNode as row data so
	 * setActivateReceipt can read it back. contentNode is assigned before the null-children check,
	 * so it is kept even when the node has no children.
	 */
	public void setXMLContent(XMLNode content){
		contentNode = content;
		table.removeAll();
		Vector childs = content.getChilds();
		if(childs == null)return;
		
		for(int i=0;i<childs.size();i++){
			XMLNode viewNode = (XMLNode)childs.elementAt(i);
			// Text nodes are skipped, so only element children become rows.
			if("#text".equals(viewNode.getNodeName()))continue;
			TableItem item = new TableItem(table,SWT.NONE); 
			item.setText(viewNode.getAttrValue("id"));
			item.setData(viewNode);
			if(viewNode.getDocument() != null){
				item.setText(1, viewNode.getDocument());
			}
		}
		// The check uses the raw child count, which includes skipped text nodes. If every child
		// was text, the table is empty, setSelection(0) selects nothing, and setActivateReceipt
		// returns at its length check.
		if(childs.size()>0){
			table.setSelection(0);
			setActivateReceipt();
		}
	}
	
	/**
	 * Acts only when exactly one row is selected. It returns early when that row's node is already
	 * current, so reselecting does not rewrite the fields. A null document clears descText rather
	 * than leaving the previous receipt's text.
	 */
	final void setActivateReceipt(){
		TableItem[] selects = table.getSelection();
		if(selects.length != 1)return;
		
		XMLNode node = (XMLNode)selects[0].getData();
		if(curReceiptNode == node)return;
		
		curReceiptNode = node;
		receiptIdText.setText(node.getAttrValue("id"));
		if (node.getDocument() != null){
			descText.setText(node.getDocument());
		}else{
			descText.setText(""); //$NON-NLS-1$
		}
	}
	
	public void setProblemReporter(BuildProblemReporter reporter){
		this.reporter = reporter;
	}
	
	/**
	 * Without a reporter it prints "[type]msg:location"; for example type 2, msg "bad" and
	 * location "x" give "[2]bad:x". fileName and the exception are dropped in that case.
	 */
	public void reportProblem(int type, String msg, String location,String fileName, Exception e){
		if(reporter != null)
			reporter.reportProblem(type, msg, location, fileName, e);
		else
			System.out.println("["+type+"]"+msg+":"+location);
	}

	public void setRootPath(String path){
		this.rootPath = path;
	}

	/**
	 * Returns null until a row has been activated. Afterwards it reads the id attribute from the
	 * node, not from receiptIdText, so edits typed in that field are not reflected.
	 */
	public String getSelectedReceiptId(){
		if(curReceiptNode != null){
			return curReceiptNode.getAttrValue("id");
		}
		return null;
	}
}

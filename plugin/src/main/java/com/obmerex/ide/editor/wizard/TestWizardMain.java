/*
 * Standalone SWT test harness: main opens a shell holding this composite, whose five buttons each
 * launch one JDBC service wizard in a WizardDialog. The constructor loads a data dictionary editor
 * profile and a data dictionary from files relative to the working directory, and every launcher
 * passes both to its wizard before opening it. After the dialog closes, the launcher serializes
 * the wizard's XMLNode and prints it to standard output. Any exception, including one from a
 * failed load or a null result node, is only printed.
 */
package com.obmerex.ide.editor.wizard;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.jdbc.JDBCEJServiceWizard;
import com.obmerex.ide.editor.wizard.jdbc.JDBCProcedureServiceWizard;
import com.obmerex.ide.editor.wizard.jdbc.JDBCSQLServiceWizard;
import com.obmerex.ide.editor.wizard.jdbc.JDBCTableOpStepWizard;
import com.obmerex.ide.editor.wizard.jdbc.JDBCTableServiceWizard;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TestWizardMain extends Composite {
	/**
	 * Stays null if loading in the constructor fails, and that null is then passed to every
	 * wizard.
	 */
	private XMLNode dataDictionary;
	private EditorProfile dataEditorProfile;

	public TestWizardMain(Composite parent, int style) {
		super(parent, style);
		// Each button gets a 280-pixel width hint, and GridLayout stacks the buttons in one column
		// in creation order.
		Button button = new Button(this, SWT.NULL);
		GridData gd = new GridData();
		gd.widthHint = 280;
		button.setLayoutData(gd);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				launchTableWizard();
			}

		});
		button.setText("Launch JDBC Table Service Wizard");

		Button button2 = new Button(this, SWT.NULL);
		GridData gd2 = new GridData();
		gd2.widthHint = 280;
		button2.setLayoutData(gd2);
		button2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				launchSQLWizard();
			}

		});
		button2.setText("Launch JDBC SQL Service Wizard");

		Button button3 = new Button(this, SWT.NULL);
		GridData gd3 = new GridData();
		gd3.widthHint = 280;
		button3.setLayoutData(gd3);
		button3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				launchProcedureWizard();
			}

		});
		button3.setText("Launch JDBC Procedure Service Wizard");
		// Setting the layout after three buttons exist does not change the result, because
		// GridLayout arranges all children, including the two added below, when the composite is
		// laid out.
		setLayout(new GridLayout());
		

		Button ejButton = new Button(this, SWT.NULL);
		GridData ejgd = new GridData();
		ejgd.widthHint = 280;
		ejButton.setLayoutData(ejgd);
		ejButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				launchEJServiceWizard();
			}

		});
		ejButton.setText("Launch JDBC EJ Service Wizard");
		
		Button opStepButton = new Button(this, SWT.NULL);
		GridData opgd = new GridData();
		opgd.widthHint = 280;
		opStepButton.setLayoutData(opgd);
		opStepButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				launchTableOpStep();
			}

		});
		opStepButton.setText("Launch JDBC Table OpStep Wizard");
		
		
		// Loading runs after the buttons exist, so a failure leaves both fields null while the
		// buttons can still be clicked.
		try {

			// Relative paths resolve against the process working directory, so the harness must
			// start from the folder holding profiles and dataDictionary.xml.
			String profileFile = "./profiles/dataDictionaryEditorProfile.xml";
			XMLLoader loader = new XMLLoader();
			// With ProfileObjectMaker the loader yields an EditorProfile; the second loader uses
			// XMLElementObjectMaker to yield an XMLNode tree instead.
			loader.addObjectMaker(new ProfileObjectMaker());
			dataEditorProfile = (EditorProfile) loader.loadXMLFile(profileFile);
	    	XMLLoader loader_dmdt = new XMLLoader();
	    	loader_dmdt.addObjectMaker( new XMLElementObjectMaker() );
	    	dataDictionary = (XMLNode)loader_dmdt.loadXMLFile( "./dataDictionary.xml" );
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Standard SWT event loop: it reads and dispatches events until the shell is closed, sleeps
	 * while the queue is empty, and then frees the display.
	 */
	public static void main(String argv[]) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setText("HTML Trx define Frame");
		new TestWizardMain(shell, SWT.BORDER);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * Check the subclassing rules.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Dispose the app.
	 */
	public void dispose() {
		super.dispose();
	}

	final void launchTableWizard() {

		try {
			JDBCTableServiceWizard wizard = new JDBCTableServiceWizard();		
			wizard.setDataEditorProfile(this.dataEditorProfile);
			wizard.setDataDictionary(this.dataDictionary);
			WizardDialog dialog = new WizardDialog(this.getShell(), wizard);
			// open blocks until the dialog closes and its return code is ignored, so the XML is
			// printed whether the user finished or cancelled.
			dialog.open();
			StringBuffer buff = new StringBuffer();
			// If getXMLNode returns null this throws NullPointerException, which the catch below
			// prints.
			wizard.getXMLNode().toXMLContent(0,buff);
			System.out.println(buff.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	final void launchProcedureWizard() {
		try {
			JDBCProcedureServiceWizard wizard = new JDBCProcedureServiceWizard();
		
			wizard.setDataEditorProfile(this.dataEditorProfile);
			wizard.setDataDictionary(this.dataDictionary);
			WizardDialog dialog = new WizardDialog(this.getShell(), wizard);
			dialog.open();
			StringBuffer buff = new StringBuffer();
			wizard.getXMLNode().toXMLContent(0,buff);
			System.out.println(buff.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	final void launchSQLWizard() {
		try {
			JDBCSQLServiceWizard wizard = new JDBCSQLServiceWizard();
		
			wizard.setDataEditorProfile(this.dataEditorProfile);
			wizard.setDataDictionary(this.dataDictionary);
			WizardDialog dialog = new WizardDialog(this.getShell(), wizard);
			dialog.open();
			StringBuffer buff = new StringBuffer();
			wizard.getXMLNode().toXMLContent(0,buff);
			System.out.println(buff.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final void launchEJServiceWizard(){
		try {
			JDBCEJServiceWizard wizard = new JDBCEJServiceWizard();
			wizard.setDataEditorProfile(this.dataEditorProfile);
			wizard.setDataDictionary(this.dataDictionary);
			WizardDialog dialog = new WizardDialog(this.getShell(), wizard);
			dialog.open();
			StringBuffer buff = new StringBuffer();
			wizard.getXMLNode().toXMLContent(0,buff);
			System.out.println(buff.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the other launchers, this one also loads two XML files with one loader and passes
	 * them as the common service node and the self-define node.
	 */
	final void launchTableOpStep(){
		try{
			XMLElementObjectMaker maker1 = new XMLElementObjectMaker();
			XMLLoader loader1 = new XMLLoader();
			loader1.addObjectMaker(maker1);
			XMLNode opNode = (XMLNode)loader1.loadXMLFile("./JDBCTestSrvOp.xml");
			// Prints each loaded node's toString before the wizard opens.
			System.out.println(opNode);
			
			XMLNode srvNode = (XMLNode)loader1.loadXMLFile("./services.xml");
			System.out.println(srvNode);
			JDBCTableOpStepWizard wizard = new JDBCTableOpStepWizard();
			wizard.setDataEditorProfile(this.dataEditorProfile);
			wizard.setDataDictionary(this.dataDictionary);
			wizard.setCommonServiceNode(opNode);
			wizard.setSelfDefineNode(srvNode);
			WizardDialog dialog = new WizardDialog(this.getShell(), wizard);
			dialog.open();
			StringBuffer buff = new StringBuffer();
			wizard.getXMLNode().toXMLContent(0,buff);
			System.out.println(buff.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Collects a new JSP's file name, its read-only sub directory, page encoding, page type and layout
 * options in a three-column grid. setProject and setSubDir must be called before createControl,
 * because createControl reads the sub directory and setEncodingText reads the project's settings.
 * The radio buttons set jspType, and only the Html option is enabled. The layout checkbox and the
 * div id field start hidden and are shown by Html selection events. setValueToXMLNode validates
 * the name and writes every value into the node it is given.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewJSPWizardPage extends WizardPage {
	/**
	 * Created hidden; it is only shown while the layout checkbox is visible and checked.
	 */
	Text divIdText;

	private Text encodingText;

	private Text subDirText;

  private Text jspFileNameText;

	private XMLNode xmlContent;

	/**
	 * Written to the node as it is; the layout checkbox listener keeps it in step.
	 */
	private boolean toBeLayout = true;

	/**
	 * Holds "html", "wml" or "kjava", and starts as "html" to match the preselected radio button.
	 */
	String jspType = "html";

	private IProject project;
	/**
	 * Read only once, in createControl; a later call to setSubDir does not change the text field.
	 */
	private String subDir;
	public NewJSPWizardPage(String pageName) {
		super(pageName);
      // Only this constructor sets the title and description; the three-argument constructor
      // leaves them unset.
      setTitle("EMP Application");
      setDescription("此向导将创建一个以 *.jsp 为后缀的EMP表现页面文件，它可以由EMP JSP编辑器进行可视编辑.");
	}

	public NewJSPWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		container.setLayout(gridLayout);
		setControl(container);

		final Label jspFilenameLabel = new Label(container, SWT.NONE);
		jspFilenameLabel.setText("JSP FileName:");

		jspFileNameText = new Text(container, SWT.BORDER);
    
		// Spanning two columns makes each label plus its field fill one three-column row.
		final GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1);
		gridData.widthHint = 240;
		jspFileNameText.setLayoutData(gridData);
        
        final Label subDirectoryLabel = new Label(container, SWT.NONE);
        subDirectoryLabel.setText("Sub Directory:");
        subDirText = new Text(container, SWT.BORDER);
        // Disabled so the user cannot edit it; its value only comes from setSubDir.
        subDirText.setEnabled(false);

        GridData gridData231 = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1);
        gridData231.widthHint = 170;
        subDirText.setLayoutData(gridData231);
        // A null or empty sub directory leaves the field blank.
        if (subDir!=null&& subDir.length()!=0){
        	subDirText.setText(new StringBuffer(String.valueOf(subDir ))
              .toString());
        }

		final Label pageEncodingLabel = new Label(container, SWT.NONE);
		pageEncodingLabel.setText("page encoding:");

		encodingText = new Text(container, SWT.BORDER);
		GridData gridData_3 = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1);
		gridData_3.widthHint = 102;
		encodingText.setLayoutData(gridData_3);
		setEncodingText();
		
		// The three radio buttons share one parent, so SWT treats them as a group; with WML and
		// KJava disabled, only Html can be chosen.
		final Button htmlJspButton = new Button(container, SWT.RADIO);
		htmlJspButton.setSelection(true);
		htmlJspButton.setText("Html JSP");
		final Button wmlJspButton = new Button(container, SWT.RADIO);
		wmlJspButton.setEnabled(false);
		wmlJspButton.setText("WML JSP");
		final Button kjavaJspButton = new Button(container, SWT.RADIO);
		kjavaJspButton.setEnabled(false);
		kjavaJspButton.setText("KJava JSP");
		final Button toBeLayoutButton = new Button(container, SWT.CHECK);
		toBeLayoutButton.setSelection(true);
		toBeLayoutButton.setLayoutData(new GridData());
		toBeLayoutButton.setText("To be Layout content");
		toBeLayoutButton.setVisible(false);
		final Label contentDivIdLabel = new Label(container, SWT.NONE);
		contentDivIdLabel.setLayoutData(new GridData());
		contentDivIdLabel.setText("Content Div ID");
		contentDivIdLabel.setVisible(false);
		divIdText = new Text(container, SWT.BORDER);
		GridData gridData_2 = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		gridData_2.widthHint = 111;
		divIdText.setLayoutData(gridData_2);
		divIdText.setVisible(false);
		
		htmlJspButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event both to the radio being deselected and to the one
				// being selected, so the state is checked before jspType changes.
				if (htmlJspButton.getSelection()) {
					jspType = "html";
					toBeLayoutButton.setVisible(true);
					if (toBeLayoutButton.getSelection()) {
						contentDivIdLabel.setVisible(true);
						divIdText.setVisible(true);
					} else {
						contentDivIdLabel.setVisible(false);
						divIdText.setVisible(false);
					}
				} else {
					toBeLayoutButton.setVisible(false);
					contentDivIdLabel.setVisible(false);
					divIdText.setVisible(false);					
				}
			}
		});

		wmlJspButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (wmlJspButton.getSelection()) {
					jspType = "wml";
					toBeLayoutButton.setVisible(false);
					contentDivIdLabel.setVisible(false);
					divIdText.setVisible(false);
				}
			}
		});
		
		kjavaJspButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sets the type to kjava and hides the layout controls.
				jspType = "kjava";
				toBeLayoutButton.setVisible(false);
				contentDivIdLabel.setVisible(false);
				divIdText.setVisible(false);
			}
		});		
		toBeLayoutButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The field is kept equal to the checkbox; the controls below are only shown while
				// it is checked.
				toBeLayout = toBeLayoutButton.getSelection();
				if (toBeLayoutButton.getSelection()) {
						contentDivIdLabel.setVisible(true);
						divIdText.setVisible(true);
				} else {
					contentDivIdLabel.setVisible(false);
					divIdText.setVisible(false);
				}
			}
		});		
	}
	private void setEncodingText() {
		try {
			// project must already be set, because this runs during createControl. A missing node
			// at any step of the chain throws, and the catch handles it.
			XMLNode prjSettingNode = IDEContent.getSettingNode(project, 35);
			String jspEncode = prjSettingNode.findChild("properties").findChildNode("property", "JSPEncode").getAttrValue("value");
			encodingText.setText(new StringBuffer(jspEncode)
					.toString());
		}catch(Exception e){
			// Any failure, including a missing properties node, JSPEncode property or value, falls
			// back to the JVM's file.encoding.
			encodingText.setText(System.getProperty("file.encoding"));
			e.printStackTrace();
		}
	}
	public void dispose() {
		super.dispose();
	}

	public boolean canFlipToNextPage() {
		return false;
	}


	public void setXMLContent(XMLNode node) {
		this.xmlContent = node;
	}

	/**
	 * For name "index" and sub directory "user", the stored fileName is "user/index.jsp". An empty
	 * name shows an error and returns false.
	 */
	public boolean setValueToXMLNode(XMLNode node) {
		String jspFileName = jspFileNameText.getText();
		if(jspFileName.length() == 0) {
			MessageDialog.openError(getShell(), "error", "Please input proper fileName!");
			return false;
		}
		if (!jspFileName.endsWith(".jsp")){
			jspFileName = new StringBuffer(String.valueOf(jspFileName)).append(".jsp").toString();
		}
    
		String subDir = this.subDirText.getText();
    if (subDir!= null&& subDir.length()!=0){
    	jspFileName = new StringBuffer(String.valueOf(subDir)).append("/").append(jspFileName).toString();
    }
  
		node.setAttrValue("fileName",jspFileName);
		node.setAttrValue("jspType", jspType);
		// toBeLayout is written as "true" or "false". divId is written even while its field is
		// hidden.
		node.setAttrValue("toBeLayout", String.valueOf(toBeLayout));
		node.setAttrValue("divId", divIdText.getText());
		node.setAttrValue("encoding", encodingText.getText());
		return true;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	/**
	 * Uses the same ".jsp" suffix rule as setValueToXMLNode but leaves out the sub directory, so
	 * "index" gives "index.jsp".
	 */
	public String getJspFileName() {
		String jspFileName = jspFileNameText.getText();
		if (!jspFileName.endsWith(".jsp")){
			jspFileName = new StringBuffer(String.valueOf(jspFileName)).append(".jsp").toString();
		}
		return jspFileName;
	}

	/**
	 * Must be called before createControl, which is the only place the value is copied into the
	 * field.
	 */
	public void setSubDir(String subDir) {
		this.subDir = subDir;
		
	}
  
  
}

/*
 * Edits the JavaScript attached to a JSP element, writing each edit straight into the XML nodes
 * the caller supplies. The defined-script text is mirrored into the "scriptDef" child of
 * scriptNode, and the private-function text into its "funcDef" child. The event row builds handler
 * attributes: ">>" opens JavaScriptFunctionSelectDialog on functionNode to pick a referenced
 * function, and Add appends an event attribute and records a "refJS" entry under the JSP node's
 * "javaScript" child. The right-hand tree shows the JSP node's element hierarchy. setHTMLProfile
 * must come before setJSPNode, because the tree is built once, inside setJSPNode.
 */
package com.obmerex.ide.editor.javascript;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.externResource.ExternResourceEditPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Panel for editing the JavaScript attached to a JSP element.
 */
public class JavaScriptEditPanel extends Composite {
	/**
	 * Filled only by setJSPNode; nothing in this class clears it, so a second call adds another
	 * top-level item.
	 */
	private Tree jspTree;
	Text privateJSText;
	private Text functionText;
	private Combo eventCombo;
	private Text scriptText;
	Button asPrivateButton;
	/**
	 * Handed unchanged to the ExternResourceEditPanel each time addExternalResource opens its
	 * dialog.
	 */
	private XMLNode externResourceNode;
	
	/**
	 * Root of the function definitions offered by the ">>" selection dialog.
	 */
	private XMLNode functionNode;
	private EditorProfile htmlProfile = null;
	/**
	 * Target of both text modify listeners; while it is null, edits in either text are not stored
	 * anywhere.
	 */
	private XMLNode scriptNode;
	private XMLNode jspNode;
	/**
	 * The "javaScript" child of jspNode, created by setJSPNode when absent, so addScript has a
	 * place to record "refJS" references.
	 */
	private XMLNode jspScriptNode;
	/**
	 * Node chosen in the selection dialog; read by addScript and addRefFunctionToPrivate, and
	 * reset to null after every Add.
	 */
	private XMLNode refJSFunctionNode = null;
	/**
	 * Mirrors the check box; when true, addScript does not record a "refJS" reference, since the
	 * function text was copied into the private definitions instead.
	 */
	boolean asPrivate = false;
	// event names, parallel to eventStrs	
	private String event[]={"onmousedown","onmouseup","onclick","ondblclick","onmouseover","onmouseout",
			"onmousemove","oncontextmenu","onkeydown","onkeyup","onkeypress","onfocus","onblur","onload",
			"onunload","onabort","onerror","onsubmit","onreset","onchange","onselect"};
	/**
	 * Combo labels, matched to event by position: the combo's selection index picks the attribute
	 * name. Both arrays hold 21 entries, and the same label appears at indexes 8 and 10, so only
	 * the index tells onkeydown from onkeypress.
	 */
	private String eventStrs[] = {
			"mouse button is pressed down.", 
			"mouse button is released.", 
			"event raised when mouse is clicked.", 
			"mouse is double-clicked.", 
			"mouse cursor moves over the target.", 
			"mouse cursor leaves target.", 
			"mouse cursor moves.", 
			"context menu is created.", 
			"a key has been pressed.", 
			"a key has been released.", 
			"a key has been pressed.", 
			"focus has been set on the target.", 
			"focus has moved away from the target.", 
			"the element/window has loaded.", 
			"the element/window has been unloaded.", 
			"the action has been aborted.", 
			"there has been an error.", 			
			"a form has been submitted.", 
			"a form has been reset.", 
			"a value in a form has been changed.", 
			"an element has been selected." 
 	};
/**
 * Controls which child elements appear in jspTree and which icons they get, so it must be set
 * before setJSPNode.
 */
public void setHTMLProfile(EditorProfile newProfile) {
	htmlProfile = newProfile; 
}
/**
 * @param rootNode com.obmerex.ide.editor.XMLNode
 */
public void setJSPNode(XMLNode rootNode) {
	// A null node leaves the panel with no "javaScript" node, so later Adds record no references.
	jspNode = rootNode;
	if(jspNode == null) return;
	jspScriptNode = jspNode.getChild("javaScript");
	if(jspScriptNode == null) {
		jspScriptNode = new XMLNode();
		jspScriptNode.setNodeName("javaScript");
		jspNode.add(jspScriptNode);
	}	
	// Any exception while filling the tree is caught and dropped, which can leave the tree partly
	// built.
	try {
		// add the JSP node tree to jspTree
		TreeItem topItem = new TreeItem(jspTree, SWT.NONE);
		// The label is the element name plus its name attribute in brackets; a null attribute
		// value is concatenated as the text "null".
		topItem.setText(jspNode.getNodeName() + "[" + jspNode.getAttrValue("name") +	"]");
		topItem.setImage(getElementImage(jspNode.getNodeName()));
		addElementTree(topItem, jspNode);
	}
	catch(Exception ex) {}
}
/**
 * @param parent org.eclipse.swt.widgets.TreeItem
 * @param rootNode com.obmerex.ide.editor.XMLNode
 */
private void addElementTree(TreeItem parent, XMLNode rootNode) {
	// Recurses depth first. "#text" nodes are skipped, and when a profile is set, an element it
	// does not know is skipped together with its whole subtree. With no profile, every non-text
	// node is shown.
	Vector childs = rootNode.getChilds();
	if(childs == null) return;
	XMLNode aNode;
	for(int i = 0; i < childs.size(); i++) {
		aNode = (XMLNode)childs.elementAt(i);
		if("#text".equals(aNode.getNodeName())) continue;
		if(htmlProfile != null && htmlProfile.getElement(aNode.getNodeName()) == null) {
			continue;
		}
		TreeItem item = new TreeItem(parent, SWT.NONE);
		item.setText(aNode.getNodeName() + "[" + aNode.getAttrValue("name") + "]");
		item.setImage(getElementImage(aNode.getNodeName()));
		addElementTree(item, aNode);
	}
}
/**
 * @return org.eclipse.swt.graphics.Image
 * @param elementName java.lang.String
 */
private Image getElementImage(String elementName) {
	// Returns null when there is no profile or the element is unknown to it, so the tree item
	// simply has no icon.
	if(htmlProfile == null) return null;
	Element element = htmlProfile.getElement(elementName);
	if(element == null) return null;
	return element.getImage();	
}
/**
 * @param newNode com.obmerex.ide.editor.XMLNode
 */
public void setFunctionNode(XMLNode newNode) {
	functionNode = newNode;
}
/**
 * @param newNode com.obmerex.ide.editor.XMLNode
 */
public void setScriptNode(XMLNode newNode) {
	// scriptNode is assigned before the texts are set, so the modify events that setText raises
	// write the same values back into this node rather than into a previous one.
	scriptNode = newNode;
	if(scriptNode == null) return;
	XMLNode scriptDefNode = scriptNode.getChild("scriptDef");
	if(scriptDefNode != null) {
		if(scriptDefNode.getAttrValue("nodeValue") != null) {
			scriptText.setText(scriptDefNode.getAttrValue("nodeValue"));
		}
	}
	XMLNode funcDefNode = scriptNode.getChild("funcDef");
	if(funcDefNode != null) {
		if(funcDefNode.getAttrValue("nodeValue") != null) {
			privateJSText.setText(funcDefNode.getAttrValue("nodeValue"));
		}
	}
}
/**
 * Creates the panel.
 * @param parent org.eclipse.swt.widgets.Composite
 * @param style int
 */
public JavaScriptEditPanel(Composite parent, int style) {
	// Four grid columns: the label, script text, event row, check box and sash each span all four.
	super(parent, style);
	GridLayout gridLayout = new GridLayout();
	gridLayout.numColumns = 4;
	setLayout(gridLayout);
	// draw the defined script text ********************************************************************
	Label label = new Label(this, SWT.NULL);
	GridData definedData = new GridData();
	definedData.horizontalSpan = 4;
	label.setLayoutData(definedData);
	label.setText(com.obmerex.ide.editor.externResource.Messages.getString("JavaScriptEditPanel.Defined_javaScript__51"));
	scriptText = new Text(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
	// Creates the "scriptDef" child on the first keystroke if it is missing, then stores the whole
	// text in its nodeValue attribute.
	scriptText.addModifyListener(new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if(scriptNode != null) {
				XMLNode scriptDefNode = scriptNode.getChild("scriptDef");
				if(scriptDefNode == null) {
					scriptDefNode = new XMLNode();
					scriptDefNode.setNodeName("scriptDef");
					scriptNode.add(scriptDefNode);
				}	
				scriptDefNode.setAttrValue("nodeValue", scriptText.getText());				
			}
		}
	});
	GridData scriptData = new GridData(GridData.FILL_HORIZONTAL);
	scriptData.heightHint = 50;
	scriptData.horizontalSpan = 4;
	scriptText.setLayoutData(scriptData);
	// draw the event *********************************************************************************
	Composite eComposite = new Composite(this, SWT.NULL);
	GridData eData = new GridData(GridData.FILL_HORIZONTAL);
	eData.horizontalSpan = 4;
	eComposite.setLayoutData(eData);
	GridLayout egridLayout = new GridLayout();
	egridLayout.numColumns = 6;
	eComposite.setLayout(egridLayout);
	Label eLabel = new Label(eComposite, SWT.NULL);
	eLabel.setText(com.obmerex.ide.editor.externResource.Messages.getString("JavaScriptEditPanel.event__55"));
	// Items are the human-readable descriptions; addScript maps the selected index back to an
	// entry of event.
	eventCombo = new Combo(eComposite, SWT.NONE);
	GridData eventData = new GridData();
	eventCombo.setLayoutData(eventData);
	eventCombo.setItems(eventStrs);	
	Label fLabel = new Label(eComposite, SWT.NULL);
	fLabel.setText(com.obmerex.ide.editor.externResource.Messages.getString("JavaScriptEditPanel.Function__56"));
	functionText = new Text(eComposite, SWT.BORDER);
	GridData functionData = new GridData();
	functionData.widthHint = 189;
	functionText.setLayoutData(functionData);
	Button selectButton = new Button(eComposite, SWT.NONE);
	selectButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			selectJSFunction();	
		}
	});
	selectButton.setText(">>");
	Button addButton = new Button(eComposite, SWT.NONE);
	addButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			addScript();	
		}
	});
	GridData addData = new GridData();
	addData.widthHint = 71;
	addButton.setLayoutData(addData);
	addButton.setText(com.obmerex.ide.editor.externResource.Messages.getString("JavaScriptEditPanel.Add_63"));
	// draw the ref button
	asPrivateButton = new Button(this, SWT.CHECK);
	// Checking copies the referenced definition at once. Unchecking only clears the flag, and any
	// text already copied stays in the private definitions.
	asPrivateButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if(asPrivateButton.getSelection()) {
				asPrivate = true;
				addRefFunctionToPrivate();
			} else {
				asPrivate = false;
			}
		}
	});
	GridData asPrivateData = new GridData();
	asPrivateData.horizontalSpan = 4;
	asPrivateButton.setLayoutData(asPrivateData);
	asPrivateButton.setText(com.obmerex.ide.editor.externResource.Messages.getString("JavaScriptEditPanel.add_this_ref_function_to_private_58"));
	// draw the private function and JSP nodes' reference
	SashForm sashForm = new SashForm(this, SWT.NULL);
	GridData sashData = new GridData(GridData.FILL_BOTH);
	sashData.horizontalSpan = 4;
	sashForm.setLayoutData(sashData);
	Composite pComposite = new Composite(sashForm, SWT.NULL);
	pComposite.setLayout(new GridLayout());
	Label pNode = new Label(pComposite, SWT.NULL);
	pNode.setText(com.obmerex.ide.editor.externResource.Messages.getString("JavaScriptEditPanel.Private_Function_Define__59"));
	// add external resource button
	Button externalResourceButton = new Button(pComposite, SWT.NULL);
	externalResourceButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			addExternalResource();	
		}
	});
	externalResourceButton.setText(com.obmerex.ide.editor.externResource.Messages.getString("JavaScriptEditPanel.add_External_resource"));
	privateJSText = new Text(pComposite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);	
	privateJSText.setLayoutData(new GridData(GridData.FILL_BOTH));
	privateJSText.addModifyListener(new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if(scriptNode != null) {
				// Mirrors the private-function text into "funcDef" in the same way the script text
				// is mirrored into "scriptDef".
				XMLNode funcDefNode = scriptNode.getChild("funcDef");
				if(funcDefNode == null) {
					funcDefNode = new XMLNode();
					funcDefNode.setNodeName(com.obmerex.ide.editor.externResource.Messages.getString("JavaScriptEditPanel.funcDef_61"));
					scriptNode.add(funcDefNode);
				}	
				funcDefNode.setAttrValue("nodeValue", privateJSText.getText());				
			}
		}
	});
	Composite jComposite = new Composite(sashForm, SWT.NULL);	
	jComposite.setLayout(new GridLayout());
	Label jNode = new Label(jComposite, SWT.NULL);
	jNode.setText(com.obmerex.ide.editor.externResource.Messages.getString("JavaScriptEditPanel.JSP_Components_reference_1"));
	jspTree = new Tree(jComposite, SWT.BORDER);	
	jspTree.setLayoutData(new GridData(GridData.FILL_BOTH));
	// Gives the private-definition pane three quarters of the width and the JSP tree one quarter.
	sashForm.setWeights(new int[]{3, 1});
}
/**
 * Lets the user pick a JavaScript function to reference.
 */
final void selectJSFunction() {
	// The dialog returns the chosen XMLNode, or null on cancel; on null the earlier reference and
	// the function text are kept.
	JavaScriptFunctionSelectDialog dlg = new JavaScriptFunctionSelectDialog(getShell(), SWT.NONE);
	dlg.setFunctionNode(functionNode);
	XMLNode refNode = (XMLNode)dlg.open();	
	if(refNode != null) {
		refJSFunctionNode = refNode;
		functionText.setText(refNode.getAttrValue("defineName"));
	}
}
/**
 * Appends the selected event and function reference to the script text.
 */
final void addScript() {	
	// An index of -1 (no event chosen, or text typed into the combo) leaves just a single space as
	// the event prefix.
	int idx = eventCombo.getSelectionIndex();
	String event = " " ;
	if(idx != -1) {
		event = " " + this.event[idx] + "=";
		} 		
		if(refJSFunctionNode != null) {
			// For index 2 and function text "doIt()", this appends ` onclick="javascript:doIt()"
			// `.
			String str = event + "\"javascript:" + functionText.getText() + "\" ";
			scriptText.append(str);
			// Records the reference only once: if looking up the function's id under jspScriptNode
			// finds a node, no second "refJS" is added.
			if(jspScriptNode != null && !asPrivate && 
				jspScriptNode.findChildNode(refJSFunctionNode.getAttrValue("id")) == null) {
				XMLNode refJSNode = new XMLNode();
				refJSNode.setNodeName("refJS");
				refJSNode.setAttrValue("id", refJSFunctionNode.getAttrValue("id"));
				jspScriptNode.add(refJSNode);
			}
		} else {
			// Without a chosen function, only the event prefix, for example " onclick=", is
			// appended.
			scriptText.append(event);
		}
		// Resets the whole event row and the private flag, so every Add needs a fresh selection.
		refJSFunctionNode = null;
		functionText.setText("");
		eventCombo.setText("");
		asPrivateButton.setSelection(false);
		asPrivate = false;
}
/**
 * Copies the referenced function's definition into the private function text.
 */
final void addRefFunctionToPrivate() {	
	// Does nothing if no function is selected or it has no "funcDef" nodeValue; the text is
	// appended, not merged.
	if(refJSFunctionNode == null) return;
	XMLNode jsFuncDefNode = refJSFunctionNode.getChild("funcDef");
	if(jsFuncDefNode == null) return;
	if(jsFuncDefNode.getAttrValue("nodeValue") == null) return;
	privateJSText.append(jsFuncDefNode.getAttrValue("nodeValue"));
}
/**
 * Opens a modal dialog to pick an external resource and inserts a label tag for it.
 */
final void addExternalResource() {	
	Shell parent = getShell();
	// Built and run here, like the selection dialogs, rather than through a separate dialog class.
	final Shell shell = new Shell(parent, SWT.TITLE | SWT.BORDER | SWT.RESIZE | SWT.CLOSE | SWT.APPLICATION_MODAL);
	shell.setLayout(new GridLayout());
	shell.setText(com.obmerex.ide.editor.externResource.Messages.getString("externalResource.External_resource_propert"));
	final ExternResourceEditPanel editPanel = new ExternResourceEditPanel(shell, SWT.NULL);
	editPanel.setXMLContent(externResourceNode);
	editPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
	Composite composite = new Composite(shell, SWT.NONE);
	composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
	GridLayout gridLayout = new GridLayout();
	gridLayout.makeColumnsEqualWidth = true;
	gridLayout.numColumns = 2;
	composite.setLayout(gridLayout);
	Button okButton = new Button(composite, SWT.NONE);
	GridData okData = new GridData(GridData.HORIZONTAL_ALIGN_END);
	okData.widthHint = 80;
	okButton.setLayoutData(okData);
	// insert the resource label and close the dialog	
	okButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if(editPanel.getResourceId() != null) {
				// Inserts at the caret in the private text, for example `<ctp:label
				// text="@res1"/>` for the id res1. Nothing is inserted when no resource id was
				// chosen.
				privateJSText.insert("<ctp:label text=\"@" + editPanel.getResourceId() + "\"/>");
			}
			shell.dispose();
		}
	});
	okButton.setText("OK");
	Button cancelButton = new Button(composite, SWT.NONE);
	GridData cancelData = new GridData(GridData.HORIZONTAL_ALIGN_END);
	cancelData.widthHint = 80;
	cancelButton.setLayoutData(cancelData);
	// close the dialog	
	cancelButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			shell.dispose();
		}
	});
	cancelButton.setText("Cancel");
	// place the dialog on the display
	Rectangle rect = shell.getDisplay().getBounds();
	// Centers horizontally and puts the dialog a third of the way down, using integer division; a
	// 1920×1080 display gives x = 560 and y = 193.
	rect.x = (rect.width - 800)/2;
	rect.y = (rect.height - 500)/3;
	rect.width = 800;
	rect.height = 500;
	shell.setBounds(rect);
	shell.open();	
	Display display = parent.getDisplay();
	// A nested event loop, so this method returns only after OK, Cancel or the close box disposes
	// the shell.
	while (!shell.isDisposed()) {
		if(!display.readAndDispatch())
			display.sleep();
	}
}
/**
 * @param newExternResource com.obmerex.ide.editor.XMLNode
 */
public void setExternResource(XMLNode newExternResource) {
	externResourceNode = newExternResource;
}
public void dispose() {
	super.dispose();
}
/**
 * Left empty so that this class may be subclassed.
 */
protected void checkSubclass() { }
}

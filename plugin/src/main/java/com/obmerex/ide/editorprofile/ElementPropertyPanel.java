/*
 * Lays out a tabbed editor for one profile Element, with a property grid, an attribute tab and a
 * child-element tab. setElement copies the element's fields into the widgets and fills some
 * defaults from the profile's root element name; updateElement validates the ID and writes the
 * widget values back. The editor profile must be set before setElement. The function profile,
 * function node, defined class type and project setters also forward their values to the attribute
 * panel. A content-changed listener is registered on both sub-panels and on this panel's own list.
 */
package com.obmerex.ide.editorprofile;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.DefinedClassSelectDialog;
import com.obmerex.ide.editor.SearchClass;
import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class ElementPropertyPanel extends Composite {
	Text editClassText;
	Text wizardClassText;
	private Combo visualTypeCombo;
	private Text elementIdText;
	Text visualClassText;
	private Text descriptionText;
	private Text iconNameText;
	Text classTypeText;
	private Text elementNameText;
	private ElementAttributePanel elementAttributePanel;
	final ElementChildPanel elementChildPanel;
	private Element element;
	private EditorProfile profile;
	private boolean editable = false;
	/**
	 * Created on the first addContentChangedListener; null means no listener was ever added.
	 */
	Vector contentChangedListeners;

	/**
	 * isEditable sets every text field's editable flag and enables every browse button and the
	 * visual type combo; with false, the panel only displays values.
	 */
	public ElementPropertyPanel(Composite parent, int style, boolean isEditable) {
		super(parent, style);
		setLayout(new FillLayout());
		TabFolder folder = new TabFolder(this,SWT.NONE);

		TabItem propertyItem =new TabItem(folder,SWT.NONE);
		propertyItem.setText(Messages.getString("ElementPropertyPanel.properties_1"));
		Composite elementPropertyPanel = new Composite(folder, SWT.NONE);
		propertyItem.setControl(elementPropertyPanel);
		GridData data = new GridData();
		data.widthHint = 371;
		elementPropertyPanel.setLayoutData(data);
		GridLayout layout = new GridLayout();
		// Three columns: each row holds a label, a field and a browse button, and fields without a
		// button span the last two columns.
		layout.numColumns = 3;
		elementPropertyPanel.setLayout(layout);
		elementPropertyPanel.setSize(500, 700);

		// title
		CLabel titleLabel = new CLabel(elementPropertyPanel, SWT.NONE);
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		labelData.horizontalSpan = 3;
		titleLabel.setLayoutData(labelData);
		titleLabel.setText(Messages.getString("ElementPropertyPanel.Element_Properties_2"));

		// element id
		Label idLabel = new Label(elementPropertyPanel, SWT.NONE);
		idLabel.setText(Messages.getString("ElementPropertyPanel.ElementID__3"));

		elementIdText = new Text(elementPropertyPanel, SWT.BORDER);
		elementIdText.setEditable(isEditable);
		GridData textData = new GridData();
		textData.widthHint = 162;
		textData.horizontalSpan = 2;
		elementIdText.setLayoutData(textData);

		// element name
		Label nameLabel = new Label(elementPropertyPanel, SWT.NONE);
		nameLabel.setText(Messages.getString("ElementPropertyPanel.Element_Name__4"));

		elementNameText = new Text(elementPropertyPanel, SWT.BORDER);
		textData = new GridData(GridData.FILL_HORIZONTAL);
		textData.horizontalSpan = 2;
		elementNameText.setLayoutData(textData);
		elementNameText.setEditable(isEditable);

		// class type
		Label classLabel = new Label(elementPropertyPanel, SWT.NONE);
		classLabel.setText(Messages.getString("ElementPropertyPanel.implement_Class__5"));

		classTypeText = new Text(elementPropertyPanel,SWT.BORDER);
		classTypeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		classTypeText.setEditable(isEditable);

		Button classBrButton = new Button(elementPropertyPanel, SWT.NONE);
		GridData tempData = new GridData();
		tempData.widthHint = 37;
		classBrButton.setLayoutData(tempData);
		classBrButton.setText(Messages.getString("ElementPropertyPanel.>>_6"));
		classBrButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String fullClassName = SearchClass.selectClass(getShell());
				// A null result leaves the current text unchanged.
				if (fullClassName != null) {
					classTypeText.setText(fullClassName);
				}
			}
		});
		classBrButton.setEnabled(isEditable);

		// icon name
		Label iconLabel = new Label(elementPropertyPanel, SWT.NONE);
		iconLabel.setText(Messages.getString("ElementPropertyPanel.Icon_Name__7"));
		iconNameText = new Text(elementPropertyPanel, SWT.BORDER);
		iconNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		iconNameText.setEditable(isEditable);

		Button iconBrButton = new Button(elementPropertyPanel, SWT.NONE);
		tempData = new GridData();
		tempData.widthHint = 35;
		iconBrButton.setLayoutData(tempData);
		iconBrButton.setText(Messages.getString("ElementPropertyPanel.>>_8"));
		iconBrButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setIconName();
			}
		});
		iconBrButton.setEnabled(isEditable);

		// visual type
		Label visualTypeLabel = new Label(elementPropertyPanel, SWT.NONE);
		visualTypeLabel.setText(Messages.getString("ElementPropertyPanel.VisualType__9"));
		// Without SWT.READ_ONLY the combo's text stays editable, so a visual type outside the
		// listed items can be typed and is stored as typed.
		visualTypeCombo = new Combo(elementPropertyPanel, SWT.NONE);
		visualTypeCombo.setItems(new String[] {"Label", "TextField",
			"PasswordField", "Icon","decision","optional","end"});
		textData = new GridData();
		textData.widthHint = 134;
		textData.horizontalSpan = 2;
		visualTypeCombo.setLayoutData(textData);
		visualTypeCombo.setEnabled(isEditable);

		// visual class
		Label visualClassLabel = new Label(elementPropertyPanel, SWT.NONE);
		visualClassLabel.setText(Messages.getString("ElementPropertyPanel.Visual_Class__14"));
		visualClassText = new Text(elementPropertyPanel, SWT.BORDER);
		visualClassText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		visualClassText.setEditable(isEditable);

		Button visualClassBrButton = new Button(elementPropertyPanel, SWT.NONE);
		textData = new GridData();
		textData.widthHint = 37;
		visualClassBrButton.setLayoutData(textData);
		visualClassBrButton.setText(Messages.getString("ElementPropertyPanel.>>_15"));
		visualClassBrButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DefinedClassSelectDialog dlg = new DefinedClassSelectDialog(getShell());
				// Reads the definedClassType field when the button is pressed, so a value set
				// later through setDefinedClassType is used.
				dlg.setDefinedClassType(definedClassType);
				String fullClassName = dlg.open("visualize");
				if (fullClassName != null) {
					visualClassText.setText(fullClassName);
				}
			}
		});
		visualClassBrButton.setEnabled(isEditable);

		// wizard class
		Label wizardClassLabel = new Label(elementPropertyPanel, SWT.NONE);
		wizardClassLabel.setText(Messages.getString("ElementPropertyPanel.New_Wizard_Class__16"));

		wizardClassText = new Text(elementPropertyPanel,SWT.BORDER);
		wizardClassText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		wizardClassText.setEditable(isEditable);

		Button wizardClassBrButton = new Button(elementPropertyPanel, SWT.NONE);
		tempData = new GridData();
		tempData.widthHint = 36;
		wizardClassBrButton.setLayoutData(tempData);
		wizardClassBrButton.setText(Messages.getString("ElementPropertyPanel.>>_17"));
		wizardClassBrButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String fullClassName = SearchClass.selectClass(getShell());
				if (fullClassName != null) {
					wizardClassText.setText(fullClassName);
				}
			}
		});
		wizardClassBrButton.setEnabled(isEditable);

		// edit class
		Label  editClassLabel = new Label (elementPropertyPanel, SWT.NONE);
		editClassLabel.setText(Messages.getString("ElementPropertyPanel.EditClass__1"));

		editClassText = new Text (elementPropertyPanel,SWT.BORDER);
		editClassText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		editClassText.setEditable(isEditable);

		Button editClassBrButton = new Button(elementPropertyPanel, SWT.NONE);
		editClassBrButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String fullClassName = SearchClass.selectClass(getShell());
				if (fullClassName != null) {
					editClassText.setText(fullClassName);
				}
			}
		});
		tempData = new GridData();
		tempData.widthHint = 36;
		editClassBrButton.setLayoutData(tempData);
		editClassBrButton.setText(">>");
		editClassBrButton.setEnabled(isEditable);

		// description
		Label descriptionLabel = new Label(elementPropertyPanel, SWT.NONE);
		descriptionLabel.setText(Messages.getString("ElementPropertyPanel.Document__18"));
		// A span of 3 does not fit beside the label, so GridLayout moves the description onto its
		// own full-width row below the label, and FILL_BOTH lets it take the remaining height.
		descriptionText = new Text(elementPropertyPanel, SWT.MULTI | SWT.BORDER |SWT.H_SCROLL |SWT.V_SCROLL);
		textData = new GridData(GridData.FILL_BOTH);
		textData.horizontalSpan = 3;
		descriptionText.setLayoutData(textData);
		descriptionText.setEditable(isEditable);

		// element attribute
		TabItem attributeItem =	new TabItem(folder,SWT.NONE);
		attributeItem.setText(Messages.getString("ElementPropertyPanel.Attributes_21"));
		elementAttributePanel = new ElementAttributePanel(folder, SWT.NONE, isEditable);
		attributeItem.setControl(elementAttributePanel);
		// These fields are still null at this point, so the attribute panel receives the real
		// values later, when setDefinedClassType, setFunctionProfile and setFunctionXMLNode
		// forward them.
		elementAttributePanel.setDefinedClassType(definedClassType);
		elementAttributePanel.setFunctionProfile(functionProfile);
		elementAttributePanel.setFunctionXMLNode(functionNode);

		// Element child
		TabItem childItem =	new TabItem(folder,SWT.NONE);
		childItem.setText(Messages.getString("ElementPropertyPanel.Child_Elements_22"));
		elementChildPanel = new ElementChildPanel(folder, SWT.NONE, isEditable);
        childItem.setControl(elementChildPanel);
	}

	/**
	 * Requires the profile to be set first and the element to be non-null. The root element name
	 * picks the defaults: "flow" gives _t 1, "Services" gives 2, and any other value gives 0.
	 */
	public void setElement(Element element) {
		this.element =  element;
		String type = profile.getRootElementName();
		int _t = 0;
		if ("flow".equals(type)) {
			_t = 1;
		}
		if ("Services".equals(type)) {
			_t =2;
		}

		String defaultIcon = "/images/newElement.gif";
		String defaultIcon2 = "/images/tabOrder.gif";
		String defaultWrapperClass = "com.obmerex.ide.editor.visualflow.ActionElementWrapper";

		// Like the other fields, the id text is cleared when the element has no
		// name.
		if (element.getElementName() != null) {
			elementIdText.setText(element.getElementName());
		} else {
			elementIdText.setText("");
		}
		if (element.getLabel() != null) {
			elementNameText.setText(element.getLabel());
		} else {
			elementNameText.setText("");
		}

		if (element.getImplClass() != null) {
			classTypeText.setText(element.getImplClass());
		} else {
			classTypeText.setText("");
		}

		// Defaults apply only when the element has no icon: under a "flow" profile a missing icon
		// shows "/images/newElement.gif", under "Services" it shows "/images/tabOrder.gif", and
		// otherwise the field is cleared.
		if (element.getIconName() != null) {
			iconNameText.setText(element.getIconName());
		} else if (_t == 1) {
			iconNameText.setText(defaultIcon);
		} else if(_t == 2){
			iconNameText.setText(defaultIcon2);
		}else {
			iconNameText.setText("");
		}

		// Only a "flow" profile fills a missing visual class with the default wrapper class; a
		// "Services" profile leaves the field empty.
		if (element.getWrapperClassType() != null) {
			visualClassText.setText(element.getWrapperClassType());
		} else if (_t == 1) {
			visualClassText.setText(defaultWrapperClass);
		} else {
			visualClassText.setText("");
		}

		if (element.getVisualType() != null) {
			visualTypeCombo.setText(element.getVisualType());
		} else {
			visualTypeCombo.setText("");
		}
		if (element.getWizardClassType() != null) {
			wizardClassText.setText(element.getWizardClassType());
		} else {
			wizardClassText.setText("");
		}
		if (element.getDocument() != null) {
			descriptionText.setText(element.getDocument());
		} else {
			descriptionText.setText("");
		}
		if (element.getEditClass() != null) {
			editClassText.setText(element.getEditClass());
		} else {
			editClassText.setText("");
		}

		// The child panel receives the profile before its element, the same order this panel
		// needs.
		elementAttributePanel.setElement(element);
		elementChildPanel.setEditorProfile(profile);
		elementChildPanel.setElement(element);
	}

	/**
	 * Returns false and leaves the element unchanged when the ID is empty or already taken;
	 * otherwise it writes every field and returns true.
	 */
	public boolean updateElement(){
		if (elementIdText.getText().length() == 0) {
			MessageDialog.openWarning(getShell(),Messages.getString("ElementPropertyPanel.Warning_1"),
					Messages.getString("ElementPropertyPanel.Please_Input_proper_element_ID_!_2"));
			return false;
		}
		// Looking up the typed ID in the profile lets an element keep its own ID: a hit on this
		// same element is not a duplicate, but a hit on any other element is.
		Element element1 = this.profile.getElement(elementIdText.getText());
		if (element1 != null && element1 != this.element) {
			MessageDialog.openWarning(getShell(),Messages.getString("ElementPropertyPanel.Warning_3"),
					Messages.getString("ElementPropertyPanel.Duplicated_element_ID_!_4"));
			return false;
		}

		element.setElementName(elementIdText.getText());
		// For these fields an empty text is stored as null, so blanking a field removes the value
		// instead of saving an empty string; defaults shown by setElement are saved as if they had
		// been typed.
		if (elementNameText.getText().length()  != 0) {
			element.setLabel(elementNameText.getText());
		} else {
			element.setLabel(null);
		}

		if (classTypeText.getText().length() != 0) {
			element.setImplClass(classTypeText.getText());
		} else {
			element.setImplClass(null);
		}

		if (iconNameText.getText().length() != 0) {
			element.setIconName(iconNameText.getText());
		} else {
			element.setIconName(null);
		}

		if (visualClassText.getText().length() != 0) {
			element.setWrapperClassType(visualClassText.getText());
		} else {
			element.setWrapperClassType(null);
		}

		if (visualTypeCombo.getText().length() != 0) {
			element.setVisualType(visualTypeCombo.getText());
		} else {
			element.setVisualType(null);
		}

		if (wizardClassText.getText().length() != 0) {
			element.setWizardClassType(wizardClassText.getText());
		} else {
			element.setWizardClassType(null);
		}

		if (descriptionText.getText().length() != 0) {
			element.setDocument(descriptionText.getText());
		} else {
			element.setDocument(null);
		}
		// The edit class is stored as the raw text, so an empty field becomes an empty string
		// rather than null.
		element.setEditClass(editClassText.getText());
		return true;
	}

	private void deleteCurrentElement(){
	}
	public void dispose(){
		super.dispose();
	}
	protected void checkSubclass(){
	}

	/**
	 * Keeps only the chosen file's base name. The dialog starts in the icons folder under the
	 * project root when the profile has a root path. getFileName gives the name part, backslashes
	 * become slashes, and everything through the last slash is dropped, so "set\a.gif" becomes
	 * "a.gif"; a name with no slash (index -1) is kept whole.
	 */
	final void setIconName() {
		FileDialog dialog = new FileDialog(getShell(),SWT.OPEN);
		// A single filter entry lists both extensions, separated by a semicolon, so gif and jpg
		// files show together.
		dialog.setFilterExtensions(new String[] { "*.gif;*.jpg;"});
		String root = profile.getProjectRootPath();
		if (root != null) {
			dialog.setFilterPath(root+"/icons");
		}
		String s = dialog.open();
		if (s != null) {
			s = dialog.getFileName();
			s = s.replace('\\','/');
			int index = s.lastIndexOf('/');
			iconNameText.setText(s.substring(index+1));
		}
	}

	/**
	 * The listener is added to both sub-panels and to this panel's list, so it hears changes from
	 * either tab and from fireContentChangedEvent; adding the same listener twice registers it
	 * twice here.
	 */
	public void addContentChangedListener(ContentChangedListener listener) {
		elementAttributePanel.addContentChangedListener(listener);
		elementChildPanel.addContentChangedListener(listener);
		if(contentChangedListeners == null) {
			contentChangedListeners = new Vector(10);
		}
		contentChangedListeners.addElement(listener);
	}

	/**
	 * Does nothing when no listener was ever added. Otherwise an element must be set, since the
	 * event carries the element's editor profile, and listeners are notified in registration
	 * order.
	 */
	public void fireContentChangedEvent() {
		if (contentChangedListeners == null) {
			return;
		}
		ContentChangedEvent evt = new ContentChangedEvent(element.getEditorProfile(), null, 0);
		for(int i = 0; i < contentChangedListeners.size(); i++) {
			ContentChangedListener listener =
					(ContentChangedListener)contentChangedListeners.elementAt(i);
			listener.contentChanged(evt);
		}
	}
	XMLNode definedClassType;
	public void setDefinedClassType(XMLNode _definedClassType) {
		definedClassType = _definedClassType;
		elementAttributePanel.setDefinedClassType(_definedClassType);
	}
	IProject project = null ;
	private XMLNode functionNode;
	private EditorProfile functionProfile;
	public void setProject(IProject _project) {
		project = _project;
		elementAttributePanel.setProject(_project);
	}
	public void setFunctionProfile(EditorProfile _profile) {
		functionProfile = _profile;
		elementAttributePanel.setFunctionProfile(_profile);
	}
	public void setFunctionXMLNode(XMLNode _node) {
		functionNode  = _node;
		elementAttributePanel.setFunctionXMLNode(_node);
	}

	/**
	 * Must be called before setElement, which reads the root element name and hands this profile
	 * to the child panel.
	 */
	public void setEditorProfile(EditorProfile _profile) {
		profile = _profile;
	}
}

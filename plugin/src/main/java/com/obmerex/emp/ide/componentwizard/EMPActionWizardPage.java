/*
 * A wizard page that collects a new component's basic data (project, package, class, name, result
 * states, child flag, catalog and description) in a form-toolkit section, with a second
 * collapsible section that embeds AttrComp for the parameters. Both sections work on the same
 * TypeModel given to the constructor. createControl builds the widgets and seeds them from the
 * model. update copies them back and must run after createControl, because the widget fields are
 * null until then. Parameter edits reach the model at once through AttrComp, while the basic
 * fields reach it only through update.
 */
package com.obmerex.emp.ide.componentwizard;

import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/*
 * Wizard page for entering the basic information and parameters of a new component
 */
public class EMPActionWizardPage extends WizardPage {
	private Combo catalogCombo;
	private TypeModel typeModel = null ;
	private Text descField;
	Text nameField;
	private Text statesField;
	Text classField ;
	private Text pkgField;
	private Text prjField;	
	private Button defineChildBtn;
	/**
	 * The toolkit is built when the page object is created, so the page has to be constructed on
	 * the SWT UI thread, where Display.getCurrent finds a display.
	 */
	private FormToolkit toolkit = new FormToolkit(Display
			.getCurrent());
	
	public EMPActionWizardPage(TypeModel typeModel) {
		super("wizardPage"); 
		this.typeModel = typeModel ;
		
		// The title comes from the model, so one page class can serve any component type the model
		// describes.
		setTitle(typeModel.getTitle());
		setDescription("Wizard Page description");
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(
			ECCIDEPlugin.getDefault(),
			"images/newElement.gif"));
	}
	
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(255, 255, 255));
		container.setLayout(new FillLayout());
		setControl(container);

		ScrolledForm scrolledForm = toolkit.createScrolledForm(container);
		// Once the form's area is shorter than 400 pixels, the scrolled form shows scroll bars
		// instead of squeezing the sections.
		scrolledForm.setMinHeight(400);
		Composite body = scrolledForm.getBody();
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.verticalSpacing = 0;
		gridLayout_1.marginWidth = 0;
		gridLayout_1.marginHeight = 0;
		gridLayout_1.horizontalSpacing = 0;
		body.setLayout(gridLayout_1);
		toolkit.paintBordersFor(body);

		Section section = toolkit.createSection(body, ExpandableComposite.TITLE_BAR
				| ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The basic-information section asks for 500 pixels of height and grabs spare space, so it
		// takes most of the page while the parameter section stays compact below it.
		gridData.heightHint = 500;
		section.setLayoutData(gridData);
		section.setText("基础信息");

		Composite composite = toolkit.createComposite(section, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		toolkit.paintBordersFor(composite);
		section.setClient(composite);

		toolkit.createLabel(composite, "项目", SWT.NONE);

		prjField = toolkit.createText(composite, null, SWT.NONE);
		// The project is fixed by the model, so it is shown disabled for reading only and is never
		// copied back in update.
		prjField.setEnabled(false);
		prjField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		prjField.setText(typeModel.project.getName());
				
		toolkit.createLabel(composite, "包名", SWT.NONE);

		pkgField = toolkit.createText(composite, null, SWT.NONE);
		pkgField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		toolkit.createLabel(composite, "组件ID（类名）", SWT.NONE);

		classField = toolkit.createText(composite, null, SWT.NONE);
		// When focus leaves a non-empty class field, its text is copied into the name field only
		// if the name is still empty, matching the ID-to-name rule in AttrComp.
		classField.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				if(classField.getText().length()>0){
					if(nameField.getText().length()==0){
						nameField.setText(classField.getText());
					}
				}
			}
		});
		classField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The default class name is set after the listener is added, but setText does not fire
		// focus events, so the name stays empty until the user leaves the class field.
		classField.setText(typeModel.getDefaultClassname()) ;
		
		
		toolkit.createLabel(composite, "组件名称", SWT.NONE);

		nameField = toolkit.createText(composite, null, SWT.NONE);
		nameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		toolkit.createLabel(composite, "处理结果", SWT.NONE);

		statesField = toolkit.createText(composite, null, SWT.NONE);
		statesField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The states text is loaded from the model here and written back to it in update.
		statesField.setText(typeModel.states) ;
		
		
		defineChildBtn = new Button(composite, SWT.CHECK);
		toolkit.adapt(defineChildBtn, true, true);
		defineChildBtn.setText("允许子元素");
		
		// The label and combo share this inner row composite, so together they take a single cell
		// of the two-column grid, beside the check box.
		Composite composite_1 = new Composite(composite, SWT.NONE);
		composite_1.setLayout(new RowLayout());   
		toolkit.adapt(composite_1);
		
		Label label_1 = new Label(composite_1, SWT.NONE);
		RowData rowData = new RowData();
		// A fixed label height of 17 pixels lines the text up with the combo in the row layout.
		rowData.height = 17;
		label_1.setLayoutData(rowData);
		toolkit.adapt(label_1, true, true);
		label_1.setText("所属分类");
		
		catalogCombo = new Combo(composite_1, SWT.NONE);
		
		toolkit.adapt(catalogCombo, true, true);		
		catalogCombo.setItems(typeModel.getCatalogs());
		
		Label label5 = new Label(composite, SWT.NONE);
		toolkit.adapt(label5, true, true);
		label5.setText("描述");

		// The description field is placed after the row composite, so it lands in the second
		// column and fills the remaining space of the section.
		descField = new Text(composite, SWT.BORDER);
		toolkit.adapt(descField, true, true);
		GridData gridData_1 = new GridData(SWT.FILL, SWT.FILL, true, true);
		descField.setLayoutData(gridData_1);
		
		// Without the EXPANDED style, the parameter section starts collapsed and the user opens it
		// with the twistie.
		Section section_1 = toolkit.createSection(body, ExpandableComposite.TITLE_BAR
				| ExpandableComposite.TWISTIE | ExpandableComposite.FOCUS_TITLE
				| ExpandableComposite.CLIENT_INDENT | ExpandableComposite.COMPACT);
		section_1.setLayoutData(new GridData(GridData.FILL, SWT.CENTER,
				true, false));
		section_1.setText("参数设置");

		// AttrComp gets the same model instance, so parameters added or deleted there are already
		// in the model when update runs.
		AttrComp attrComp = new AttrComp(section_1, SWT.NONE, typeModel);
		toolkit.adapt(attrComp);
		section_1.setClient(attrComp);
		// Without a profile, the child flag and catalog are disabled but still read in update, so
		// the model gets their current values (unchecked and the combo's text).
		if(!typeModel.useProfile()) {
			defineChildBtn.setEnabled(false);
			catalogCombo.setEnabled(false);
		}
		if(typeModel.useStatus()) {
			statesField.setEnabled(true);
		} else {
			statesField.setEnabled(false);
		}
	}	
	
	/**
	 * Each call overwrites these model fields with the current widget text, even if it is empty,
	 * and returns the same model instance that was passed to the constructor.
	 */
	public TypeModel update() {
		typeModel.className = classField.getText() ;
		typeModel.pkgName = pkgField.getText() ;
		typeModel.defineChild = defineChildBtn.getSelection() ;
		typeModel.setElementName(nameField.getText()) ;
		typeModel.setDocument(descField.getText());
		typeModel.destCatalog = catalogCombo.getText() ;
		typeModel.states = statesField.getText() ;
		return typeModel ;
	}	

	/**
	 * The toolkit is disposed before the page so that the resources it created are released along
	 * with the page's controls.
	 */
	public void dispose() {
		toolkit.dispose();
		super.dispose();
	}
	
}

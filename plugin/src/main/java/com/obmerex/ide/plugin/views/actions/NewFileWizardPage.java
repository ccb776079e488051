/*
 * Builds a wizard page with a name field that is checked on every key release, and a list of
 * templates read from .tpl files when the page is constructed. Templates are loaded first from the
 * plugin's buildDef/wizards/<templateId> folder and then from the project's
 * designFiles/commons/wizards/<templateId> folder. A project template with the same base file name
 * replaces a plugin one, because both go into one Hashtable. Selecting a template shows its desc
 * text and paints its image. getTemplateId returns the template's fileName property, and dispose
 * frees the cached images.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for entering a new file name and choosing one of the
 * available templates (*.tpl) of the given template type.
 */
 
public class NewFileWizardPage extends WizardPage {
	private Text templateDescText;
	private static String baseFolder = "buildDef/wizards/";
	private List templateList;
	/**
	 * Package-visible so the owning wizard can read the typed name through getFileName.
	 */
	Text fileNameTextField;
	private String title;
	private String idtext;
	/**
	 * Subfolder name under the template folders; it is also passed to IDEContent.getFile for the
	 * duplicate check.
	 */
	String templateId;
	private Label templateImageLabel;
	private PaintListener imagePaintListener;
	/**
	 * Maps each .tpl base name (for example "form" for form.tpl) to its parsed TemplateObj.
	 */
	private Hashtable templates = new Hashtable();
	Label msglabel;
	IProject project;

	public NewFileWizardPage(IProject project, String title,String idtext,String templateId) {
		super("wizardPage");
		setTitle("EMP Application");
		setDescription(title);
		this.title = title;
		this.idtext = idtext;
		this.templateId = templateId;
		this.project = project;
		// Runs in the constructor, before createControl, so the list can be filled as soon as the
		// controls exist.
		setTemplates(templateId);
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new FillLayout());
		setControl(container);
		
		Composite composite = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		Label label = new Label(composite, SWT.NONE);
		label.setText("Label");
		label.setText(idtext);
		fileNameTextField = new Text(composite,SWT.BORDER);
		fileNameTextField.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e){
				// A null project skips the live duplicate check entirely; NewGRDAction opens this
				// page that way.
				if(project==null){
					return;
				}
				String fileId = fileNameTextField.getText();
				if(IDEContent.getFile(project,fileId,templateId) != null ){
					msglabel.setText("同名文件已经存在");
					msglabel.setForeground(SWTResourceManager.getColor(255,0,0));
				}else{
					msglabel.setText("名称可使用");
					msglabel.setForeground(SWTResourceManager.getColor(0, 0, 0));
				}
			}
		});
		GridData gridData= new GridData(GridData.HORIZONTAL_ALIGN_FILL|GridData.VERTICAL_ALIGN_CENTER);
		gridData.grabExcessHorizontalSpace=true;
		fileNameTextField.setLayoutData(gridData);
		
		// The empty label fills the first grid column, so the message label lines up under the
		// text field in the second column.
		new Label(composite, SWT.NONE);
		msglabel =new Label(composite,SWT.NONE);
		GridData data= new GridData(GridData.HORIZONTAL_ALIGN_FILL|GridData.VERTICAL_ALIGN_CENTER);
		data.grabExcessHorizontalSpace=true;
		msglabel.setLayoutData(data);
		Group group = new Group(composite,SWT.NONE);
		group.setLayout(new FillLayout());
		// The group spans both columns and takes all remaining space in both directions.
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		SashForm sashForm = new SashForm(group,SWT.NONE);
		sashForm.setCapture(true);
		templateList = new List(sashForm,SWT.BORDER);
		
		templateList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectTemplate();
			}
	
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Composite composite_1 = new Composite(sashForm,SWT.NONE);
		final GridLayout gridLayout_1 = new GridLayout();
		composite_1.setLayout(gridLayout_1);
		templateDescText = new Text(composite_1,SWT.MULTI|SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER);
		templateDescText.setEditable(false);
		GridData gy = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Fixed height hint keeps the description short, so the image label below gets the rest of
		// the column.
		gy.heightHint = 41;
		templateDescText.setLayoutData(gy);
		templateImageLabel = new Label(composite_1,SWT.NONE);
		templateImageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Hashtable enumeration order is not defined, so the list order does not follow file
		// order.
		Enumeration tkeys = templates.keys();
		while(tkeys.hasMoreElements()){
			String key = (String)tkeys.nextElement();
			TemplateObj obj = (TemplateObj)templates.get(key);
			// The list shows the template's id property when there is one, otherwise the file base
			// name. The object is stored under that same text, which is how selectTemplate and
			// getTemplateId find it again.
			if(obj.getId() != null){
				key = obj.getId();
			}
			templateList.add(key);
			templateList.setData(key,obj);
		}
		// selectTemplate reads the first selected item, so it runs only when a template was loaded.
		if(templateList.getItemCount() > 0){
			templateList.setSelection(0);
			selectTemplate();
		}
		// The template list takes one quarter of the sash width and the preview takes three
		// quarters.
		sashForm.setWeights(new int[] { 1, 3 });
	}

	/**
	 * Requires a current selection; it reads item 0 of the selection array.
	 */
	public void selectTemplate(){
		String key = templateList.getSelection()[0];
		final TemplateObj templateObj = (TemplateObj) templateList.getData(key);
		templateDescText.setText(templateObj.getDesc() == null ? "" : templateObj.getDesc());
		// Removes the previous listener so that only the current template's image is painted.
		if(imagePaintListener != null){
			templateImageLabel.removePaintListener(imagePaintListener);
		}
		templateImageLabel.addPaintListener(imagePaintListener = new PaintListener(){
			public void paintControl(PaintEvent e) {
				try{
					
					Rectangle rect = templateObj.getImage().getBounds();
					Rectangle rect1 = templateImageLabel.getBounds();
					int w = rect1.width;
					// Each side is clipped to the label's size, and the whole image is then scaled
					// into w × h. For example, a 300×200 image in a 250×400 label is squeezed to
					// 250×200.
					if(rect.width<w){
						w = rect.width;
					}
					int h = rect1.height;
					if(rect.height<h){
						h = rect.height;
					}
					// Clears the whole label first so no part of a previously drawn image remains.
					e.gc.fillRectangle(0,0,rect1.width,rect1.height);
					e.gc.drawImage(templateObj.getImage(),rect.x,rect.y,rect.width,rect.height,0,0,w,h);
				}catch(Exception e1){
				}
			}
			
		});
		// Forces a repaint so the new listener runs right away.
		templateImageLabel.redraw();
	}
	private void setTemplates(String templateId){
		/**
		 * 通过 共通插件调用bcp提供的模板
		 */
		String folderName = ECCIDEPlugin.getDir(new StringBuffer().append(baseFolder).append(templateId).toString());
		if (folderName == null || folderName.length() == 0) {
			// Returning here also skips the project's template folder below.
			return;
		}

		File templateDir = new File(folderName);
		if (!templateDir.exists()) {
			return;
		}
		File[] files = templateDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (!file.getName().endsWith(".tpl")) {
				continue;
			}
			try {
				// The template key is the name before the last dot, so "order.list.tpl" gives
				// "order.list".
				String aTemplateId =file.getName().substring(0,file.getName().lastIndexOf("."));
				// A file that fails to parse throws from the TemplateObj constructor and is left
				// out.
				templates.put(aTemplateId,new TemplateObj(file));
			} catch (Exception e) {
			}
		}
		/**
		 * 通过 designFiles 调用bcp工程提供的模板
		 */
		if(project == null ){
			return ;
		}
		
		// Project templates are put after the plugin ones, so an equal key overwrites the plugin
		// entry.
		folderName = new StringBuffer().append(project.getLocation().toOSString()).append("/designFiles/commons/wizards/").append(templateId).toString();
		if (folderName == null || folderName.length() == 0) {
			return;
		}
		templateDir = new File(folderName);
		if (!templateDir.exists()) {
			return;
		}
		files = templateDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (!file.getName().endsWith(".tpl")) {
				continue;
			}
			try {
				String aTemplateId =file.getName().substring(0,file.getName().lastIndexOf("."));
				templates.put(aTemplateId,new TemplateObj(file));
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Holds one .tpl file parsed into key=value properties; id, desc, fileName and image are the
	 * keys the page reads.
	 */
	class TemplateObj{
		private Image image = null;
		private File templateFile;
		private Properties properties = new Properties();
		public TemplateObj(File templateFile)throws Exception{
			this.templateFile = templateFile;
			String str;
			String lastKey = "";
			try{
				FileReader fr = new FileReader(templateFile);
				LineNumberReader reader = new LineNumberReader(fr);
				while((str = reader.readLine()) != null){
					// Empty lines are skipped and do not end a multi-line value.
					if(str.length()==0)continue;
					// a line without '=' continues the value of the previous key
					if(str.indexOf("=") == -1){
						// For example, "desc=First" followed by "more" stores desc as
						// "First\r\nmore".
						str = new StringBuffer().append(properties.get(lastKey)).append("\r\n").append(str).toString();
						properties.put(lastKey,str);
					}else{
						// Keys and values are not trimmed, so "id = x" sets the key "id " and not
						// "id".
						String key = str.substring(0,str.indexOf("="));
						String value= str.substring(str.indexOf("=")+1);
						properties.put(key,value);
						lastKey = key;
					}
				}
				reader.close();
				fr.close();
			}catch(Exception e){
				e.printStackTrace();
				// Rethrown so that setTemplates drops this template.
				throw e;
			}
		}
		
		public Image getImage(){
			// The image is created once and cached; dispose releases it.
			if(image != null)return image;
			try{
				// First looks for the image under the plugin's template folder for this page's
				// templateId.
				image = new Image(null,ECCIDEPlugin.getFile(new StringBuffer().append(baseFolder).append(templateId).append("/").append(properties.getProperty("image")).toString()));
			}catch(Exception e){
				try{
					String temp = templateFile.getPath();
					// Fallback: the image path is resolved relative to the .tpl file's own
					// directory. For /p/wizards/grd/a.tpl with image=a.png, this gives
					// /p/wizards/grd/a.png. If both attempts fail, null is returned.
					temp = temp.substring(0,temp.lastIndexOf(templateFile.getName()));
					image = new Image(null, new StringBuffer().append(temp).append(properties.getProperty("image")).toString());
				}catch(Exception e1){
				}
			}
			return image;
		}
		public String   getId(){
			return properties.getProperty("id");
		}
		public String getFileName(){
			return properties.getProperty("fileName");
		}
		public String getDesc(){
			return properties.getProperty("desc");
		}
	}
	public String getFileName()
	{
		return fileNameTextField.getText();
	}
	public void dispose()
	{
		// Disposes every cached template image, including those of templates that were never
		// selected but were painted earlier.
		Enumeration e = templates.elements();
		while(e.hasMoreElements()){
			TemplateObj obj = (TemplateObj)e.nextElement();
			if(obj.image != null && !obj.image.isDisposed()){
				obj.image.dispose();
			}
			obj.image = null;
		}
		super.dispose();
	}
	public String getTemplateId()
	{
		// Returns an empty string when nothing is selected, because indexing an empty selection
		// throws. It returns null when the template has no fileName property.
		try{
			String key = templateList.getSelection()[0];
			TemplateObj templateObj = (TemplateObj) templateList.getData(key);
			return templateObj.getFileName();
		}catch(Exception e){
			return "";
		}
	}
	
	
	
}

/*
 * Wizard page for picking a table model file from the project's designFiles/tables tree and
 * showing its id, Chinese name, physical table name and description. The tree content provider
 * lists subfolders and files with the "table" extension. A selection loads the file through
 * XMLLoader and keeps its TableModel child in selectModel, which getSelectModel hands to the
 * wizard. A selection that is not a loadable file with a TableModel child clears the four fields
 * and sets selectModel to null.
 */
package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class RefModelSelectPage extends WizardPage {
	private Text infoText;
	private Text dbTableText;
	private Text cnnameText;
	private Text idText;
	private Tree tree;

	/**
	 * Gives files and folders their resource name and a plugin icon (table or folder); other
	 * elements fall back to the default LabelProvider behaviour.
	 */
	static class TreeLabelProvider extends LabelProvider {
		final RefModelSelectPage page;

		TreeLabelProvider(RefModelSelectPage page) {
			this.page = page;
		}

		public String getText(Object element) {
			if (element instanceof IFile) {
				return ((IFile) element).getName();
			}
			if (element instanceof IFolder) {
				return ((IFolder) element).getName();
			}
			return super.getText(element);
		}

		public Image getImage(Object element) {
			if (element instanceof IFile) {
				return ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),
						"icons/tablemodel/table.gif");
			}
			if (element instanceof IFolder) {
				return ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),
						"icons/tablemodel/folder.gif");
			}
			return super.getImage(element);
		}
	}

	class TreeContentProvider implements IStructuredContentProvider,
			ITreeContentProvider {

		// deal with parent
		public Object[] getElements(Object inputElement) {
			// A project input yields a single root, the designFiles/tables folder handle. If that
			// folder does not exist, members() below throws CoreException, which is swallowed, so
			// the folder shows with no children.
			if (inputElement instanceof IProject) {
				IProject project = (IProject) inputElement;
				IFolder folder = project.getFolder("designFiles/tables");
				return new Object[] { folder };
			}
			if (inputElement instanceof IFolder) {
				IFolder folder = (IFolder) inputElement;
				try {
					List retObjs = new ArrayList();
					IResource[] res = folder.members();
					for (int i = 0; i < res.length; i++) {
						// Folders are added without checking their contents, so empty or
						// table-free subfolders still appear; files count only when their
						// extension is exactly "table".
						if (res[i] instanceof IFolder) {
							retObjs.add(res[i]); // 添加子目录
						} else if (res[i] instanceof IFile
								&& "table".equals(((IFile) res[i])
										.getFileExtension())) {
							retObjs.add(res[i]); // 添加表模型文件
						}
					}
					return retObjs.toArray();
				} catch (CoreException e) {
				}
			}
			return null;
		}

		// deal with children
		public Object[] getChildren(Object parentElement) {
			// Children reuse getElements, so each folder expands recursively by the same filter.
			return getElements(parentElement);
		}

		public boolean hasChildren(Object element) {
			// Every folder reports children even when empty, so it always shows an expand arrow;
			// files are always leaves.
			if (element instanceof IProject || element instanceof IFolder)
				return true;
			return false;
		}

		public Object getParent(Object element) {
			return null;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
	private IProject project = null;
	private XMLLoader xmlLoader = null;
	private XMLNode selectModel = null;

	/**
	 * Create the wizard.
	 */
	public RefModelSelectPage(IProject project) {
		super("wizardPage");
		setTitle("Wizard Page title");
		setDescription("Wizard Page description");
		this.project = project;
	}

	/**
	 * Create contents of the wizard.
	 * 
	 * @param parent
	 */
	@Override
	public void createControl(Composite parent) {
		// Two equal-width columns: the tree on the left and the detail form on the right.
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout(2, true));

		setControl(container);

		final TreeViewer treeViewer = new TreeViewer(container, SWT.BORDER);
		
		tree = treeViewer.getTree();
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));

		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		Label label = new Label(composite, SWT.NONE);
		label.setText("模型ID：");

		idText = new Text(composite, SWT.BORDER);
		GridData gd_idText = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		idText.setLayoutData(gd_idText);

		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setText("中文名称：");

		cnnameText = new Text(composite, SWT.BORDER);
		GridData gd_cnnameText = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		cnnameText.setLayoutData(gd_cnnameText);

		Label label_2 = new Label(composite, SWT.NONE);
		label_2.setText("物理表名：");

		dbTableText = new Text(composite, SWT.BORDER);
		GridData gd_dbTableText = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		dbTableText.setLayoutData(gd_dbTableText);

		Label label_3 = new Label(composite, SWT.NONE);
		label_3.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false,
				false));
		label_3.setText("描述名称：");

		infoText = new Text(composite, SWT.BORDER);
		GridData gd_infoText = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		// A fixed height hint of 99 makes the description box taller than the single-line fields.
		gd_infoText.heightHint = 99;
		infoText.setLayoutData(gd_infoText);

		// 设置内容器
		treeViewer.setContentProvider(new TreeContentProvider());

		// 标签器
		treeViewer.setLabelProvider(new TreeLabelProvider(this));
		
		// 设置输入项
		treeViewer.setInput(project);

		// 展开所有链接
		treeViewer.expandAll();
		
		// setInput(project) above makes the tables folder the tree root, and expandAll opens every
		// level before this listener is attached.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				final IStructuredSelection selections = (IStructuredSelection)treeViewer.getSelection();
				Object obj = selections.getFirstElement();
				// Only files are loaded; selecting a folder or clearing the selection falls
				// through to the reset below.
				if(obj != null && obj instanceof IFile){
					IFile file = (IFile)obj;
					file.getLocation().toOSString();
					XMLNode modelNode = loadXMLContent(file.getLocation().toOSString());
					// A file that parses but has no TableModel child also falls through and clears
					// the form.
					if(modelNode != null && modelNode.getChild("TableModel") != null){
						modelNode = modelNode.getChild("TableModel");
						selectModel = modelNode;
						// Appending "" means a null attribute value shows as the text "null"
						// instead of failing in setText.
						idText.setText(modelNode.getAttrValue("id") + "");
						cnnameText.setText(modelNode.getAttrValue("cnname") + "");
						dbTableText.setText(modelNode.getAttrValue("dbTableName") + "");
						try {
							// The description comes from the #text child of TableInfo; if either
							// child is missing, the exception path leaves the field empty.
							infoText.setText(modelNode.getChild("TableInfo").getChild("#text").getTextValue());
						} catch (Exception e) {
							infoText.setText("");
						}
						// Returning here skips the reset, so selectModel keeps the model just
						// loaded.
						return;
					}
				}
				// Reached for folders, empty selections, unreadable files and files without a
				// TableModel child.
				idText.setText("");
				cnnameText.setText("");
				dbTableText.setText("");
				infoText.setText("");
				selectModel = null;
			}
		});
	}

	/**
	 * The loader is created once on first use and reused for later selections; any load failure
	 * returns null, which the listener treats as no model.
	 */
	private XMLNode loadXMLContent(String filePath) {
		if(xmlLoader == null){
			xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		}
		try {
			return (XMLNode)xmlLoader.loadXMLFile(filePath);
		} catch (Exception e) {
			return null;
		}
	}
	 /**
	  * 获取选中的左右模型
	  * 
	  * @return
	  */
	 public XMLNode getSelectModel(){
		 // Null until a table file with a TableModel child is selected, and again after any
		 // selection that does not qualify.
		 return selectModel;
	 }
	 
		/**
		 * 通过左右模型入口设置
		 * 向导的标示
		 * One2OneRef 一对一关联
		 * One2MultiRef 一对多关联
		 * 
		 * @param wizardType
		 */
		public void setWizardType(String wizardType){
			// Other values keep the placeholder title and description from the constructor.
			if(RefModelWizard.One2OneRef.equals(wizardType)){
				setTitle("从表选择");
				setDescription("请选择需要关联的从表：1-1关联");
			}else if(RefModelWizard.One2MultiRef.equals(wizardType)){
				setTitle("子表选择");
				setDescription("请选择需要关联的子表：1-n关联");
			}
		}

}

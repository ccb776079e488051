/*
 * Shows the available modules as a checkbox tree whose input is an XML node of module definitions.
 * Modules marked default="true" are gray-checked when their labels are built. Installed modules
 * are gray-checked and tagged installed="true" by checkGray. Checking a node copies its state to
 * its direct, non-grayed children. getSelectNode collects copies of the checked "module" nodes
 * that are not installed, so default modules are included but installed ones are not.
 */
package com.obmerex.ide.module;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The check box tree panel used to select modules
 */

public class ModuleTreePanel extends Composite {

	/** The tree control */
	private CheckboxTreeViewer checkboxTreeViewer;
	/**
	 * Tree input. checkGray adds installed="true" attributes to these nodes.
	 */
	private XMLNode modules;
	/**
	 * May be null, in which case only default modules are gray-checked.
	 */
	private XMLNode installedModules; 

	/**
	 * Constructor for ModuleTreePanel
	 * 
	 * @param parent
	 * @param currentModules 所有可用的模块
	 * @param installedModules 已经安装的模块
	 */
	public ModuleTreePanel(Composite parent, XMLNode currentModules, XMLNode installedModules) {
		super(parent, SWT.NONE);
		this.modules = currentModules;
		this.installedModules = installedModules;
		

		setLayout(new FillLayout());
		checkboxTreeViewer = new CheckboxTreeViewer(this, SWT.FULL_SELECTION | SWT.BORDER);
		
		checkboxTreeViewer.setContentProvider(new ModuleTreeCP());
		checkboxTreeViewer.setLabelProvider(new ModuleTreeLP(this));
		
		checkboxTreeViewer.setInput(currentModules);
		try {
			// Any exception stops the marking of the remaining installed modules without any error
			// shown.
			checkGray();
		} catch (Exception ex) {
		}
		
		checkboxTreeViewer.addCheckStateListener(
				new ICheckStateListener() {
					public void checkStateChanged(CheckStateChangedEvent event) {
						
						XMLNode node = (XMLNode)event.getElement();
						// Grayed nodes are forced back to checked, so default and installed
						// modules cannot be unchecked. The event's new state still spreads to the
						// children below.
						boolean grayed = checkboxTreeViewer.getGrayed(node);
						if(grayed)
							checkboxTreeViewer.setChecked(node, true);
						
						boolean checked = event.getChecked();

						// Only direct children are updated. Grandchildren keep their state, and
						// grayed children are never changed.
						Vector childs = node.getChilds();
						if(childs == null)
							return;
						for(int i = 0;i<childs.size();i++){
							grayed = checkboxTreeViewer.getGrayed(childs.elementAt(i));
							if(!grayed)
								checkboxTreeViewer.setChecked(childs.elementAt(i), checked);
						}
					}
				});
    }

	/**
	 * Dispose the panel
	 */
	public void dispose() {
		super.dispose();
	}

	/**
	 * Make sure the panel can be subclassed
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
	}

	/**
	 * ContentProvider class for the ModuleTree
	 */
	class ModuleTreeCP implements ITreeContentProvider {

        public Object[] getChildren(Object obj)
        {
            // Children and top-level elements come from the same rule: the direct child nodes of
            // an XMLNode.
            return getElements( obj );            
        }

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object obj) {
	    	// An XMLNode is expandable only if it has children and at least one "module" child.
	    	// Anything else reports true.
	    	if(obj instanceof XMLNode){
	    		XMLNode node = (XMLNode)obj;
	    		Vector childs = node.getChilds();
	    		if(childs==null || childs.size()==0)
	    			return false;
	    		if(node.findChild("module") == null)
	    			return false;
	    	}
			return true;
        }

		/**
		 * 得到对象对应的所有子对象
		 */
		public Object[] getElements(Object obj) {
            if(obj instanceof XMLNode){
                XMLNode node = (XMLNode)obj;
                // Returns all child nodes in order. Non-XMLNode input gives null.
                return node.getChilds().toArray(); 
            }
            else 
                return null;
		}

		public void dispose() {}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}		
	}
	

	/**
	 * LabelProvider class for the ModuleTree
	 */
	static class ModuleTreeLP extends LabelProvider {

		final ModuleTreePanel modulePanel;
		ModuleTreeLP(ModuleTreePanel panel){
			modulePanel = panel;
		}

		/**
		 * Building a label also gray-checks nodes with default="true". A default module is
		 * therefore locked only once its label has been requested.
		 */
		public String getText(Object element) {
			if(!(element instanceof XMLNode))
				return "";
			
			XMLNode curNode = (XMLNode)element;
			String text = curNode.getAttrValue("id");
			String version = curNode.getAttrValue("version");
			String defaultInstall = curNode.getAttrValue("default");
			if("true".equals(defaultInstall))
				modulePanel.checkboxTreeViewer.setGrayChecked(curNode, true);
			boolean installed = false;
			if(version!=null && version.length()>0)
				text = new StringBuffer(String.valueOf(text)).append(" ").append(version).append(" ").toString();
			String desc = curNode.getAttrValue("desc");
			if(desc!=null && desc.length()>0)
				text = new StringBuffer(String.valueOf(text)).append("——").append(desc).toString();
			
			return text;
		}
	}

	//设定已经安装的模块，不允许用户操作
	private void checkGray(){
		// Expands two levels so that the second-level items exist and get their labels, which
		// applies the default gray checks to them.
		checkboxTreeViewer.expandToLevel(2);
		// The labels gray-check the default modules, but setInput restores the check states of
		// before its refresh over those of the top-level items: their labels are built again.
		checkboxTreeViewer.update(modules.getChilds().toArray(), null);
		if(installedModules==null)
			return;
		Vector childs = installedModules.getChilds();
		for(int i=0;i<childs.size();i++){
			XMLNode node = (XMLNode)childs.elementAt(i);
			if("module".equals(node.getNodeName())){
				String id = node.getAttrValue("id");
				// Installed entries are matched by id, ignoring case, against the "module"
				// children of the available list. The installed attribute set here is what
				// getSelectNode uses to skip them.
				XMLNode module = modules.findIgnoreCaseThrowChildNode("module",id);
				module.setAttrValue("installed", "true");
				checkboxTreeViewer.setGrayChecked(module, true);
			}
		}
	}
	
	//得到被选中的组件包
	public XMLNode getSelectNode(){
		// Builds a new "SelectedNode" on each call from the viewer's current checked items.
		// Non-module nodes and installed modules are skipped.
		XMLNode result = new XMLNode("SelectedNode");
		Object[] selects = checkboxTreeViewer.getCheckedElements();
		for(int i=0;i<selects.length;i++){
			XMLNode node = (XMLNode)selects[i];
            String installed = node.getAttrValue("installed");
            if("true".equals(installed))
                continue;
            if("module".equals(node.getNodeName()))
            	result.add((XMLNode)node.clone());
		}
		return result;
	}
}

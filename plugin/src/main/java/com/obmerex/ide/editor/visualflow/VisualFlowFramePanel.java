/*
 * A flow-diagram editor panel built on the generic visual editor frame. Its constructor swaps the
 * inherited unit button for a link toggle and a fold toggle. doLink turns a finished link into a
 * "transition" XML node under the source element. When isMainFlow is false, doLink, removeElement
 * and setActivateWrapper only accept elements that sit under an "ExtendedAction" element.
 * addMaximizedItem adds a button that opens a modal window holding a copy of this panel, then
 * reloads this panel from xmlContent once that window closes.
 */
package com.obmerex.ide.editor.visualflow;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;
import com.obmerex.ide.visualeditor.VisualElementWrapper;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.io.FileWriter;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

/**
 * <p>Title: VisualFlowFramePanel.java</p>
 *
 * <p>Description:流程图面板的实现，可以对各种元素进行可视化编辑
 * </p>
 */
public class VisualFlowFramePanel extends VisualEditorFramePanel {

	/** 主流程标记 */
	private boolean isMainFlow	= true;
	
	//管理区
	private ToolItem linkItem;
	/**
	 * visualFlowPanel的构造函数
	 * @param parent  父面板
	 * @param style  样式
	 */
	public VisualFlowFramePanel(Composite parent,int style){
		// The superclass builds toolBar, workingArea and unitToolItem used below; disposing
		// unitToolItem removes that button so it does not sit beside the flow tools.
		super(parent,style);
		unitToolItem.dispose();
		//管理区
		linkItem = new ToolItem(toolBar, SWT.CHECK);
		linkItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				beginLink();
			}
		});
		linkItem.setToolTipText(Messages.getString("VisualFlowFramePanel.State_transition_1")); //$NON-NLS-1$
		linkItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class,
						"/images/action.gif")); //$NON-NLS-1$
		
		//折叠按钮的实现
		final ToolItem foldItem = new ToolItem(toolBar, SWT.CHECK);
		foldItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each click hides or shows the nodes currently selected in the working area.
				workingArea.foldSelectNode();
			}
		});
		foldItem.setToolTipText("隐藏节点");
		foldItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class,
				"/images/fold.gif")); //$NON-NLS-1$
		
		
		super.workingArea.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
	}
	

	/**
	 * beginLink方法的实现，开始从一个节点到另一个节点的联接
	 */
	final void beginLink(){
		// The working area tracks the drag between nodes; the link button stays pressed until
		// doLink or cancelCurrentAction clears it.
		workingArea.beginLink();
	}
	/**
	 * 执行从src到dst元素的联接动作
	 * @param src  源
	 * @param dst  目标
	 */
	public void doLink(VisualElementWrapper src,VisualElementWrapper dst){
		// The button is released before the checks, so a rejected link also leaves link mode
		// visibly off.
		linkItem.setSelection(false);
		// Outside the main flow, a new transition is allowed only when the source's parent element
		// is "ExtendedAction"; otherwise a message is shown and nothing is added.
		if(!isMainFlow){
			String parentName = src.getParentWrapper().getElement().getElementName();
			String name = src.getElement().getElementName();
			if(!"ExtendedAction".equals(parentName)){
				MessageDialog.openInformation(this.getShell(),"Message", "You can't change the main flow!");
				
				return;
			}
		}
		// The transition points to its target by name: dest is copied from the destination's
		// "name" attribute, which removeElement later matches to delete dangling transitions.
		XMLNode node = new XMLNode();
		node.setNodeName("transition"); //$NON-NLS-1$
		node.setAttrValue("name",getObjectName("transition")); //$NON-NLS-1$ //$NON-NLS-2$
		node.setAttrValue("dest",dst.getAttrValue("name")); //$NON-NLS-1$ //$NON-NLS-2$
		
		TransitionWrapper wrapper = new TransitionWrapper(src,dst,node,profile);
		wrapper.editor = this;
		// The node becomes a child of the source's XML node, so a transition's owning element is
		// the source's parent, two wrapper levels up, as the guards below assume.
		src.getXMLNode().add(node);
		super.addWrapper(src, wrapper);
		// The new transition is selected and then recorded as the current action in the working
		// area.
		super.setActivateWrapper(wrapper);
		workingArea.saveCurrentAction();
	}

	/**
	 * Besides the inherited cancel, releases the link toggle so the button matches the cancelled
	 * state.
	 */
	public void cancelCurrentAction() {
		super.cancelCurrentAction();
		linkItem.setSelection(false);
	}
	
	/**
	 * 测试主函数
	 * @param argv  命令行参数
	 */
	public static void main(String[] argv){
		// Test harness: loads the profile resource, opens testFlow.xml, runs the event loop, then
		// writes the edited content back to testFlow.xml; load errors are printed and the window
		// still opens.
		Display display = new Display();
    Shell shell     = new Shell(display);
    shell.setLayout(new FillLayout());
    shell.setText(Messages.getString("VisualFlowFramePanel.Test_Frame_8")); //$NON-NLS-1$
    final VisualFlowFramePanel test = new VisualFlowFramePanel(shell,SWT.BORDER);
    try{
    		
    	String fileName = "/profiles/srvActionProfile.xml";   //$NON-NLS-1$

        XMLLoader xmlLoader = new XMLLoader();
        xmlLoader.addObjectMaker(new ProfileObjectMaker());
        EditorProfile profile = (EditorProfile)xmlLoader.loadXMLFile(fileName);
        if(profile!=null){
        	test.setEditorProfile(profile);
        	test.loadXMLFile("testFlow.xml"); //$NON-NLS-1$
        	if(profile.getTitle()!=null){
        		shell.setText(profile.getTitle());
        	}
	}
    }catch(Exception e){
    	e.printStackTrace();
    }
    shell.open();
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) display.sleep();
    }
    display.dispose();
    
    // Runs only after the window is closed and the display disposed, so it saves every edit made
    // in the session.
    try{
        FileWriter fw = new FileWriter("testFlow.xml"); //$NON-NLS-1$
        fw.write(test.getXMLStringContent());
        fw.close();
     }catch(Exception e){
     	e.printStackTrace();
     }
	}

	public void removeElement(VisualElementWrapper wrapper){
		// Null input does nothing.
		if(wrapper == null)return;
		// For a transition the owning element is the grandparent (transition, source element, its
		// parent); for other elements it is the direct parent; both must be "ExtendedAction" when
		// editing a non-main flow.
		if(!isMainFlow){
			String parentName = null;
			String name = wrapper.getElement().getElementName();
			if("transition".equals(name)){ //$NON-NLS-1$
				parentName = wrapper.getParentWrapper().getParentWrapper().getElement().getElementName();	
			}else{
				parentName = wrapper.getParentWrapper().getElement().getElementName();
			}
			if(!"ExtendedAction".equals(parentName)){ //$NON-NLS-1$
				MessageDialog.openInformation(this.getShell(),"Message", "You can't change the main flow!"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}
		super.removeElement(wrapper);
		// Removing an action or extend point also removes every transition whose dest equals its
		// name; e.g. deleting action "check" drops each transition with dest="check", whatever its
		// source.
		if(wrapper instanceof ActionElementWrapper || wrapper instanceof FlowExtendPointElementWrapper){
			String objName = wrapper.getAttrValue("name"); //$NON-NLS-1$
			// A copy is scanned so the loop indices stay valid if the removals shrink the element
			// list.
			Vector elements = (Vector)super.getVisualElements().clone();
			for(int i=0;i<elements.size();i++){
				VisualElementWrapper aWrapper = (VisualElementWrapper)elements.elementAt(i);
				if(aWrapper instanceof TransitionWrapper){
					if(objName.equals(aWrapper.getAttrValue("dest"))){ //$NON-NLS-1$
						super.removeElement(aWrapper);
					} 
				}
			}
			return;
		}
	}
	public void setActivateWrapper(Wrapper wrapper){
		// Every wrapper passed here must be a VisualElementWrapper, or the cast fails.
		VisualElementWrapper vWrapper =(VisualElementWrapper)wrapper;
		// Hidden elements are never activated, and the root is always activated. In a non-main
		// flow only an "ExtendedAction" element and the elements and transitions under one are
		// activated; other clicks are ignored silently.
		if(!vWrapper.getIsShow()){
			return;
		}
		if(wrapper == getRootElement()){
			super.setActivateWrapper(wrapper);
			return;
		}
		if(!isMainFlow){
			String parentName = null;
			String name = wrapper.getElement().getElementName();
			if("ExtendedAction".equals(name)){
				super.setActivateWrapper(wrapper);
				return;
			}
			if("transition".equals(name)){ //$NON-NLS-1$
				parentName = vWrapper.getParentWrapper().getParentWrapper().getElement().getElementName();	
			}else{
				parentName = vWrapper.getParentWrapper().getElement().getElementName();
			}
			if(!"ExtendedAction".equals(parentName)){ //$NON-NLS-1$
				return;
			}else{
				super.setActivateWrapper(wrapper);
				return;
			}
		}else{
			super.setActivateWrapper(wrapper);
		}
	}
	
	/**
	 * 主流程标记
	 * @return
	 */
	public boolean isMainFlow() {
		return isMainFlow;
	}
	/**
	 * 设置主流程标记
	 * @param isMainFlow 主流程标记
	 */
	public void setMainFlow(boolean isMainFlow) {
		this.isMainFlow = isMainFlow;
	}
	
	
	public void addMaximizedItem() {
		// Not added by the constructor; a caller must invoke this to get the maximize button.
		final ToolItem maximizedItem = new ToolItem(toolBar, SWT.PUSH);
		maximizedItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				maximizedEditPrivateFlow();
			}
		});
		maximizedItem.setToolTipText("最大化");
		maximizedItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class,
						"/images/maximized.gif")); //$NON-NLS-1$
	}
	
	/**
	 * 创建新窗口
	 */
	final void maximizedEditPrivateFlow() {
		// The modal child shell holds a copy built by clone; the nested event loop blocks here
		// until it closes, and then this panel is reloaded from xmlContent.
		final Shell parent = this.getShell();

		final Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE); 
		shell.setLayout(new FillLayout());
		shell.setText("Visual Editor"); //$NON-NLS-1$
		clone(shell);
		// 是否最大化显示
		shell.setMaximized(true);
		
		shell.open();
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		try {
			setXMLContent(xmlContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 克隆出一个实例
	 * @param shell
	 */
	private VisualFlowFramePanel clone(Shell shell) {
		// The copy shares this panel's profiles, dictionary, nodes, settings and main-flow flag,
		// then loads the same xmlContent; a load error is printed and the copy is still returned.
		VisualFlowFramePanel visualFlowFramePanel = new VisualFlowFramePanel(shell,
				SWT.NONE);
		visualFlowFramePanel.setEditorProfile(this.getEditorProfile());
		visualFlowFramePanel.setDataEditorProfile(this.getDataEditorProfile());
		visualFlowFramePanel.setDataDictionary(this.getDataDictionary());
		visualFlowFramePanel.setSelfDefineNode(this.getSelfDefineNode());
		visualFlowFramePanel.setCommonServiceNode(this.getCommonServiceNode());
		visualFlowFramePanel.setChannelSettings(this.getChannelSettings());
		visualFlowFramePanel.setExternResource(this.getExternResource());
		visualFlowFramePanel.setFunctionNode(this.getFunctionNode());
		visualFlowFramePanel.setMainFlow(this.isMainFlow);
		try {
			visualFlowFramePanel.setXMLContent(xmlContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return visualFlowFramePanel;
	}
	
	public boolean isPop=false;

}

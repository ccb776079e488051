/*
 * Builds a form for one call to another business component. The top section picks the target by ID
 * and operation. The lower section holds two MapDataPanel trees, for data passed before the call
 * and data returned after it, plus a ServiceMapPanel. The constructor ends in init, which takes
 * the group ID from the active editor's file, fills the input tree from the root of the edited
 * node, and loads the target file named by the node's "url" attribute into the output tree and the
 * operation combo. selectBiz replaces the target through SelectBizWizard and reloads it; saveTree
 * writes everything back into editNode.
 */
package com.obmerex.emp.ide.callbiz;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.refactor.editor.SelectBizWizard;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.FileEditorInput;

/**
 * 关联子交易Panel
 */
public class CallBizPanel extends Composite {
    
    private Combo combo;
    private Text bizNameText;
    private Text bizIdText;
    private IProject project;
    /**
     * Derived from the active editor's file path in init and handed to SelectBizWizard as
     * "factoryName".
     */
    private String groupId;
    private XMLNode editNode;
    /**
     * Root of the XML tree that contains editNode, found by walking up the parents.
     */
    private XMLNode bizNode ;
    /**
     * Target component loaded from the "url" file; it stays null until a file loads, and while it
     * is set, selectBiz asks for confirmation first.
     */
    private XMLNode destBizNode ;
    private MapDataPanel dataPanel;
    private MapDataPanel destDataPanel;
    private ServiceMapPanel serviceMapPanel;
    /**
     * Built from Display.getCurrent(), so the panel must be created on the UI thread.
     */
    private FormToolkit toolkit = new FormToolkit(Display.getCurrent());
    
    /**
     * Create the composite.
     * 
     * @param parent
     * @param style
     */
    public CallBizPanel(Composite parent, int style, IProject aproject, XMLNode editNode) {
        super(parent, style);
        this.project = aproject;
        this.editNode = editNode;
        
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        setLayout(gridLayout);
        
        final Section section = toolkit.createSection(this, Section.DESCRIPTION | Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED | Section.FOCUS_TITLE | Section.COMPACT | Section.CLIENT_INDENT);
        section.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        section.setText("选择被调用的业务构件");
        
        Composite composite;
        composite = new Composite(section, SWT.NONE);
        GridLayout clientLayout = new GridLayout();
        // Seven columns keep all seven controls on one row: ID label, ID text, select button, name
        // label, name text, logic label and combo.
        clientLayout.numColumns = 7;
        composite.setLayout(clientLayout);
        
        section.setClient(composite);
        this.toolkit.adapt(composite);
        
        toolkit.createLabel(composite, "业务构件ID", SWT.NONE);
        
        bizIdText = toolkit.createText(composite, null, SWT.NONE);
        
        Button button = new Button(composite, SWT.NONE);
        button.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                selectBiz();
            }         
        });
        button.setLayoutData(new GridData());
        toolkit.adapt(button, true, true);
        button.setText("选择业务构件");
        
        toolkit.createLabel(composite, "业务构件名称", SWT.NONE);
        
        bizNameText = toolkit.createText(composite, null, SWT.NONE);
        // Read-only; it is filled from the target's "trxName" attribute.
        bizNameText.setEnabled(false);
        bizNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        toolkit.createLabel(composite, "业务逻辑", SWT.NONE);
        
        combo = new Combo(composite, SWT.NONE);
        toolkit.adapt(combo, true, true);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
         Section section_1 = toolkit.createSection(this, Section.DESCRIPTION | Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED | Section.FOCUS_TITLE | Section.COMPACT | Section.CLIENT_INDENT);
        section_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        section_1.setText("调用参数定义");
        section_1.setDescription("通过拖拽即可完成数据影射");
        
        Composite composite_1 = toolkit.createComposite(section_1, SWT.NONE);
        section_1.setSeparatorControl(composite_1);
        toolkit.paintBordersFor(composite_1);
        
        final SashForm sashForm = new SashForm(section_1, SWT.VERTICAL);
        
        Composite composite_2 = toolkit.createComposite(sashForm, SWT.NONE);
        composite_2.setLayout(new FillLayout());
        toolkit.paintBordersFor(composite_2);
        
        final SashForm sashForm_1 = new SashForm(composite_2, SWT.NONE);
        toolkit.adapt(sashForm_1, true, true);
        
        final Group group = new Group(sashForm_1, SWT.NONE);
        group.setLayout(new FillLayout());
        group.setText("调用对方构件前，从当前Context传递到对方context的数据映射");
        toolkit.adapt(group);
        
        dataPanel = new MapDataPanel(group,SWT.BORDER,true);
        toolkit.adapt(dataPanel);
        
        final Group group_1 = new Group(sashForm_1, SWT.NONE);
        group_1.setLayout(new FillLayout());
        group_1.setText("调用对方构件后，从对方Context返回给本方context的数据映射");
        toolkit.adapt(group_1);
        
        destDataPanel = new MapDataPanel(group_1,SWT.BORDER,false);
        toolkit.adapt(destDataPanel);
        
        // The before-call and after-call trees get equal width.
        sashForm_1.setWeights(new int[] {1,1});
        
        section_1.setClient(sashForm);
        toolkit.adapt(sashForm, true, true);
        
        serviceMapPanel= new ServiceMapPanel(sashForm, SWT.BORDER,editNode);
        toolkit.adapt(serviceMapPanel);
        
        // The mapping trees take two thirds of the height and the service map takes one third.
        sashForm.setWeights(new int[] {2,1});
        
        // Runs last because it fills the widgets created above.
        init();
    }
    
    public void init()
    {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // Needs an active workbench editor whose input is a file; otherwise the cast or the call
        // throws and construction fails.
        FileEditorInput editorInput = (FileEditorInput) page.getActiveEditor().getEditorInput();
        IFile file = editorInput.getFile();
       
        groupId = IDEContent.getGroupId(file.getFullPath().toOSString());
        getBizNode();
        getDestBizNode();
        // Any exception here, such as a missing opId, is ignored and the combo keeps its current
        // text.
        try{
            combo.setText(editNode.getAttrValue("opId"));
        }catch(Exception e){}
        TreeViewer tree1  = dataPanel.getTreeViewer();
        TreeViewer tree2  = destDataPanel.getTreeViewer();
        // Called once for each panel with the two trees in opposite order, which links them for
        // dragging in both directions.
        dataPanel.setDragAndDrop(tree1,tree2);
        destDataPanel.setDragAndDrop(tree2,tree1);
    }

    public void getBizNode()
    {
        bizNode = editNode;
        while(bizNode.getParent() != null)
        {
            bizNode = bizNode.getParent();
        }
           // The current component's tree fills the "input" panel, for data passed to the callee.
           dataPanel.setDatas(project,bizNode,editNode,"input");
    }

    /**
     * @return
     */
    public XMLNode getDestBizNode() {
       try{
        String url = editNode.getAttrValue("url");
        // The url is resolved inside the project. If the file does not exist, destBizNode keeps
        // whatever it held before.
        IFile destFile = project.getFile(url);
        if(destFile.exists())
            this.destBizNode = loadXMLFile(destFile.getLocation().toOSString());
         Vector e= new Vector(); 
         if(destBizNode != null)
         {
          bizIdText.setText(destBizNode.getAttrValue("trxCode"));
           bizNameText.setText(destBizNode.getAttrValue("trxName"));
         }
         if(destBizNode != null){
         // The combo lists the "id" of each "operation" child in document order; a target with
         // operations "query" and "update" gives two items.
         for (int i = 0; i < destBizNode.getChilds().size(); i++) {
            XMLNode child = (XMLNode) destBizNode.getChilds().elementAt(i);
            if ("operation".equals(child.getNodeName())) {
               e.add(child.getAttrValue("id"));
            }
        }
        String[] elem = new String[e.size()];
        for(int i = 0;i < e.size();i++)
        {
            elem[i] = (String)e.elementAt(i);
        }
        combo.setItems(elem);
        // The target's tree fills the "output" panel, for data returned to the caller.
        destDataPanel.setDatas(project,destBizNode,editNode,"output");
        }
       return destBizNode;
    } catch (Exception e) {
       return null;
   }
    }
    
    final void selectBiz()
    {
        if(this.destBizNode != null)
        {
            // Choosing another component throws away the existing mapping, so the user must
            // confirm when a target is already loaded.
            boolean result = MessageDialog.openConfirm(null, "确认", "确定重新加载biz?重新加载后，原有定义将丢失．");
             if (!result) {
                return;
            }
        }
        try{
            SelectBizWizard wizard = new SelectBizWizard();
            XMLNode node  = new XMLNode("temp");
            node.setAttrValue("factoryName", groupId);
            wizard.setEditingXMLContent(node);
            wizard.setXMLNode(node);
            wizard.setProject(project);
            // If the wizard returns null, editNode keeps its attributes and the reload below uses
            // the old url.
            node = wizard.getXMLNode();
            String bizId = null;
            String label  = null;
            if (node != null) {
               bizId =  node.getAttrValue("EMPFlowId");
                editNode.setAttrValue("bizId",bizId);
                // The old opId is cleared because operation IDs belong to the previous component.
                editNode.setAttrValue("opId",null);
                editNode.setAttrValue("url", node.getAttrValue("url"));
            }
            // Reloads the target and the combo from the url now stored in editNode.
            getDestBizNode();
        } catch (Exception e) {
        }
    }
    
    /**
     * @param filePath XML文件名(全路径)
     * @return
     */
    private XMLNode loadXMLFile(String filePath) {
        // Registers XMLElementObjectMaker so the loader builds XMLNode objects; any failure yields
        // null.
        try {
            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new XMLElementObjectMaker());
            XMLNode node =(XMLNode)xmlLoader.loadXMLFile(filePath);
            return node;
        } catch (Exception e) {
            return null;
        }
    }
    
    public void saveTree(){
        try{
         // Steps run in order: opId, then input mappings, then output mappings. A RuntimeException
         // stops the remaining steps without any notice.
         editNode.setAttrValue("opId", combo.getText());
         dataPanel.saveBizNode();
         destDataPanel.saveDestNode();
        }catch(RuntimeException e){
        }
    } 
}

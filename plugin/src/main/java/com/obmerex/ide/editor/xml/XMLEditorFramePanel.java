/*
 * Shows an XML document as an editable tree in SWT, driven by an editor profile that lists the
 * known element names and the children each may have. Loading wraps the root node in an
 * XMLElementWrapper, adds it to the content panel and then recursively wraps each child whose name
 * the profile defines. Activating a wrapper shows its properties in the property panel and refills
 * the left tree with the child elements it may hold. The Create button then appends a new node of
 * the chosen element under the active wrapper, both in the content panel and in the underlying
 * XMLNode. Toolbar buttons forward cut, copy, paste, move and delete to the content panel, and
 * setEditorProfile must be called before any content is loaded.
 */
package com.obmerex.ide.editor.xml;

import com.obmerex.ide.editor.Editor;
import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Describe: 由参数的editor profile生成编辑元素的树型结构
 */
public class XMLEditorFramePanel extends Composite implements Editor,WrapperOwner
{
    /**
     * Lists the child elements allowed under the active wrapper; each item's data holds its
     * profile Element, which addElementToTree reads back.
     */
    private Tree elementTree;
    private XMLContentPanel contentTree;
    private EditorBeanPropertyPanel editorBeanPropertyPanel;
    /**
     * Every wrapper built here passes this profile to its constructor, which calls getElement on
     * it, so loading with no profile set throws a NullPointerException.
     */
    protected EditorProfile profile;
    /**
     * Root of the loaded document; inserts and deletes change this same node tree in place.
     */
    private XMLNode xmlContent;
    /**
     * Target of every insertion; setActivateWrapper sets it and deleteWrapper clears it to null.
     */
    private XMLElementWrapper curWrapper;
    private String rootPath;
    /**
     * Held only for callers through getChannelSettings and setChannelSettings; nothing else in the
     * class reads it.
     */
    private XMLNode channelSettings;    
    //用于存放Data Type相关信息
    XMLNode dataDictionary;//数据字典
    XMLNode commonServiceNode;//公共服务
    EditorProfile dataEditorProfile;//Data Type Editor Profile
    XMLNode selfDefNode;
    private XMLNode externResourceNode;//外部资源


    /**
	 * 设置和获取编辑器的根路径
	 *
	 * @param value
	 */
	public void setRootPath(String value) {
		this.rootPath = value;
	}

	public String getRootPath() {
		return this.rootPath;
	}



    /**
     * Builds a toolbar above a horizontal sash. The left side is split vertically into the
     * allowed-child tree with its Create button, and the scrolled property panel. The right side
     * is the content panel, which gets a reference back to this editor.
     */
    public XMLEditorFramePanel(Composite parent, int style)
    {
        super(parent, style);
        setLayout(new GridLayout());
        //Tool Bar
        ToolBar toolBar = new ToolBar(this, SWT.FLAT);
        toolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        final ToolItem cutItem = new ToolItem(toolBar, SWT.PUSH);
        cutItem.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
               cutSelectedItems();
            }
        });
         cutItem.setToolTipText(Messages.getString("XMLEditorFramePanel.cut_1")); //$NON-NLS-1$
        cutItem.setImage(ResourceManager.getImage(XMLEditorFramePanel.class, "/images/cut_edit.gif")); //$NON-NLS-1$

        //copy
         final ToolItem copyItem = new ToolItem(toolBar, SWT.PUSH);
        copyItem.addSelectionListener(new SelectionAdapter()
         {

                public void widgetSelected(SelectionEvent e)
                {
                    copySelectedItems();

                }
            });
        copyItem.setToolTipText(Messages.getString("XMLEditorFramePanel.copy_2")); //$NON-NLS-1$

        copyItem.setImage(ResourceManager.getImage(XMLEditorFramePanel.class, "/images/copy_edit.gif")); //$NON-NLS-1$

        //past
        final ToolItem pasteItem = new ToolItem(toolBar, SWT.PUSH);
        pasteItem.addSelectionListener(new SelectionAdapter()
          {

            public void widgetSelected(SelectionEvent e)
            {
                pastSelectedItems();

            }
        });

        pasteItem.setToolTipText(Messages.getString("XMLEditorFramePanel.past_3")); //$NON-NLS-1$

        pasteItem.setImage(ResourceManager.getImage(XMLEditorFramePanel.class, "/images/paste_edit.gif")); //$NON-NLS-1$
        //分割
        new ToolItem(toolBar, SWT.SEPARATOR);
        //move up
        final ToolItem itemUp = new ToolItem(toolBar, SWT.PUSH);
        itemUp.addSelectionListener(new SelectionAdapter()
        {

            public void widgetSelected(SelectionEvent e)
            {
                moveSelectedItemUp();

            }
        });
        itemUp.setToolTipText("Move Item up"); //$NON-NLS-1$

        itemUp.setImage(ResourceManager.getImage(XMLEditorFramePanel.class, "/images/moveItemUp.gif")); //$NON-NLS-1$
        //选中的节点向下移动
        final ToolItem itemDown = new ToolItem(toolBar, SWT.PUSH);
        itemDown.addSelectionListener(new SelectionAdapter()
        {

            public void widgetSelected(SelectionEvent e)
            {
                moveSelectedItemDown();

            }
        });

        itemDown.setToolTipText("Move Item down"); //$NON-NLS-1$

        itemDown.setImage(ResourceManager.getImage(XMLEditorFramePanel.class, "/images/moveItemDown.gif")); //$NON-NLS-1$

         //new
         final ToolItem newitem = new ToolItem(toolBar, SWT.SEPARATOR);
         newitem.setText(Messages.getString("XMLEditorFramePanel.New_item_4"));
         //delete

        final ToolItem deleteltem = new ToolItem(toolBar, SWT.PUSH);
        deleteltem.setToolTipText(Messages.getString("XMLEditorFramePanel.delete_5")); //$NON-NLS-1$
        deleteltem.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                deleteSelectedItems();
            }
        });

        deleteltem.setImage(ResourceManager.getImage(XMLEditorFramePanel.class, "/images/delete_edit.gif")); //$NON-NLS-1$


        SashForm sashForm = new SashForm(this, SWT.NONE);
        sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

        SashForm sashForm1 = new SashForm(sashForm, SWT.VERTICAL);

        Composite composite = new Composite(sashForm1, SWT.NONE);
        composite.setLayout(new GridLayout());

        Label allowedChildLabel = new Label(composite, SWT.NONE);
        allowedChildLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        allowedChildLabel.setText(Messages.getString("XMLEditorFramePanel.Alowed_Child__5")); //$NON-NLS-1$
        
        elementTree = new Tree(composite, SWT.BORDER);
        elementTree.setLayoutData(new GridData(GridData.FILL_BOTH));

        Button button = new Button(composite, SWT.NONE);
        button.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                addElementToTree();
            }
        });
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gridData.widthHint = 79;
        button.setLayoutData(gridData);
        button.setText(Messages.getString("XMLEditorFramePanel.Create_6")); //$NON-NLS-1$

        ScrolledComposite sc = new ScrolledComposite(sashForm1, SWT.BORDER | SWT.V_SCROLL);
        editorBeanPropertyPanel = new EditorBeanPropertyPanel(sc, SWT.NONE);
        // The scrolled composite does not size its content, so the property panel keeps this fixed
        // size and the vertical scroll bar moves over it.
        editorBeanPropertyPanel.setSize(248, 175);

        sc.setContent(editorBeanPropertyPanel);

        // Equal weights give the allowed-child tree and the property panel half the left column
        // each.
        sashForm1.setWeights(new int[] {1, 1});

        contentTree = new XMLContentPanel(sashForm, SWT.NONE);
        // Gives the content panel a reference back to this editor.
        contentTree.editor = this;

        // Splits the width about 29% to 71% (140 of 487) between the left column and the content
        // panel.
        sashForm.setWeights(new int[] {140, 347});
    }

    public void dispose()
    {
        super.dispose();

    }

    /**
     * Left empty so SWT's subclass check never rejects this Composite subclass.
     */
    protected void checkSubclass()
    {
    }

    public void setEditorProfile(EditorProfile profile)
    {
        this.profile = profile;
    }

    /**
     * Standalone test window. It loads a profile from a resource path, applies it before loading
     * the data file (the order the wrappers need), and then runs the event loop until the shell is
     * closed. Any load exception is printed and the window still opens.
     */
    public static void main(String argv[]) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setText(Messages.getString("XMLEditorFramePanel.Test_Frame_7")); //$NON-NLS-1$

		XMLEditorFramePanel test = new XMLEditorFramePanel(shell, SWT.BORDER);
		try {
			String fileName = "/profiles/dataEditorProfile.xml"; //$NON-NLS-1$

			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new ProfileObjectMaker());
			EditorProfile profile = (EditorProfile) xmlLoader.loadXMLFile(fileName);

			if (profile != null) {
				test.setEditorProfile(profile);
				test.loadXMLContent("/data.xml"); //$NON-NLS-1$
				if (profile.getTitle() != null)
					shell.setText(profile.getTitle());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
				shell.open();
				while (!shell.isDisposed()) {
					if (!display.readAndDispatch())
						display.sleep();
				}
				display.dispose();

	}

    /**
     * Does the same as loadXMLContent but with a node that is already built. Clearing first means
     * a repeated call replaces the tree instead of adding a second root. The root wrapper's parent
     * stays null.
     */
    public void setXMLContent(XMLNode node)
    {
        xmlContent = node;
        contentTree.clear();
        XMLElementWrapper wrapper = new XMLElementWrapper(node, profile);
        wrapper.setWrapperOwner(this);
        contentTree.addXMLElement(wrapper);
        addXMLElementToContent(wrapper, node);

    }

    public XMLNode getXMLContent()
    {
        return xmlContent;
    }

    /**
     * Exceptions from loading or building the tree are printed and not rethrown. A failure leaves
     * whatever state had been reached at that point.
     */
    public void loadXMLContent(String xmlFileName)
    {
        try
        {

            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new XMLElementObjectMaker());

            XMLNode node = (XMLNode) xmlLoader.loadXMLFile(xmlFileName);
            xmlContent = node;
            contentTree.clear();
            XMLElementWrapper wrapper = new XMLElementWrapper(node, profile);
            wrapper.setWrapperOwner(this);
            contentTree.addXMLElement(wrapper);
            addXMLElementToContent(wrapper, node);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Walks the tree depth-first and links each new wrapper to its parent before adding it.
     * Example: for a root a with children b and x, where x holds c and the profile defines a, b
     * and c, b is added under a, but x is skipped and c is never reached.
     */
    public void addXMLElementToContent(XMLElementWrapper parent, XMLNode node)
    {
        Vector childs = node.getChilds();
        for (int i = 0; i < childs.size(); i++)
        {
            XMLNode aNode = (XMLNode) childs.elementAt(i);

            if (profile.getElement(aNode.getNodeName()) == null)
                continue;
            XMLElementWrapper wrapper = new XMLElementWrapper(aNode, profile);
            wrapper.setWrapperOwner(this);
            wrapper.parent = parent;

            contentTree.addXMLElement(parent, wrapper);

            addXMLElementToContent(wrapper, aNode);
        }

    }

    /**
     * Activating the wrapper that is already active returns at once, so the property panel and the
     * child list are not rebuilt. The property panel and curWrapper are updated before the element
     * check, so a wrapper with no profile element still becomes active but gets an empty child
     * list.
     */
    public void setActivateWrapper(Wrapper wrapper)
    {
        if (curWrapper == wrapper)
            return;
        editorBeanPropertyPanel.showWrapperProperties(wrapper);
        curWrapper = (XMLElementWrapper) wrapper;
        elementTree.removeAll();
        Element element = wrapper.getElement();

        if (element == null)
            return;
        Vector elementChilds = element.getChilds();
        // Runs before the null check, so the content panel also gets a null child list.
        contentTree.setAllowedChilds(elementChilds,profile);
        if (elementChilds == null)
            return;
        TreeItem first=null;
        for (int i = 0; i < elementChilds.size(); i++)
        {
            ElementChild child = (ElementChild) elementChilds.elementAt(i);
            String elementId = child.getChildElementId();
            Element aElement = profile.getElement(elementId);
            // Child ids that the profile does not define are left out of the list.
            if (aElement == null)
                continue;

            TreeItem item = new TreeItem(elementTree, SWT.NONE);
            if (first == null)
				first = item;
            item.setText(elementId);
            item.setData(aElement);
            if (aElement.getImage() != null)
            {
                item.setImage(aElement.getImage());
            }
        }
		try
		{
			// Selecting the first allowed child lets Create work at once; any exception from the
			// selection is ignored.
			if (first!=null)
				elementTree.setSelection(new TreeItem[] { first });
		}
        catch (Exception e) {}

    }

    /**
     * Detaches the node from its parent's XMLNode and clears the active wrapper and the child
     * list. It needs a wrapper with a parent, which the root wrapper does not have.
     */
    public void deleteWrapper(Wrapper wrapper)
    {
        curWrapper = null;
        elementTree.removeAll();
        XMLElementWrapper xmlWrapper = (XMLElementWrapper) wrapper;
        xmlWrapper.parent.xmlNode.remove(xmlWrapper.xmlNode);

    }

    /**
     * Works like addElementToTree but takes the element directly and fills in its default
     * attributes first. The node goes to the end of the active wrapper's children, so an active
     * wrapper must exist.
     */
    public void doInsert(Element element)
    {
        XMLNode aNode = new XMLNode();
        aNode.setNodeName(element.getElementName());

        //设置缺省属性
        setDefaultAttributes(element, aNode);

        XMLElementWrapper wrapper = new XMLElementWrapper(aNode, profile);
        wrapper.setWrapperOwner(this);
        wrapper.parent = curWrapper;

        contentTree.addXMLElement(curWrapper, wrapper);
        // The content panel and the XMLNode are both updated, which keeps the view and the
        // document in step.
        curWrapper.xmlNode.add(aNode);

    }

    public void cancelCurrentAction()
    {
    }

    /**
     * Acts only when exactly one allowed child is selected. Unlike doInsert, it sets no default
     * attributes, so the new node starts with no attributes.
     */
    final void addElementToTree()
    {
        TreeItem[] selects = elementTree.getSelection();
        if (selects.length != 1)
            return;
        Element element = (Element) selects[0].getData();
        XMLNode aNode = new XMLNode();
        aNode.setNodeName(element.getElementName());

        XMLElementWrapper wrapper = new XMLElementWrapper(aNode, profile);
        wrapper.setWrapperOwner(this);
        wrapper.parent = curWrapper;
        contentTree.addXMLElement(curWrapper, wrapper);
        curWrapper.xmlNode.add(aNode);

    }

    public XMLNode getDataDictionary()
    {
        return dataDictionary;
    }

    public EditorProfile getDataEditorProfile()
    {
        return dataEditorProfile;
    }

    public XMLNode getCommonServiceNode()
    {
        return commonServiceNode;
    }

    public void setDataDictionary(XMLNode node)
    {
        dataDictionary = node;
    }

    public void setCommonServiceNode(XMLNode node)
    {
        commonServiceNode=node;
    }

    public void setDataEditorProfile(EditorProfile profile)
    {
        dataEditorProfile = profile;
    }

    /**
     * Selection lives in the content panel, so the toolbar handlers below pass straight through to
     * it.
     */
    final void deleteSelectedItems()
    {
        contentTree.deleteSelectedItems();

    }

    final void cutSelectedItems()
    {
    	contentTree.cutSelectedItems();
    }
    final void copySelectedItems()
    {
    	contentTree.copySelectedItems();
    }
    final void pastSelectedItems()
    {
        contentTree.pastSelectedItems();

    }

    public void setSelfDefineNode(XMLNode node)
    {
        selfDefNode = node;

    }

    public XMLNode getSelfDefineNode()
    {

        return selfDefNode;
    }

    public void deleteActivateComponent()
    {

    }


	public XMLNode getExternResource() {

		return this.externResourceNode;
	}

	public void setExternResource(XMLNode node) {
		this.externResourceNode = node;
	}

	final void moveSelectedItemUp()
	{
		contentTree.moveCurrentItemUp();
	}

   final void moveSelectedItemDown()
    {
        contentTree.moveCurrentItemDown();
    }

    /**
	 * 对于指定节点node的对应元素element的每个属性，若属性存在缺省值，则在该节点上添加对应属性
	 * @param element
	 * @param node
	 */
	private void setDefaultAttributes(Element element, XMLNode node)
	{
	    if (element == null || node == null)
	        return;
	    Vector attrs = element.getAttributes();
	    if (attrs == null)
	    {
	        return;
	    }
	    // Example: for attributes id with no default and type with default "string", only
	    // type="string" is set on the node. Entries with a null id or a null default are skipped.
	    for (int i = 0;i < attrs.size(); i++)
	    {
	        ElementAttribute attr = (ElementAttribute) attrs.elementAt(i);
	        String dftValue = attr.getDefaultValue();
	        String attrId = attr.getAttrID();
	        if (attrId != null && dftValue != null)
	        {
	            node.setAttrValue(attrId, dftValue);
	        }
	    }
	}
	/**
	 * Always returns null.
	 */
	public XMLNode getDataType()
	{
		
		return null;
	}

	/**
	 * Always returns null.
	 */
	public XMLNode getDataTypeDef() {
		
		return null;
	}

	
	public XMLNode getChannelSettings() {
		return channelSettings;
	}

	public void setChannelSettings(XMLNode channelSettings) {
		this.channelSettings = channelSettings;
	}

}

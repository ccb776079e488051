package com.obmerex.ide.editorprofile;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.function.FunctionSelectDialog;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class AttrFormulaEditorPanel extends Composite {
	 Combo functionCombo;
	 Combo operatorCombo;
	 Text formulaText;
	 private XMLNode functionNode;
	 private EditorProfile functionProfile;
	 private Tree compTree = null;

    public AttrFormulaEditorPanel(Composite parent, int style) {
        super(parent, style);
        this.setLayout(new GridLayout());
       
        Label label = new Label(this, SWT.NULL);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        label.setText(Messages.getString("FormulaEditorPanel.formula_define__1"));
        formulaText = new Text(this, SWT.BORDER);
        formulaText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Composite composite = new Composite(this, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        composite.setLayout(layout);
        Label opLabel = new Label(composite, SWT.NULL);
        opLabel.setText(Messages.getString("AttrFormulaEditorPanel.operator"));
        operatorCombo = new Combo(composite, SWT.NULL);
        String[] operatorStrs = { "+", "-", "*", "/", "=", "<>", ">=", "<=", ">", "<", "!", "!=", "and", "or" };
        operatorCombo.setItems(operatorStrs);
        GridData gd = new GridData();
        gd.widthHint = 82;
        operatorCombo.setLayoutData(gd);
        Button operatorButton = new Button(composite, SWT.NONE);
        operatorButton.setText(Messages.getString("AttrFormulaEditorPanel.Insert"));
        operatorButton.addSelectionListener(new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent evt) 
			{	 
	       	String opStr = operatorCombo.getText();
	        formulaText.insert(opStr);
			}
        });
        
        Label fLabel = new Label(composite, SWT.NULL);
        fLabel.setText(Messages.getString("AttrFormulaEditorPanel.Fonction"));
        functionCombo = new Combo(composite, SWT.NONE);
        String[] functionStrs = { "SubString(src:String, beg:int, len:int)",
                "Length(src:String)", "IntToString(src:int)",
                "FloatToString(src:float)", "DateToString(src:Date)",
                "BoolToString(src:bool)", "StringToInt(src:String)",
                "StringToFloat(src:String)", "StringToDate(src:String)",
                "IsAllNumber(src:String)", "NumberToChinese(src:String)" };
        functionCombo.setItems(functionStrs);
        Button fButton = new Button(composite, SWT.NONE);
        fButton.addSelectionListener(new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent evt) 
			{	         
		        	String functionStr = "@" + functionCombo.getText();
		            formulaText.insert(functionStr);				              
			}
        });
        fButton.setToolTipText(Messages.getString("ViewFormulaEditorPanel.Insert_a_function_define_3"));
        fButton.setText(Messages.getString("ViewFormulaEditorPanel.InsertFunction_4"));
        

        Button insertButton = new Button(composite, SWT.NONE);
        insertButton.addSelectionListener(new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent evt) 
			{	         
		        insertViewComponent();            
			}
        });
        String compName = Messages.getString("AttrFormulaEditorPanel.InsertAttrTip");
        insertButton.setToolTipText(compName);
        insertButton.setText(Messages.getString("AttrFormulaEditorPanel.Insert_attr"));
        
        Label compLabel = new Label(this, SWT.NULL);
        compLabel.setText(Messages.getString("AttrFormulaEditorPanel.All_Defined_attr"));
        compTree = new Tree(this, SWT.BORDER);
        compTree.setLayoutData(new GridData(GridData.FILL_BOTH));
   
        this.setSize(400, 400);
    }

    /**
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    public void dispose()
    {
        super.dispose();
    }

    /**
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    protected void checkSubclass()
    {
        //Don't check subclass
    }

    public void setValue(Object value)
    {
        if (value != null && formulaText != null)
            formulaText.setText(value.toString());
    }

    public void setFunctionXMLNode(XMLNode node)
		{
	    	this.functionNode=node;
	    	}
    public Object getValue()
    {
        try
        {
            return formulaText.getText();
        }
        catch (Exception ex)
        {
            return "";
        }
    }
    private void insertFunction()
    {
        FunctionSelectDialog dialog = new FunctionSelectDialog(this.getShell());
        dialog.setProfile(functionProfile);
        dialog.setFunctionNode(functionNode);
        String result = (String) dialog.open();
        if (result != null)
        {
            String functionStr = "@" + result;
            this.formulaText.insert(functionStr);
        }
    
    }
	public void setAttributeDefine(Vector attrs)
	{
		
		if(attrs==null) return;
		ElementAttribute attr=null;
		for(int i=0;i<attrs.size();i++)
		{
			attr=(ElementAttribute)attrs.elementAt(i);
			TreeItem treeItem =  new TreeItem(compTree, SWT.NONE);
            treeItem.setText(attr.getAttrName());
            treeItem.setData(attr);
		}
	}
	  public void setFunctionProfile(EditorProfile profile)
		{
	    	this.functionProfile=profile;
	    	}
	  final void insertViewComponent()
	    {
		  try{
			   TreeItem[] treeList = compTree.getSelection();
	            TreeItem treeItem = treeList[0];

	            ElementAttribute defineAttr = (ElementAttribute) treeItem.getData();
	            String id = defineAttr.getAttrID();
	            id = "$" + id;
	            formulaText.insert(id);
		  }
		  catch(Exception ex)
		  {}
	    
	    }
	   public String getFormulaStr()
	    {
	    	return formulaText.getText();
	    }
	    
	    public void setFormulaStr(String str)
	    {
	    	if(str!=null) formulaText.setText(str);
	    	}
}

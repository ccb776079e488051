/*
 * Extends the visual editor frame with two extra toolbar buttons: one saves the content as a
 * template file, the other adds data fields to a form. setActivateWrapper enables the add-data
 * button only for element types listed in acceptableComponentNames. addDataToForm lets the user
 * pick entries from the data dictionary, then lays out a label and a text field for each new entry
 * below the form's existing children. The node names for the generated controls come from
 * labelMap. createToolItems must run before setActivateWrapper, because it creates addDataItem.
 */
package com.obmerex.ide.visualeditor;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.ide.editor.transaction.DataSelectDialog;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

public class VisualTellerFramePanel extends VisualEditorFramePanel
{
   private ToolItem addDataItem;
   /**
    * The keys "label" and "text" give the node names for generated label and text nodes; when a
    * key is missing, "Label" or "Text" is used.
    */
   private Hashtable labelMap=new Hashtable();
   /**
    * Matched with indexOf, so "Form,Panel" accepts "Form" and also any substring of it, such as
    * "Pan".
    */
   private String acceptableComponentNames;
   /**
    * Optional source of the data pool offered in the selection dialog.
    */
   private DataProvider dataProvider;

   public void setLabelMap(String key,String value)
   {
     labelMap.put(key,value);
   }

   public void setAcceptableComponentNames(String value)
   {
     acceptableComponentNames=value;
   }

   public void setDataProvider(DataProvider dataProvider)
   {
     this.dataProvider=dataProvider;
   }

 public VisualTellerFramePanel(Composite parent, int style){
 super(parent,style);
 }

 private void beginLink()
 {
   workingArea.beginLink();
 }

  /**
   * Standalone harness: loads a profile and testFlow.xml, runs the event loop, and writes the XML
   * content back to testFlow.xml after the window closes.
   */
  public static void main (String [] argv)
 {
 Display display = new Display ();
 Shell shell = new Shell (display);
 shell.setLayout(new FillLayout());
 shell.setText(Messages.getString("VisualTellerFramePanel.Test_Frame_3"));
 final VisualTellerFramePanel test=new VisualTellerFramePanel(shell,SWT.BORDER);
 try
 {
  String fileName="/profiles/srvActionProfile.xml";
  XMLLoader xmlLoader=new XMLLoader();
  xmlLoader.addObjectMaker(new ProfileObjectMaker());
  EditorProfile profile=(EditorProfile)xmlLoader.loadXMLFile(fileName);

  if(profile!=null)
  {
   test.setEditorProfile(profile);
   test.loadXMLFile("testFlow.xml");
   if(profile.getTitle()!=null)
   {
    shell.setText(profile.getTitle());
   }
  }

 }catch(Exception e)
 { e.printStackTrace(); }
 shell.open ();
 while (!shell.isDisposed())
 {
    if (!display.readAndDispatch()) display.sleep();
 }
 display.dispose ();

 try{
  FileWriter fw=new FileWriter("testFlow.xml");
  fw.write(test.getXMLStringContent());
  fw.close();
 }catch(Exception e){e.printStackTrace();}


 } //end of main

 public void removeElement(VisualElementWrapper wrapper)
 {
   super.removeElement(wrapper);
   if(wrapper==null) return ;
 }

 public void setXMLContent(XMLNode node) throws Exception
 {
   super.setXMLContent(node);
   // The root element of a loaded document cannot be moved.
   this.getRootElement().setMoveable(false);
 }

 /**
  * The wrapper must have an element. A null acceptableComponentNames disables the add-data button
  * for every type.
  */
 public void setActivateWrapper(Wrapper wrapper){
   super.setActivateWrapper(wrapper);
   String nodeType = wrapper.getElement().getElementName();
   if(acceptableComponentNames == null)
   {
     addDataItem.setEnabled(false);
   }
   else if(acceptableComponentNames.indexOf(nodeType)!=-1)
   {
     addDataItem.setEnabled(true);
   }else
   {
     addDataItem.setEnabled(false);
   }
 }

 /**
 * add data to form.
 */
 final void addDataToForm()
 {
   // Nothing happens when no data dictionary is available.
   XMLNode dataDictionary=super.getDataDictionary();
   if(dataDictionary==null) return ;

   DataSelectDialog dlg=new DataSelectDialog(getShell(),SWT.NONE);
   dlg.setDataDictionary(dataDictionary);
   //set data pool
   if(dataProvider!=null)
   {
     dlg.setDatas(dataProvider.getDatas());
   }

   Vector selectDatas=(Vector)dlg.open();
   // A null result is treated as no selection; the action is saved only when something was
   // selected.
   if(selectDatas!=null)
   {
     addDataElementToPanel(selectDatas,getActivateVisualElement());
     workingArea.saveCurrentAction();
   }
 } //end addDataToForm

 /**
 * Add data to form
 */
 private void addDataElementToPanel(Vector datas,VisualElementWrapper formWrapper)
 {
   // Places the first new row 30 px (height 25 plus space 5) below the largest y among the form's
   // direct children. With children at y 10 and 40, the first row goes at 70. An empty child list
   // gives 40, and a null list gives 10. A non-numeric y throws NumberFormatException.
   XMLNode viewNode=formWrapper.getXMLNode();
   int x=10,y=10,height=25,space=5;
   //首先检查y值
   Vector childs=viewNode.getChilds();
   if(childs!=null)
   {
    for(int i=0;i<childs.size();i++)
    {
      XMLNode aNode=(XMLNode)childs.elementAt(i);
      String heightStr=aNode.getAttrValue("y");
      if(heightStr!=null)
      {
        int h=Integer.parseInt(heightStr);

        if(y<h)
        {
          y=h;
        }
      }
    }
    y=y+space+height;
   }else{
    y=10;
   }

   for(int i=0;i<datas.size();i++){
     XMLNode dataNode=(XMLNode)datas.elementAt(i);
     if("#text".equals(dataNode.getNodeName()))
     {
       continue; //skip text nodes
     }
     if(dataNode == null)
      continue;

     // Skips entries already bound anywhere in the form (same dataName as the entry's id) and
     // dataCollection entries.
     XMLNode aNode=getViewNode(dataNode.getAttrValue("id"),viewNode);
     if(aNode!=null||dataNode.getNodeName().equals("dataCollection"))
     {
       continue; //data already on panel, or a data collection
     }
     String label=dataNode.getAttrValue("label");
     // An entry without a label attribute adds nothing and does not move y.
     if(label!=null){
     // Width is 8 px per byte in the platform charset plus 16, so "Amount" gives 64. Multibyte
     // characters count once per byte.
     int labelLength=label.getBytes().length*8+16;
     //add label
     XMLNode labelNode=new XMLNode();
     labelNode.setAttrValue("name",getObjectName("Label"));
     String labelStr=(String)labelMap.get("label");
     if(labelStr==null)
     {
      labelStr="Label";
     }
     labelNode.setNodeName(labelStr);
     labelNode.setAttrValue("text",label);
     labelNode.setAttrValue("dataName",dataNode.getAttrValue("id"));

     labelNode.setAttrValue("x",String.valueOf(10));
     labelNode.setAttrValue("y",String.valueOf(y));
     labelNode.setAttrValue("width",String.valueOf(labelLength));
     labelNode.setAttrValue("height","25");

     viewNode.add(labelNode);
     addNewElement(formWrapper,labelNode);
     // The text field starts 15 px right of the label: 10+64+15 = 89 for a 64 px label.
     x=(10+labelLength+15);

     //add text
     XMLNode textNode=new XMLNode();
     labelStr=(String)labelMap.get("text");
     if(labelStr==null)
     {
      labelStr="Text";
     }
     textNode.setNodeName(labelStr);

     textNode.setAttrValue("dataName",dataNode.getAttrValue("id"));
     viewNode.add(textNode);

     int fieldLength=100;
     if(dataNode.getAttrValue("length")!=null)
     {
       // 8 px per declared length character, otherwise 100. For example, length "12" gives 96.
       fieldLength=8*Integer.parseInt(dataNode.getAttrValue("length"));
     }

     textNode.setAttrValue("x",String.valueOf(x));
     textNode.setAttrValue("y",String.valueOf(y));
     textNode.setAttrValue("width",String.valueOf(fieldLength));
     textNode.setAttrValue("height","25");
     // The text field is named after the data id, whereas the label gets a generated name.
     textNode.setAttrValue("name",dataNode.getAttrValue("id"));
     addNewElement(formWrapper,textNode);

     // A label and its text share one row, so each entry adds 30 px.
     y=y+height+space; //for label and text on the same line
   } //end if label
   } //end for loop
   // The form height becomes the top of the next free row. Two rows starting at 70 give 130.
   viewNode.setAttrValue("height",String.valueOf(y));
   workingArea.redraw();
 } //end addDataElementToPanel

 /**
  * Depth-first search of the whole subtree that returns the first node whose dataName equals
  * dataName. A null dataName never matches.
  */
 private XMLNode getViewNode(String dataName,XMLNode node)
 {
   Vector childs=node.getChilds();
   if(childs==null)return null;

   for(int i=0;i<childs.size();i++)
   {
    XMLNode aNode=(XMLNode)childs.elementAt(i);
    String aDataName=aNode.getAttrValue("dataName");
    if(aDataName!=null)
    {
      if(aDataName.equals(dataName))
      {
        return aNode;
      }
    }
    XMLNode subNode=getViewNode(dataName,aNode);
    if(subNode!=null){
      return subNode;
    }
   }
   return null;
 }

 /**
  * The template and add-data buttons, each followed by a separator, are created before the
  * inherited items, so they appear first on the toolbar.
  */
 public void createToolItems()
 {
   // save as templete
   ToolItem saveAsTempleteToolItem=new ToolItem(toolBar,SWT.PUSH);
   saveAsTempleteToolItem.addSelectionListener( new SelectionAdapter()
   {
    public void widgetSelected( SelectionEvent e )
    {
      saveAsTemplete();
    }
   });
   saveAsTempleteToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/saveAsTemplete.gif"));
   saveAsTempleteToolItem.setToolTipText(Messages.getString("VisualTellerFramePanel.Save_as_Templete_1"));

   new ToolItem(toolBar,SWT.SEPARATOR);

   addDataItem=new ToolItem(toolBar,SWT.PUSH);
   addDataItem.addSelectionListener( new SelectionAdapter()
   {
    public void widgetSelected( SelectionEvent e )
    {
      addDataToForm();
    }
   });
   addDataItem.setToolTipText(Messages.getString("VisualTellerFramePanel.add_Data_Element_to_Panel_1"));
   addDataItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/addDataToForm.gif"));

   new ToolItem(toolBar,SWT.SEPARATOR);

   super.createToolItems();

 }

 /**
 * save content as templete
 */
 final void saveAsTemplete()
 {
   // Requires loaded content. Cancelling the file dialog returns null and aborts the save.
   if( getRootElement()== null ) return ;
   FileDialog fileDlg=new FileDialog(this.getShell(),SWT.SAVE);
   String aFileName=fileDlg.open();
   if(aFileName==null) return ;

   try
   {
    String tmp=aFileName.toLowerCase();
    // The comparison ignores case, so "form" becomes "form.xml" while "A.XML" is left unchanged.
    if(!tmp.endsWith(".xml"))
    {
      aFileName=aFileName+".xml";
    }
    FileWriter fw=new FileWriter(aFileName);
    fw.write(this.getXMLStringContent());
    fw.close();
   }catch(Exception e)
   {
   e.printStackTrace();
   }
 } //end saveAsTemplete

}

/*
 * Shows an XML document as a tree of visual element wrappers drawn on a scrollable canvas.
 * loadXMLFile opens a stream, loadXMLContent parses it into an XMLNode, and setXMLContent builds
 * the root wrapper from the profile's element definition, sizes the canvas to it and calls
 * addViewElementToContent to wrap every descendant recursively. All painting goes through the root
 * wrapper, and visualElements keeps every built wrapper for name lookups. setEditorProfile has to
 * be called before any content is set, because both builders look up element definitions in the
 * profile.
 */
package com.obmerex.ide.visualeditor;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class VisualEditorContentViewer extends Composite implements VisualEditorInterface
{
  /**
   * Every wrapper built from the current document, in depth-first pre-order with the root first;
   * it is cleared only once a new root wrapper has been built.
   */
  private Vector visualElements=new Vector();
  protected EditorProfile profile;
  /**
   * Null until setXMLContent succeeds; while it is null the paint listener draws nothing.
   */
  private VisualElementWrapper rootWrapper;
  private Composite contentComposite;

  public VisualEditorContentViewer(Composite parent,int style)
  {
    super(parent,style);

    setLayout(new FillLayout());
    // The scrollbars come from contentComposite's explicit size, which is set from the root
    // rectangle, so a root larger than the viewer can be scrolled.
    ScrolledComposite scrolledComposite=new ScrolledComposite(this,SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
    scrolledComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    scrolledComposite.setLayout(new FillLayout());
    contentComposite=new Composite(scrolledComposite,SWT.NONE);
    contentComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    contentComposite.addPaintListener(new PaintListener(){
      public void paintControl(PaintEvent e)
      {
        if(rootWrapper!=null)
        {
           // The root wrapper receives the paint event's GC with an origin of (0,0).
           rootWrapper.paintControl(e.gc,0,0);
        }

      }
    });
    // Placeholder size used until a document is loaded; setXMLContent replaces it with the root
    // rectangle.
    contentComposite.setSize(500,375);
    scrolledComposite.setContent(contentComposite);
  }

  public void setEditorProfile(EditorProfile profile)
  {
    this.profile=profile;
  }

  /**
   * Exceptions raised inside, including the NullPointerException from a missing profile, are
   * printed and not rethrown. The rethrow in loadXMLContent therefore reports only parsing errors.
   */
  public void setXMLContent(XMLNode node) throws Exception
  {
    try{
    // If the root node's name has no element in the profile, an error dialog is shown and the
    // previously loaded content stays in place, because nothing has been cleared yet.
    Element element= profile.getElement(node.getNodeName());
    if(element==null)
    {
      String msg=(Messages.getString("VisualEditorContentViewer.Element_named__1")+node.getNodeName()+Messages.getString("VisualEditorContentViewer._not_found_in_editor_profile_of__2")+profile.getTitle());
      msg=msg+Messages.getString("VisualEditorContentViewer._nPlease_make_sure_to_define_such_element_via_the_profile_editor_!_3");
      MessageDialog.openError(this.getShell(),Messages.getString("VisualEditorContentViewer.Error_4"),msg);

      return ;
    }
    VisualElementWrapper wrapper=null;

    // With no wrapper class named, a plain VisualElementWrapper with no parent is used. Otherwise
    // the class is built through its no-argument constructor and must be a VisualElementWrapper,
    // or the cast fails and the exception is printed.
    if(element.getWrapperClassType()==null)
    {
      wrapper=new VisualElementWrapper(null,node,profile);
    }
    else{
      wrapper=(VisualElementWrapper)Class.forName(element.getWrapperClassType()).newInstance();
      wrapper.setElement(element);
      wrapper.setXMLNode(node);

    }

    wrapper.editor=this;
    visualElements.removeAllElements();
    visualElements.addElement(wrapper);
    rootWrapper=wrapper;

    Rectangle rect=wrapper.getRectangle();
    // Sizes the canvas to the root. For example, an 800x600 root in a 500x375 viewport gives both
    // scrollbars.
    contentComposite.setSize(rect.width,rect.height);
    addViewElementToContent(wrapper,node);
    redraw();
    }
    catch(Exception e){ e.printStackTrace();}
  } //end setXMLContent

  /**
   * XMLElementObjectMaker makes the loader return XMLNode objects, and the root object is cast to
   * XMLNode. Parse failures are printed and then rethrown to the caller.
   */
  public void loadXMLContent(InputStream in) throws Exception
  {
    try{
      XMLLoader xmlLoader=new XMLLoader();
      xmlLoader.addObjectMaker(new XMLElementObjectMaker());
      XMLNode node=(XMLNode)xmlLoader.loadXMLContent(in);
      setXMLContent(node);
    }catch(Exception e)
    {
      e.printStackTrace();
      throw e;
    }

  }

  /**
   * The finally block closes the stream even when loading fails. Every exception is printed and
   * none reaches the caller.
   */
  public void loadXMLFile(String xmlFileName)
  {
    try{
       FileInputStream fi=new FileInputStream(xmlFileName);
       try{
         loadXMLContent(fi);
       }finally{
         fi.close();
       }
    } catch(Exception e){
    e.printStackTrace();
    }

  } //end load

  /**
   * Each wrapper is appended before its children are visited, so root A with children B (which
   * holds D) and C yields the order A, B, D, C.
   */
  private void addViewElementToContent(VisualElementWrapper wrapper,XMLNode node)
  {
    VisualElementWrapper aWrapper;
    Vector childs=node.getChilds();
    for(int i=0;i<childs.size();i++)
    {
      XMLNode aNode=(XMLNode)childs.elementAt(i);
      Element element=profile.getElement(aNode.getNodeName());
      // A child whose name is not in the profile is skipped together with its whole subtree.
      if(element==null) continue;
      aWrapper=null;
      if(element.getWrapperClassType()==null)
      {
        aWrapper=new VisualElementWrapper(wrapper,aNode,profile);
      }
      else{
        try{
          aWrapper=(VisualElementWrapper)Class.forName(element.getWrapperClassType()).newInstance();
          aWrapper.setElement(element);
          aWrapper.setParent(wrapper);
          aWrapper.setXMLNode(aNode);
        }catch(Exception e){
        e.printStackTrace();
        }
      }
      // A wrapper class that could not be built leaves aWrapper null, so that subtree is skipped
      // as well.
      if(aWrapper==null) continue;
      aWrapper.editor=this;
      visualElements.addElement(aWrapper);
      addViewElementToContent(aWrapper,aNode);
    } //end for
  } //end add

  public void dispose()
  {
    super.dispose();
  }

  protected void checkSubclass() {}
  public VisualElementWrapper getActivateVisualElement() { return null; }
  public VisualElementWrapper getRootElement()
  {
   return rootWrapper;
  }

  public void showStateMessage(String msg) {}
  public void showPosition(Rectangle resizeRect){}

  public VisualElementWrapper getVisualElement(int x,int y) { return null; }

  public VisualElementWrapper addNewElement(VisualElementWrapper activateComposite,Element element,int x,int y)
  {
    return null;
  }

  public void doLink(VisualElementWrapper srcWrapper,VisualElementWrapper dstWrapper) {}
  public void removeElement(VisualElementWrapper wrapper){}
  public void adjustTabOrder(VisualElementWrapper aWrapper,int tabOrder){}
  public double getXResolution() { return 0; }
  public double getYResolution() { return 0; }
  public void updateContent(){}
  public boolean isValidName(String name) { return true;}

  /**
   * The search runs from the end of the list, so when several wrappers share a name the last one
   * in pre-order wins. A wrapper without a name attribute never matches, and a null name throws
   * NullPointerException.
   */
  public VisualElementWrapper getVisualElementNamed(String name)
  {
    int size=visualElements.size();
    if(size==0) return null;

    for(int i=size-1;i>=0;i--)
    {
      VisualElementWrapper wrapper=(VisualElementWrapper)visualElements.elementAt(i);
      if(name.equals(wrapper.getAttrValue("name"))) return wrapper;
    }
    return null;
  } //end getVisualElementNamed

  public EditorProfile getEditorProfile()
  {
    return profile;
  }

  public void setActivateWrapper(Wrapper wrapper) {
  }

  public void deleteWrapper(Wrapper wrapper) {
  }

  public void doInsert(Element element) {
  }

  public void cancelCurrentAction() {
  }

  public void deleteActivateComponent() {
  }

  public String getRootPath() {
    return null;
  }

  public void setItemEnable(int item, boolean value) {
  }

  public String getStringContent() {
    return null;
  }
}

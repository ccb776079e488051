/*
 * Builds a side-by-side browser for service components, with a tree on the left and an
 * ElementInfoPanel on the right in a SashForm split at equal weights. After construction, init
 * must be called: it loads the project's service profile, stores the selection listener and hands
 * the profile to the tree as its input. The content provider shows three levels: the profile, then
 * its catalogs marked for the tool panel, then only those catalog elements allowed as children of
 * the "Services" element. Clicking an element row sends it to the listener and to the info panel.
 * Catalog filtering reads the profile field that init stores.
 */
package com.obmerex.emp.ide.biz.service;

import com.obmerex.ide.editor.ElementInfoPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class ServiceTypePanel extends Composite
{
    /**
     * Package-visible tree widget from the viewer; the selection handler reads rows from it
     * directly.
     */
    Tree tree;
    private EditorProfile profile;
    private TreeViewer treeViewer;
    private SelectServiceListener listener;
    private ElementInfoPanel elementInfoPanel;

    public ServiceTypePanel(Composite parent, int style)
    {
        super(parent, style);
        setLayout(new FillLayout());
        SashForm sashForm = new SashForm(this, SWT.NONE);

        this.treeViewer = new TreeViewer(sashForm, SWT.FULL_SELECTION | SWT.BORDER);
        tree = treeViewer.getTree();
        // Reads the first selected row's data, and only Element rows go on to selectElement; the
        // profile and catalog rows are ignored.
        tree.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                Object obj = tree.getSelection()[0].getData();
                if (obj instanceof Element)
                {
                    selectElement((Element) obj);
                }
            }
        });
        treeViewer.setContentProvider(new NodeContentProvider());
        treeViewer.setLabelProvider(new NodeLabelProvider(this));

        elementInfoPanel = new ElementInfoPanel(sashForm, SWT.NONE);

        sashForm.setWeights(new int[] { 1, 1 });

    }

    /**
     * The listener is optional, since it stays null until init sets it, but the info panel is
     * updated on every element selection.
     */
    final void selectElement(Element element)
    {
        if (listener != null)
        {
            listener.setSelectElement(element);
        }
        elementInfoPanel.setElement(element);
    }

    public void dispose()
    { // Free all resources used by this composite etc.

        super.dispose();
    }

    protected void checkSubclass()
    {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * If loading the profile throws, the exception is swallowed before the listener or input is
     * assigned, so the tree stays empty and selections reach only the info panel.
     */
    public void init(IProject project, SelectServiceListener listener)
    {
        try
        {
            this.profile = ModuleUtility.getServiceProfile(project);
            this.listener = listener;
            treeViewer.setInput(profile);
        }
        catch (Exception ex)
        {

        }

    }

    /**
     * getChildren delegates to getElements, so the root level and the inner levels use the same
     * filtering. getParent gives no upward links.
     */
    class NodeContentProvider implements ITreeContentProvider
    {

        public Object[] getChildren(Object obj)
        {
            return this.getElements(obj);

        }

        public Object getParent(Object arg0)
        {
            return null;
        }

        /**
         * Profile and catalog always report children, even when filtering would leave a catalog
         * empty. Elements are leaves.
         */
        public boolean hasChildren(Object obj)
        {
            if (obj instanceof EditorProfile)
            {
                return true;
            }
            else if (obj instanceof ElementCatalog)
            {
                return true;
            }
            return false;
        }

        public Object[] getElements(Object obj)
        {

            // Catalogs keep their profile order; those whose tool-panel flag is false are dropped.
            if (obj instanceof EditorProfile)
            {
                Vector temp = ((EditorProfile) obj).getCagalogs();
                Vector result = new Vector();

                for (int i = 0; i < temp.size(); i++)
                {
                    ElementCatalog catalog = (ElementCatalog) temp.elementAt(i);
                    if (catalog.getShowInToolPanel()){
                    	result.add(catalog);
                    }
                   
                }

                return result.toArray();

            }
            else if (obj instanceof ElementCatalog)
            {
            	
                Vector temp =( (ElementCatalog) obj).getElements();
               
                // keep only elements that may be placed as children of "Services"
                Vector result=new Vector();
                // An element is kept when any ElementChild of the "Services" element has a child
                // id equal to its name. The break stops at the first match so an element is added
                // once. Example: Services allows {A, B} and the catalog holds [A, C, B], giving
                // [A, B].
                for (int i=0;i<temp.size();i++){
                	Element element=(Element)temp.elementAt(i);
                	Vector childs =profile.getElement("Services").getChilds();
                	
                	for (int w=0;w<childs.size();w++){
                		ElementChild child =(ElementChild)childs.elementAt(w);
                		if (child.getChildElementId().equals(element.getElementName())){
                			result.add(element);
                			break;
                		}
                		
                	}
                }
                
                
                return result.toArray();
            }
            else
            {
                // Other inputs, including elements, give null; hasChildren reports false for them,
                // so the tree does not expand them.
                return null;
            }

        }

        public void dispose()
        {
        }

        public void inputChanged(Viewer arg0, Object arg1, Object arg2)
        {

        }

    }

    /**
     * Gives the profile and catalogs one shared folder icon and each element its own image and
     * label.
     */
    static class NodeLabelProvider extends LabelProvider
    {
        final ServiceTypePanel servicePanel;
        private Image folderImage;

        NodeLabelProvider(ServiceTypePanel panel)
        {
            this.servicePanel = panel;
        }

        public String getText(Object obj)
        {
            if (obj instanceof EditorProfile)
            {
                return "服务组件库";
            }
            else if (obj instanceof ElementCatalog)
            {
                return ((ElementCatalog) obj).getLabel();
            }
            else if (obj instanceof Element)
            {
                return ((Element) obj).getLabel();
            }
            else
            {
                return "";
            }
        }

        /**
         * Loads the folder icon on first use with a null device, which SWT treats as the default
         * display, and reuses it after that.
         */
        private Image getFolderImage()
        {
            if (folderImage == null)
            {
                folderImage = new Image(null, ECCIDEPlugin.getFile("/icons/folder.gif"));
            }
            return folderImage;
        }

        /**
         * SWT images hold OS resources that garbage collection does not free, so the lazily made
         * icon is released here. Resetting it to null lets getFolderImage build it again if
         * needed.
         */
        public void dispose()
        {
            if (folderImage != null)
            {
                folderImage.dispose();
                folderImage = null;
            }
            super.dispose();
        }

        public Image getImage(Object obj)
        {
            if (obj instanceof EditorProfile)
            {
                return getFolderImage();
            }
            else if (obj instanceof ElementCatalog)
            {
                return getFolderImage();
            }
            else if (obj instanceof Element)
            {
                // Element images come from the element itself and are not disposed by this
                // provider.
                return ((Element) obj).getImage();
            }
            else
            {
                return null;
            }

        }

    }
}

/*
 * Eclipse new-file wizard that asks for a target container and file name, a layout style, and the
 * source JSP paths for each menu or content area, then writes a generated JSP page into the
 * workspace and opens it in an editor. performFinish checks the container on the UI thread, then
 * runs doFinish through the wizard container with a progress monitor. doFinish writes the bytes
 * built by openContentStream and hands the editor opening back to the UI thread. The selection
 * stored by init is what addPages passes to every page, so init is expected to run first.
 */
package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Wizard that creates a JSP layout file in the chosen container and opens it in an editor.
 */

public class NewHtmlLayoutWizard extends Wizard implements INewWizard {
	/**
	 * First page; performFinish reads the container path and file name from it.
	 */
	private NewHtmlLayoutWizardPage page;

	/**
	 * Supplies the layout style index that selects both the generated script and the DIVs in the
	 * body; openContentStream handles values 0 to 4.
	 */
	private HtmlLayoutSelectWizardPage layoutSelectPage;
	
	/**
	 * Supplies the JSP paths for the content, top, second and left areas; an empty path leaves out
	 * its load call.
	 */
	private HtmlLayoutPropertyPage propertyPage;

	private ISelection selection;

	/**
	 * Constructor for NewHtmlLayoutWizard.
	 */
	public NewHtmlLayoutWizard() {
		super();
		// Gives the wizard dialog a progress area, which getContainer().run in performFinish
		// reports into.
		setNeedsProgressMonitor(true);
	}

	/**
	 * Adding the page to the wizard.
	 */

	public void addPages() {
		// Pages are shown in the order they are added: name, then layout, then properties.
		page = new NewHtmlLayoutWizardPage(selection);
		addPage(page);
		
		layoutSelectPage = new HtmlLayoutSelectWizardPage(selection);
		addPage(layoutSelectPage);
		
		propertyPage = new HtmlLayoutPropertyPage(selection);
		addPage(propertyPage);
		
		// Set only after both pages exist, so the layout page can reach the property page through
		// its field.
		layoutSelectPage.propertyPage = propertyPage;
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard. We will create an operation and run it using
	 * wizard as execution context.
	 */
	public boolean performFinish() {
		final String containerName = page.getContainerName();
		final String fileName = page.getFileName();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// A container path that names a file or nothing fails this check; for "proj/web" the
		// dialog reads "Container [proj/web] not exist!", and returning false keeps the wizard
		// open.
		IResource resource = root.findMember(new Path(containerName));
		if (resource == null || !resource.exists() || !(resource instanceof IContainer)) {
			MessageDialog.openError(getShell(), "Error",
					new StringBuffer("Container [").append(containerName).append("] not exist!").toString());
			return false;
		}
		// run may only throw InvocationTargetException or InterruptedException, so a CoreException
		// from doFinish is wrapped, and the finally block ends the monitor on success or failure.
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					doFinish(containerName, fileName, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// fork=true runs the operation off the UI thread; cancelable=false means the user
			// cannot stop it from the dialog.
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			// Unwraps the CoreException so the dialog shows its status message, such as the one
			// built by throwCoreException.
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * The worker method. It will find the container, create the file if missing or just replace its contents, and open
	 * the editor on the newly created file.
	 */

	private void doFinish(String containerName, String fileName, IProgressMonitor monitor) throws CoreException {
		// Two work units: one after the file is written, one after the editor opening is
		// scheduled.
		monitor.beginTask(new StringBuffer("Creating ").append(fileName).toString(), 2);
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// The container is checked again inside the operation; a failure throws CoreException,
		// which performFinish turns into an error dialog.
		IResource resource = root.findMember(new Path(containerName));
		if (!resource.exists() || !(resource instanceof IContainer)) {
			throwCoreException(new StringBuffer("Container \"").append(containerName).append("\" does not exist.")
					.toString());
		}
		IContainer container = (IContainer) resource;
		// Resolves fileName relative to the container; the handle is valid whether or not the file
		// exists yet.
		final IFile file = container.getFile(new Path(fileName));
		try {
			InputStream stream = null;
			stream = openContentStream();
			// An existing file is overwritten with force and local history kept; a new file is
			// created with force.
			if (file.exists()) {
				file.setContents(stream, true, true, monitor);
			} else {
				file.create(stream, true, monitor);
			}
			stream.close();
		} catch (IOException e) {
		}
		monitor.worked(1);
		// The task name comes from the Messages bundle.
		monitor.setTaskName(Messages.getString("NewHtmlTransactionWizard.Opening_file_for_editing..._12"));
		// The editor must open on the UI thread while this method runs on a worker thread;
		// asyncExec queues it without blocking, so the monitor can finish straight away.
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					IDE.openEditor(page, file, true);
				} catch (PartInitException e) {
				}
			}
		});
		monitor.worked(1);
	}

	/**
	 * Builds the JSP content for the layout style chosen on the layout selection page.
	 */

	private InputStream openContentStream() {
		// One encoding serves the page directive, the meta tag and the byte conversion, so the
		// declared charset matches the written bytes; the "xmlEncoding" preference replaces the
		// JVM default only when "setXMLEncodingNamually" is true.
		String encoding = System.getProperty("file.encoding");
		if (ECCIDEPlugin.getDefault().getPreferenceStore().getBoolean("setXMLEncodingNamually")) {
			encoding = ECCIDEPlugin.getDefault().getPreferenceStore().getString("xmlEncoding");
		}
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("<%@page language=\"java\" contentType=\"text/html; charset=");
		strBuf.append(encoding);
		strBuf.append("\"%>\n");

		// Three tag libraries are declared; the page below uses the ctp tags.
		strBuf.append("<%@taglib uri=\"/WEB-INF/ctp.tld\" prefix=\"ctp\" %>\n\n");
		strBuf.append("<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>\n\n");
		strBuf.append("<%@taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>\n\n");

		strBuf.append("<HTML>\n<HEAD>\n");
		strBuf.append("<META http-equiv=\"Content-Type\" content=\"text/html; charset=");
		strBuf.append(encoding);
		strBuf.append("\"/>\n");
		
		// The ctp:file tag sits inside the attribute value, and the JSP evaluates it before output
		// to form the stylesheet and script URLs.
		strBuf.append("<LINK rel=\"stylesheet\" href=\"<ctp:file fileName=\"styles/3col_leftNav.css\"/>\" type=\"text/css\"/>\n");
		strBuf.append("<SCRIPT type=\"text/JavaScript\" src=\"<ctp:file fileName=\"scripts/myAjax.js\"/>\" language=\"JavaScript\"> </SCRIPT>\n");

		strBuf.append("<SCRIPT type=\"text/JavaScript\" language=\"JavaScript\">\n");
		// divInfos lists the DIV ids of the chosen layout and lastElements is sized to match; for
		// style 2 that is globalNav, leftNav and content with size 3.
		int layoutStyle = layoutSelectPage.getLayoutStyle();
		if(layoutStyle==0){
			strBuf.append("var divInfos= new Array(\"navBar\", \"content\");\n");
			strBuf.append("var lastElements=new Array(2);\n");
			strBuf.append("function loadContent()\n{\n");
			// The content call comes first in each branch, followed by the menu calls, and each
			// call is emitted only when its path is non-empty.
			if(propertyPage.getContentSrcText().length() > 0){
				strBuf.append("\tupdateDivContent('<ctp:jspURL jspFileName=\"");
				strBuf.append(propertyPage.getContentSrcText());
				strBuf.append("\"/>', 'content', 'text');\n");
			}
			if(propertyPage.getLeftMenuSrcText().length() > 0){
				strBuf.append("\tupdateDivContent('<ctp:jspURL jspFileName=\"");
				strBuf.append(propertyPage.getLeftMenuSrcText());
				// The query string tells the menu JSP which DIV it targets and passes divInfo as
				// semicolon-separated entries of the form id:focus:null, one per DIV in the
				// layout.
				strBuf.append("?targetDiv=content&divId=navBar&divInfo=navBar:treeItemFocus:null;content:null:null;\"/>', 'navBar', 'text');\n");
			}
		}else if(layoutStyle==1){
			strBuf.append("var divInfos= new Array(\"globalNav\", \"content\");\n");
			strBuf.append("var lastElements=new Array(2);\n");
			strBuf.append("function loadContent()\n{\n");
			if(propertyPage.getContentSrcText().length() > 0){
				strBuf.append("\tupdateDivContent('<ctp:jspURL jspFileName=\"");
				strBuf.append(propertyPage.getContentSrcText());
				strBuf.append("\"/>', 'content', 'text');\n");
			}
			if(propertyPage.getTopMenuSrcText().length() > 0){
				strBuf.append("\tupdateDivContent('<ctp:jspURL jspFileName=\"");
				strBuf.append(propertyPage.getTopMenuSrcText());
				strBuf.append("?targetDiv=content&divId=globalNav&divInfo=globalNav:navTitle:null;content:null:null;\"/>', 'globalNav', 'text');\n");
			}
		}else if(layoutStyle==2){
			strBuf.append("var divInfos= new Array(\"globalNav\", \"leftNav\", \"content\");\n");
			strBuf.append("var lastElements=new Array(3);\n");
			strBuf.append("function loadContent()\n{\n");
			if(propertyPage.getContentSrcText().length() > 0){
				strBuf.append("\tupdateDivContent('<ctp:jspURL jspFileName=\"");
				strBuf.append(propertyPage.getContentSrcText());
				strBuf.append("\"/>', 'content', 'text');\n");
			}
			if(propertyPage.getTopMenuSrcText().length() > 0){
				strBuf.append("\tupdateDivContent('<ctp:jspURL jspFileName=\"");
				strBuf.append(propertyPage.getTopMenuSrcText());
				// In style 2 the top menu targets leftNav and also names content as
				// targetUpdateDiv.
				strBuf.append("?targetDiv=leftNav&divId=globalNav&targetUpdateDiv=content&divInfo=globalNav:navTitle:null;content:null:null;\"/>', 'globalNav', 'text');\n");
			}
			if(propertyPage.getLeftMenuSrcText().length() > 0){
				strBuf.append("\tupdateDivContent('<ctp:jspURL jspFileName=\"");
				strBuf.append(propertyPage.getLeftMenuSrcText());
				strBuf.append("?targetDiv=content&divId=leftNav&divInfo=leftNav:treeItemFocus:null;content:null:null;\"/>', 'leftNav', 'text');\n");
			}
		}else if(layoutStyle==3){
			strBuf.append("var divInfos= new Array(\"globalNav\", \"subGlobalNav\", \"content\");\n");
			strBuf.append("var lastElements=new Array(3);\n");
			strBuf.append("function loadContent()\n{\n");
			if(propertyPage.getContentSrcText().length() > 0){
				strBuf.append("\tupdateDivContent('<ctp:jspURL jspFileName=\"");
				strBuf.append(propertyPage.getContentSrcText());
				strBuf.append("\"/>', 'content', 'text');\n");
			}
			if(propertyPage.getTopMenuSrcText().length() > 0){
				strBuf.append("\tupdateDivContent('<ctp:jspURL jspFileName=\"");
				strBuf.append(propertyPage.getTopMenuSrcText());
				strBuf.append("?targetDiv=subGlobalNav&targetUpdateDiv=content&divId=globalNav&divInfo=globalNav:navTitle:null;subGlobalNav:subNavTitle:null;content:null:null;\"/>', 'globalNav', 'text');\n");
			}
			if(propertyPage.getSeconedMenuSrcText().length() > 0){
				strBuf.append("\tupdateDivContent('<ctp:jspURL jspFileName=\"");
				strBuf.append(propertyPage.getSeconedMenuSrcText());
				// Style 3 passes pNodeID=group1 to the second menu, which targets content.
				strBuf.append("?pNodeID=group1&targetDiv=content&divId=subGlobalNav&divInfo=globalNav:navTitle:null;subGlobalNav:subNavTitle:null;content:null:null;\"/>', 'subGlobalNav', 'text');\n");
			}
		}else if(layoutStyle==4){
			strBuf.append("var divInfos= new Array(\"globalNav\", \"subGlobalNav\", \"leftNav\", \"content\");\n");
			strBuf.append("var lastElements=new Array(4);\n");
			strBuf.append("function loadContent()\n{\n");
			if(propertyPage.getContentSrcText().length() > 0){
				strBuf.append("\tupdateDivContent('<ctp:jspURL jspFileName=\"");
				strBuf.append(propertyPage.getContentSrcText());
				strBuf.append("\"/>', 'content', 'text');\n");
			}
			if(propertyPage.getTopMenuSrcText().length() > 0){
				strBuf.append("\tupdateDivContent('<ctp:jspURL jspFileName=\"");
				strBuf.append(propertyPage.getTopMenuSrcText());
				// Style 4 chains the areas: the top menu targets subGlobalNav and leftNav, and the
				// second menu targets leftNav and content.
				strBuf.append("?targetDiv=subGlobalNav&targetUpdateDiv=leftNav&divInfo=globalNav:globalFocus:null;subGlobalNav:subGlobalFocus:null;leftNav:leftNavFocus:null;content:null:null;\"/>', 'globalNav', 'text');\n");
			}
			if(propertyPage.getSeconedMenuSrcText().length() > 0){
				strBuf.append("\tupdateDivContent('<ctp:jspURL jspFileName=\"");
				strBuf.append(propertyPage.getSeconedMenuSrcText());
				strBuf.append("?pNodeID=group1&targetDiv=leftNav&targetUpdateDiv=content&divInfo=globalNav:globalFocus:null;subGlobalNav:subGlobalFocus:null;leftNav:leftNavFocus:null;content:null:null;\"/>', 'subGlobalNav', 'text');\n");
			}
			if(propertyPage.getLeftMenuSrcText().length() > 0){
				strBuf.append("\tupdateDivContent('<ctp:jspURL jspFileName=\"");
				strBuf.append(propertyPage.getLeftMenuSrcText());
				// The left menu gets the two-level node id group1:group2 and targets content.
				strBuf.append("?pNodeID=group1:group2&targetDiv=content&divInfo=globalNav:globalFocus:null;subGlobalNav:subGlobalFocus:null;leftNav:leftNavFocus:null;content:null:null;\"/>', 'leftNav', 'text');\n");
			}
		}
  	  	// Closes the loadContent function, the script block and the head opened above.
  	  	strBuf.append("\n}\n</SCRIPT>\n</HEAD>\n");

		// loadContent runs on page load; the middle DIVs below use the same ids as divInfos, so
		// each updateDivContent call has an element to fill.
		strBuf.append("<BODY onLoad=\"loadContent()\">\n<DIV id=\"masthead\">topBanner DIV</DIV>\n");
		if(layoutStyle==0){
			strBuf.append("<DIV id=\"navBar\">Left Tree Menu DIV</DIV>\n");
		}else if(layoutStyle==1){
			strBuf.append("<DIV id=\"globalNav\">Top Menu DIV</DIV>\n");
		}else if(layoutStyle==2){
			strBuf.append("<DIV id=\"globalNav\">Top Menu DIV</DIV>\n");
			strBuf.append("<DIV id=\"leftNav\">Left Menu DIV</DIV>\n");
		}else if(layoutStyle==3){
			strBuf.append("<DIV id=\"globalNav\">Top Menu DIV</DIV>\n");
			strBuf.append("<DIV id=\"subGlobalNav\">Second Menu DIV</DIV>\n");
		}else if(layoutStyle==4){
			strBuf.append("<DIV id=\"globalNav\">Top Menu DIV</DIV>\n");
			strBuf.append("<DIV id=\"subGlobalNav\">Second Menu DIV</DIV>\n");
			strBuf.append("<DIV id=\"leftNav\">Left Menu DIV</DIV>\n");
		}
		// The masthead, content and siteInfo DIVs are written for every layout style.
		strBuf.append("<DIV id=\"content\">Working Area DIV</DIV>\n");
		
		// The clear:both DIV ends any floats before the footer.
		strBuf.append("<DIV style=\"clear:both\"></DIV>\n<DIV id=\"siteInfo\">Foot Banner DIV</DIV>\n</BODY>\n</HTML>\n");
				
		// The bytes are encoded with the charset declared in the page, or the JVM default if it is unknown.
		try {
			return new ByteArrayInputStream(strBuf.toString().getBytes(encoding));
		} catch (UnsupportedEncodingException e) {
			return new ByteArrayInputStream(strBuf.toString().getBytes());
		}
	}

	/**
	 * Always throws; doFinish calls it to stop the operation with a message that performFinish
	 * shows.
	 */
	private void throwCoreException(String message) throws CoreException {
		// The status carries the plugin id "com.obmerex.ide" with code IStatus.OK, and the severity is
		// ERROR.
		IStatus status = new Status(IStatus.ERROR, "com.obmerex.ide", IStatus.OK, message, null);
		throw new CoreException(status);
	}

	/**
	 * We will accept the selection in the workbench to see if we can initialize from it.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Kept only so addPages can pass it to the pages.
		this.selection = selection;
	}
}

/*
 * Runs a JDT type-name search over every project in the workspace and handles the matches through
 * the ITypeNameRequestor callbacks. selectClasses searches synchronously, so acceptClass runs for
 * each class match before selectClasses returns. Interface matches go to acceptInterface, which
 * does nothing with them. Exceptions from the search and from opening the editor are caught and
 * dropped without any report.
 */
package com.obmerex.ide.visualeditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.ITypeNameRequestor;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Searches workspace type names and opens the first match whose file exists in an editor. editorOpened is
 * never reset, so an instance opens at most one editor.
 */
public class ActionClassSearch implements ITypeNameRequestor {
	boolean editorOpened=false;
	
	public void selectClasses( String prefix ) {
		IJavaSearchScope scope = SearchEngine.createWorkspaceScope();
	    SearchEngine searchEngine = new SearchEngine();
	    String packageName = "";
	    String simpleTypeName = prefix;
	    // The split happens at the last dot, so "com.acme.Foo*" gives the package pattern
	    // "com.acme" and the type pattern "Foo*". A prefix with no dot keeps the empty package
	    // pattern and uses the whole prefix as the type pattern.
	    if (prefix != null && prefix.indexOf(".") != -1){
	    	packageName = prefix.substring(0,prefix.lastIndexOf("."));
	    	simpleTypeName = prefix.substring(prefix.lastIndexOf(".")+1,prefix.length());
	    }
	    try{
	    	if (prefix != null){
	    		// R_PATTERN_MATCH allows * and ? wildcards in both name parts.
	    		// FORCE_IMMEDIATE_SEARCH starts the search without waiting for indexing to finish.
	    		searchEngine.searchAllTypeNames( packageName.toCharArray(), simpleTypeName.toCharArray(),
				    		SearchPattern.R_PATTERN_MATCH, IJavaSearchConstants.TYPE,
				            scope, this, IJavaSearchConstants.FORCE_IMMEDIATE_SEARCH, null );	    		
	    	}else{
				// With no prefix, both the package pattern and the type pattern are passed as
				// null.
				searchEngine.searchAllTypeNames(null,null, SearchPattern.R_PATTERN_MATCH, IJavaSearchConstants.TYPE,
				            scope, this, IJavaSearchConstants.FORCE_IMMEDIATE_SEARCH, null );
	    	}	
		}catch (Exception e){	
		
		}
	}

	
	/**
	    * @see ITypeNameRequestor#acceptClass()
	    */
	   public void acceptClass(char[] packageName, char[] simpleTypeName, 
	                           char[][] enclosingTypeNames, String path) {
	       try{
	       	if (editorOpened)
	       		return;
	        // getFile only builds a handle from the path the search reports, so the existence
	        // check below decides whether anything opens.
	        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path));
	        // Matches without an existing workspace file leave editorOpened unset, so a later match can
	        // still open.
	        if (!file.exists())
	        	return;
	        	
	        // The flag is set before the editor is opened, so an exception from openEditor still
	        // stops this instance from trying again.
	        editorOpened = true;
	        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow( ).getActivePage( );
			// The final true asks the IDE to activate the editor once it is opened.
			IDE.openEditor(page,file,true);
	       }catch(Exception e){
	       	
	       }
	   }
	   
	   /**
	    * @see ITypeNameRequestor#acceptInterface()
	    */
		public void acceptInterface(char[] packageName, char[] simpleTypeName, char[][] enclosingTypeNames, String path) {
	
	   }
	   
}

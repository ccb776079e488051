/*
 * Edits a property by opening a JDT type-selection dialog rather than offering a list. getValue
 * limits the dialog to the hierarchy of the element's class pattern and returns the chosen fully
 * qualified class name. The two static selectClass overloads build the same search scope and
 * dialog. One uses the caller's shell. The other creates its own shell, disposes it when the
 * dialog closes, and falls back to a caller-supplied title. Both return "" when the dialog is not
 * confirmed.
 */
package com.obmerex.ide.emp.propertyeditor;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editorprofile.Element;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.internal.ui.dialogs.TypeSelectionDialog2;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * 选择组件类
 */
public class ImplClassSelectEditor extends PropertyEditorSuport {

    /**
     * Holds the result of the latest dialog. It is overwritten on every getValue call.
     */
    String className = null;
    
	public boolean isCustomEditor(){
		return true;
	}
	
	public Composite getCustomEditor(Composite parent){
		return null;
	}    
    
    /**
     * Every call opens the dialog. A confirmed choice is also stored as textProperty's old value
     * and returned. A cancel ("" from selectClass) returns null and leaves textProperty untouched.
     */
    public Object getValue(){
        if(className!=null);
        Element element = wrapper.getElement();
        String superClassName = element.getClassPattern();
        
        IWorkbenchPage page2=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        className = selectClass(element.getEditorProfile().getProject(),superClassName,page2.getActiveEditor().getSite().getShell());
        
        if(className!=null && className.length()>0) {
            textProperty.setOldValue(className);
            return className;
        }
		return null;
    }

    public static String selectClass(IProject project,String superClassName,Shell shell){
    	
        IJavaProject javaProject = JavaCore.create(project);
        // The default scope is the whole Java project. It is kept when the hierarchy lookup below
        // throws.
        IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[]{javaProject});
        SearchPattern.createPattern("Obj*",IJavaSearchConstants.TYPE,IJavaSearchConstants.DECLARATIONS,SearchPattern.R_PATTERN_MATCH | SearchPattern.R_CASE_SENSITIVE);
        try{
            // A found type narrows the dialog to that class's hierarchy. Any exception here, for
            // example from a null or unresolvable name, is swallowed and the project-wide scope
            // stays.
            IType type = javaProject.findType(superClassName);
            scope = SearchEngine.createHierarchyScope(type);
        }catch(Exception e){
        }
        
        // Single selection (false), restricted to classes.
        TypeSelectionDialog2 dialog = new TypeSelectionDialog2(shell,false, null, scope, IJavaSearchConstants.CLASS);
        // A superclass "a.B" gives the title "选择a.B组件". Only null selects the generic title here,
        // so an empty name yields "选择组件".
        if(superClassName!=null)
        	dialog.setTitle(new StringBuffer("选择").append(superClassName).append("组件").toString());
        else
        	dialog.setTitle("选择组件");
        // A confirmed dialog returns its first selected type's fully qualified name. Any other
        // close returns "".
        if(dialog.open()==Window.OK){
            IType type = (IType)dialog.getFirstResult();
            return type.getFullyQualifiedName();
        }
        return "";        
    }

    public static String selectClass(IProject project,String superClassName, String title){
    	
        IJavaProject javaProject = JavaCore.create(project);
        IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[]{javaProject});
        SearchPattern.createPattern("Obj*",IJavaSearchConstants.TYPE,IJavaSearchConstants.DECLARATIONS,SearchPattern.R_PATTERN_MATCH | SearchPattern.R_CASE_SENSITIVE);
        try{
            IType type = javaProject.findType(superClassName);
            scope = SearchEngine.createHierarchyScope(type);
        }catch(Exception e){
        }
        
        // A fresh top-level shell parents the dialog. The finally block disposes it whether open
        // returns normally or throws.
        Shell shell = new Shell();
        TypeSelectionDialog2 dialog = new TypeSelectionDialog2(shell,false, null, scope, IJavaSearchConstants.CLASS);
        // Unlike the other overload, an empty superClassName also falls back to the caller's
        // title.
        if(superClassName!=null && superClassName.length() > 0)
        	dialog.setTitle(new StringBuffer("选择").append(superClassName).append("组件").toString());
        else
        	dialog.setTitle(title);
        try{
            if(dialog.open()==Window.OK){
                IType type = (IType)dialog.getFirstResult();
                return type.getFullyQualifiedName();
            }
        }finally{
            shell.dispose();
        }
        return "";        
    }
}

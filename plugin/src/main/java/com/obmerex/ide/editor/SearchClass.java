/*
 * Two helpers for picking Java types. selectClass returns whatever a ClassSelectDialog's open call
 * yields. selectClasses runs a workspace-wide JDT type-name search and reports each match to the
 * given requestor.
 */
package com.obmerex.ide.editor;

import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.ITypeNameRequestor;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.swt.widgets.Shell;

public class SearchClass {
	public static String selectClass(Shell shell) {
		ClassSelectDialog dia = new ClassSelectDialog(shell);
		return dia.open();
	}

	public static void selectClasses(String prefix, ITypeNameRequestor requestor) {
		//search scope covering the whole workspace
		IJavaSearchScope scope = SearchEngine.createWorkspaceScope();
		SearchEngine searchEngine = new SearchEngine(); 
		try {
			// A non-null prefix is used as a pattern, so it may hold * and ? wildcards; null
			// passes no name. FORCE_IMMEDIATE_SEARCH runs the search without waiting for indexing
			// to finish.
			if (prefix != null)
				searchEngine.searchAllTypeNames(
					null, prefix.toCharArray(), 
					SearchPattern.R_PATTERN_MATCH, IJavaSearchConstants.TYPE, 
					scope, requestor, IJavaSearchConstants.FORCE_IMMEDIATE_SEARCH, null);
			else {
				searchEngine.searchAllTypeNames(
					null, null, 
					SearchPattern.R_PATTERN_MATCH, IJavaSearchConstants.TYPE, 
					scope, requestor, IJavaSearchConstants.FORCE_IMMEDIATE_SEARCH, null);
			}
		}catch(Exception e1) {
			e1.printStackTrace();
			System.out.println(e1);
		}
	}
}

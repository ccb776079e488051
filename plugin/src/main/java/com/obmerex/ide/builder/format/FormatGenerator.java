package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IProject;

/**
 * this is the interface of a message format generator. it maps the bo_ref_data ranger to the 
 * message format definition fomat.
 * 
 */
public interface FormatGenerator {
	/** 
	 * generate a message format node
	 * @param refDataNode reference data definition node
	 * @param dataDictionary data dictionary node.
	 * @param project the project
	 * @return 
	 */
	public XMLNode generateFormatNode(XMLNode refDataNode,XMLNode dataDictionary, IProject project);
	/**
	 * set message head ID.
	 * @param ID head id
	 */
	public void setMessageHeadID(String ID);
	/**
	 * set a problem reporter. the generator could report problem information by its reporter.
	 * @param reporter
	 */
	public void setProblemReporter(BuildProblemReporter reporter);
}

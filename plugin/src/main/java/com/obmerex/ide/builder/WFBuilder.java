package com.obmerex.ide.builder;

import com.obmerex.ide.editor.XMLNode;

import java.io.File;

/**
 * Builds the runtime model of one work flow file (.wf): the flow is compiled by the EMP work flow
 * compiler and saved as &lt;file name without extension&gt;.xml in the output path.
 */
public class WFBuilder extends AbstractBuilder {

	/**
	 * <p>
	 * 方法功能说明：编译流程文件
	 * </p>
	 * 
	 * @param srcFile
	 *            源文件路径
	 */
	public void buildWFModel(String srcFile) {
		this.srcFileName = srcFile;
		XMLNode flowNode = loadXMLContent(srcFile);
		if (flowNode == null) {
			return;
		}
		// The flow id is the file name without its extension, e.g. "loan.wf" gives "loan".
		String id = new File(srcFile).getName();
		if (id.lastIndexOf('.') > 0) {
			id = id.substring(0, id.lastIndexOf('.'));
		}
		try {
			com.obmerex.emp.ide.builder.WFBuilder compiler = new com.obmerex.emp.ide.builder.WFBuilder();
			compiler.setProblemReporter(reporter);
			XMLNode wfs = compiler.compile(flowNode, id);
			saveXMLFile(dstPath + "/" + id + ".xml", wfs);
		} catch (Exception e) {
			if (reporter != null) {
				reporter.reportProblem(BuildProblemObject.ERROR, "Failed to build the work flow. Exception: " + e,
						srcFile, srcFile, e);
			}
		}
	}
}

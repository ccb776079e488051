package com.obmerex.ide.ngp.builder;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.AbstractBuilder;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.File;

import org.eclipse.core.resources.IProject;

/**
 * Builds one NGP definition file (a product *.pdt or a receipt *.rpt) into its runtime file: the
 * definition without the IDE's document notes, saved as <output path>/<id>.xml, where id is the
 * root's id attribute or, without one, the file's base name.
 */
abstract class DefinitionBuilder extends AbstractBuilder {
	protected IProject project;
	protected String groupId;

	/** Name of the kind in messages, e.g. "product". */
	protected abstract String getKind();

	/** The project encoding replaces the default only when manual XML encoding is set. */
	protected void init(IProject project, String groupId) {
		this.project = project;
		this.groupId = groupId;
		IDEProjectSettings prjSettings = IDEContent.getPRJSettings(project);
		if (prjSettings != null && prjSettings.getSetXMLEncodeManually())
			setXMLEncoding(prjSettings.getXMLEncoding());
	}

	protected boolean buildDefinition(String srcFile) {
		srcFileName = srcFile;
		reportProgress("Load " + getKind() + " definition file: " + srcFile, 1);
		XMLNode node = loadXMLContent(srcFile);
		if (node == null)
			return false;
		String id = node.getAttrValue("id");
		if (id == null || id.length() == 0) {
			String name = new File(srcFile).getName();
			id = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
		}
		File out = new File(dstPath, id + ".xml");
		saveXMLFile(out.getPath(), node);
		if (!out.isFile()) {
			if (reporter != null)
				reporter.reportProblem(BuildProblemObject.ERROR, "Failed to write " + getKind() + " [" + id + "] to "
						+ out.getPath(), srcFile);
			return false;
		}
		reportProgress("Build " + getKind() + " [" + id + "] finished.", 1);
		return true;
	}
}

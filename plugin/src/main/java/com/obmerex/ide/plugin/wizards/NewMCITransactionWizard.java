package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.editor.XMLNode;

import java.util.TreeSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Creates an MCI transaction (*.mtx, root MCITransaction with trxCode, trxName and, for a file in
 * a sub-folder of designFiles/MCITrxs, classify) and opens it in the MCI transaction editor.
 * <p>
 * Opened by NewBizAction with setParentFolder, it asks for a business component instead: the
 * caller creates <bizId>.biz in that folder through Ant, from the reference component chosen on
 * the page (getTmplateBizId) or from scratch.
 */
public class NewMCITransactionWizard extends NewDesignFileWizard {

	protected String getExtension() {
		return "mtx";
	}

	protected String getDefaultFolder() {
		return "designFiles/MCITrxs";
	}

	protected String getEditorId() {
		return "com.obmerex.ide.plugin.editors.MCITransactionEditor";
	}

	protected String getPageDescription() {
		if (getParentFolder() != null)
			return "此向导将创建一个以 *.biz 为后缀的EMP业务逻辑构件，可以选择一个参考构件作为模板.";
		return "此向导将创建一个以 *.mtx 为后缀的MCI交易定义文件，它可以由MCI交易编辑器进行可视编辑.";
	}

	protected String getCodeLabel() {
		return getParentFolder() != null ? "业务构件ID:" : super.getCodeLabel();
	}

	protected String getNameLabel() {
		return getParentFolder() != null ? null : super.getNameLabel();
	}

	protected String getFileName(String code) {
		return getParentFolder() != null ? code + ".biz" : super.getFileName(code);
	}

	/**
	 * For a business component: the ids of the *.biz files under the project's designFiles,
	 * which CopyBizTask finds by id.
	 */
	protected String[] getTemplateChoices() {
		IFolder folder = getParentFolder();
		if (folder == null)
			return null;
		final TreeSet ids = new TreeSet();
		try {
			IFolder designFiles = folder.getProject().getFolder("designFiles");
			if (designFiles.exists())
				designFiles.accept(new IResourceVisitor() {
					public boolean visit(IResource resource) {
						if (resource.getType() == IResource.FILE && "biz".equals(resource.getFileExtension())) {
							String name = resource.getName();
							ids.add(name.substring(0, name.length() - 4));
						}
						return true;
					}
				});
		} catch (CoreException e) {
		}
		return (String[]) ids.toArray(new String[ids.size()]);
	}

	protected XMLNode createContent(IContainer container, String code, String name) {
		XMLNode node = trxNode("MCITransaction", code, name);
		// The builder writes the operation into <operations>/<classify>/<trxCode>.xml.
		IPath trxsPath = container.getProject().getFolder(getDefaultFolder()).getFullPath();
		IPath path = container.getFullPath();
		if (trxsPath.isPrefixOf(path) && path.segmentCount() > trxsPath.segmentCount())
			node.setAttrValue("classify", path.removeFirstSegments(trxsPath.segmentCount()).toString());
		return node;
	}

	public String getBizId() {
		return trxCode;
	}

	private String templateBizId = "";

	/** Keeps the reference component: the caller asks for it once the page is disposed. */
	public boolean performFinish() {
		String template = page.getTemplate();
		templateBizId = template == null ? "" : template;
		return super.performFinish();
	}

	/** The reference component chosen on the page, "" for none. */
	public String getTmplateBizId() {
		return templateBizId;
	}
}

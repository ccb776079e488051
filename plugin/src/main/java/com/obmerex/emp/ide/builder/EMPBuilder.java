/*
 * Serves as the base for builders that turn an editor's XML tree into a runtime configuration
 * file. saveXMLFile is the entry point: it stores the project, calls the subclass's compile, and
 * writes the result in the project's chosen encoding. The project field it sets is read by
 * getEditorProfile, genPackageFmt and subclass code during compile. Write failures go to the
 * reporter, which is supplied through setProblemReporter.
 */
package com.obmerex.emp.ide.builder;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.format.FormatGenerator;
import com.obmerex.ide.classloader.DynamicClassLoader;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.File;
import java.io.FileOutputStream;

import org.eclipse.core.resources.IProject;

/**
 * 构建器
 * 
 * 
 */
public abstract class EMPBuilder {

    /**
     * Receives errors raised while the compiled tree is written to disk.
     */
    protected BuildProblemReporter reporter;

    /**
     * This is assigned at the start of saveXMLFile and read by lookups made during compile.
     */
    protected IProject project;

    /**
     * Subclasses return the tree to write, with id being the file's id.
     */
    public abstract XMLNode compile(XMLNode node, String id) throws Exception;

    /**
     * 获取编辑器配置信息
     * 
     * @param profileId配置编号
     * @return配置信息
     */
    public EditorProfile getEditorProfile(int profileId) {
        // Any lookup error yields null rather than an exception.
        try {
            return IDEProfile.getEditorProfile(this.project, profileId);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * 保存文件
     * 
     * @param project当前项目
     * @param fileName文件名称
     * @param node文件内容
     * @param id文件ID
     * @throws Exception
     */
    public final void saveXMLFile(IProject project, String fileName,
            XMLNode node, String id) throws Exception {
        // The project must be set before compile, which resolves profiles and package types from
        // it.
        this.project = project;
        // Errors thrown by compile leave the method, and only failures after this point reach the
        // reporter.
        node = compile(node, id);
        try {
            // GBK is the default, and a project with manual XML encoding turned on overrides it.
            String xmlEncoding = "GBK";
            IDEProjectSettings prjSettings = IDEContent
                    .getPRJSettings(project);
            if (prjSettings.getSetXMLEncodeManually()) {
                xmlEncoding = prjSettings.getXMLEncoding();
            }
            File file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            java.lang.StringBuffer strBuf = new StringBuffer();
            // If the settings give null, the node's encoding is left alone and the bytes use
            // IDEConstance.encoding.
            if (xmlEncoding != null) {
                node.setEncoding(xmlEncoding);
            }
            // The whole document is rendered into a buffer before the file is opened for writing.
            node.toXMLContent(0, strBuf, true);
            FileOutputStream fo = new FileOutputStream(fileName);
            try {
                if (xmlEncoding != null) {
                    fo.write(strBuf.toString().getBytes(xmlEncoding));
                }
                else {
                    fo.write(strBuf.toString().getBytes(IDEConstance.encoding));
                }
            }
            finally {
                // The stream is closed in finally so it is released even when write throws.
                fo.close();
            }
        }
        catch (Exception e) {
            //log
            reporter.reportProblem(0, "", fileName, fileName, e);
        }
    }

    /**
     * 创建格式
     * 
     * @throws Exception
     */
    public XMLNode genPackageFmt(String headMsgID, XMLNode aNode)
            throws Exception {
        // An entry without packageType gets no format, and the caller receives null.
        String pkgType = aNode.getAttrValue("packageType");
        if (pkgType == null) {
            return null;
        }
        XMLNode packageType = ModuleUtility.getPackageTypeNode(project);
        XMLNode pkgNode = packageType.findChildNode(pkgType);
        // The package type is looked up by name among the module's package type children, and its
        // fmtGenClass names the FormatGenerator to use.
        String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass");
        XMLNode dict = IDEContent.getSettingNode(this.project, IDEConstance.DATA_DICTIONARY_FILE);

        //处理扩展包的情况
        FormatGenerator fmtGen = null;
        try {
        	// Classes on the plugin class path load directly, and a ClassNotFoundException falls
        	// back to the project's dynamic loader.
        	fmtGen = (FormatGenerator) Class.forName(fmtBuilderClass).newInstance();
        } catch (ClassNotFoundException e) {
        	fmtGen = (FormatGenerator) DynamicClassLoader.loadDynamicObject(this.project, fmtBuilderClass);
        }
        fmtGen.setMessageHeadID(headMsgID);
        XMLNode fmtNode = null;
        // The generator is given the source node, the project's data dictionary setting node and
        // the project.
        fmtNode = fmtGen.generateFormatNode(aNode, dict, this.project);
        return fmtNode;

    }

    /**
     * 设置问题报告器
     * 
     * @param reporter异常信息报告
     */
    public void setProblemReporter(BuildProblemReporter reporter) {
        this.reporter = reporter;
    }

    /**
     * 递归移除属性
     * 
     * @param source当前节点
     * @param attrName属性名称
     */
    public void filterAttr(XMLNode source, String attrName) {
        // An error on any node silently ends the walk at that point.
        try {
            // The attribute is cleared on source first, then on each descendant in depth-first
            // order.
            source.setAttrValue(attrName, null);
            for (int i = 0; i < source.getChilds().size(); i++) {
                XMLNode child = (XMLNode) source.getChilds().elementAt(i);
                filterAttr(child, attrName);
            }
        }
        catch (Exception e) {

        }
    }
}

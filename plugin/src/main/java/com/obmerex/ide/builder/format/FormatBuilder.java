/*
 * Adapts an EMPBuilder subclass to the FormatGenerator interface, so a builder that turns
 * reference data into a message format through its inherited compile step can be used wherever a
 * generator is expected. generateFormatNode stores the data dictionary and project on the
 * instance, then compiles the reference data with the head ID stored earlier by setMessageHeadID.
 * setMessageHeadID must therefore be called first if a head is wanted. getCommonFormat reads the
 * shared format settings of the project's default business group.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.emp.ide.builder.EMPBuilder;
import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IProject;

/**
 * 使用公共格式文件与源格式生成为message format
 * 
 */

public abstract class FormatBuilder extends EMPBuilder implements
                FormatGenerator {

        /**
         * Head ID passed to compile; it stays null until setMessageHeadID is called.
         */
        public String messageHeadId;

        /**
         * Dictionary from the latest generateFormatNode call, kept on the instance so the compile
         * step can reach it.
         */
        public XMLNode dictNode;

        public XMLNode getCommonFormat(){
                XMLNode node = new XMLNode("test");
                try {
                        if(project != null)
                                node.setAttrValue("prj", project.getName());
                        if(IDEContent.getDefaultBizGrpId(project) != null)
                                node.setAttrValue("grp", IDEContent.getDefaultBizGrpId(project));
                        // Returns the settings node read from the common format file of the
                        // project's default business group, not the local node built above.
                        return IDEContent.getSettingNode(project,
                                        IDEContent.getDefaultBizGrpId(project),
                                        IDEConstance.MCI_FMTS_FILE);
                } catch (Exception e) {
                        // On any lookup failure the error text is put on the local node and
                        // printed, and the caller gets null.
                        node.setAttrValue("error", e.toString());
                        e.printStackTrace();
                        return null;
                }

        }

        /*
         * (non-Javadoc)
         * 
         * @see com.obmerex.ide.builder.format.FormatGenerator#generateFormatNode(com.obmerex.ide.editor.XMLNode,
         *      com.obmerex.ide.editor.XMLNode, org.eclipse.core.resources.IProject)
         */
        public XMLNode generateFormatNode(XMLNode refDataNode, XMLNode dataDictionary,
                        IProject project) {
                dictNode = dataDictionary;
                // Assigned before compile so that compile works against the project given to this
                // call.
                this.project = project;
                try {
                        return compile(refDataNode, messageHeadId);
                } catch (Exception e) {
                        // Any exception from compile becomes a null result, so callers must check
                        // for null.
                        return null;
                }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.obmerex.ide.builder.format.FormatGenerator#setMessageHeadID(java.lang.String)
         */
        public void setMessageHeadID(String id) {
                messageHeadId = id;

        }

        /*
         * (non-Javadoc)
         * 
         * @see com.obmerex.ide.builder.format.FormatGenerator#setProblemReporter(com.obmerex.ide.builder.BuildProblemReporter)
         */
        public void setProblemReporter(BuildProblemReporter reporter) {
        }
}

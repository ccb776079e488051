/*
 * Contract for turning a source format definition node into an output format node.
 */
package com.obmerex.ide.reverse.engin;

import com.obmerex.ide.editor.XMLNode;

public interface FormatConverter
{
    XMLNode convertFormat(XMLNode srcNode);
    void setCommonFmtDefNode(XMLNode node);
    String[] getSupportedTags();
    String getPackageType();
}

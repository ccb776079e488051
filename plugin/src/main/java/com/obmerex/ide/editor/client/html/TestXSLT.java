package com.obmerex.ide.editor.client.html;

import java.io.File;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * XSLT 转换示例。
 */
public class TestXSLT {
    
    /**
     * All three paths are relative to the working directory. The output tasks.html is overwritten.
     */
    public static void main(String[] args) {
        try {
            // Use the static TransformerFactory.newInstance() method to instantiate
            // a TransformerFactory.
            TransformerFactory tFactory =  TransformerFactory.newInstance();
            
            // Use the TransformerFactory to instantiate a Transformer that will work with
            // the stylesheet you specify.
            StreamSource xslSrc = new StreamSource(new File("tasks.xsl"));
            Transformer transformer = tFactory.newTransformer(xslSrc);
            
            // Use the Transformer to apply the stylesheet to an XML document
            // (taskInfo.xml) and write the output to a file (tasks.html).
    
        	StreamSource src = new StreamSource(new File("taskInfo.xml"));
            StreamResult res = new StreamResult(new File("tasks.html"));
            transformer.transform(src, res);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}

/*
 * Turns a wrapped field into JSP tag text: under the property node, it finds the child named by
 * the tag type and creates the generator class named in that child's class attribute. A generator
 * on the plugin classpath is used as is. Otherwise it is loaded from the project's own classes,
 * and a failed load or a generator error there raises TagGeneratorException.
 */
package com.obmerex.ide.builder.jsp;

import com.obmerex.emp.ide.table.FieldWrapper;
import com.obmerex.ide.classloader.DynamicClassLoader;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IProject;

public class JspTagBuilder {
	
	private XMLNode prepertyNode=null;
	
	private IProject project=null;

	public static JspTagBuilder getInstance(IProject project,XMLNode prepertyNode) {
		return new JspTagBuilder(project,prepertyNode);
	}

	public JspTagBuilder(IProject project,XMLNode prepertyNode) {
		super();
		this.project=project;
		this.prepertyNode=prepertyNode;
	}
	
	public String generateTag(FieldWrapper fieldWra,String tagType) throws Exception{
		XMLNode aNode = prepertyNode.findChildNode(tagType);
		String generatorClass = aNode.getAttrValue("class");
		JspTagGenerator generator = null;
		try {
			generator = (JspTagGenerator) Class.forName(generatorClass).newInstance();
			return generator.generateTag(fieldWra);
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (ClassNotFoundException e) {
			// Not on the plugin classpath: try the project's own classes
			generator = (JspTagGenerator)DynamicClassLoader.loadDynamicObject(project, generatorClass);
			if(generator == null){
				throw new TagGeneratorException();
			}
			String result = generator.generateTag(fieldWra);
			if ("<ERROR />".equals(result)) {
				throw new TagGeneratorException();
			}
			return result;
		} 
		// Reached only when the class was found but could not be instantiated or accessed: those
		// two exceptions are swallowed and the error marker is returned instead of thrown.
		return "<ERROR />";
	}

}

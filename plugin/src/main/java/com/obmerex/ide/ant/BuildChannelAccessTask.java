/*
 * Compiles each .acc channel definition into a channel XML file and registers the channel as a
 * servlet in web.xml. compile loads the source and picks an EMPBuilder from the root's builder
 * attribute, or a default class if the attribute is missing. It saves <channel>.xml directly under
 * destPath, then calls buildWebXML. buildWebXML adds a servlet and a servlet-mapping entry unless
 * a servlet for the channel is already present. Errors are written to the console. The web.xml
 * step is caught on its own, so the channel file saved before it is kept.
 */
package com.obmerex.ide.ant;

import com.obmerex.emp.ide.builder.EMPBuilder;
import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

/**
 * 编译业务通道设置的Ant Task
 */
public class BuildChannelAccessTask extends BuildTask {
    /**
     * Matched against getFileExtension, which excludes the dot. The field is public static and
     * shared by all instances.
     */
    public static String compileType = "acc";

    protected void compile(IFile file) {
        if (compileType.equals(file.getFileExtension())) {
            try {
                //得到存放channel.xml文件的目录
                String outputFolder = destPath + "/";
                String fileName = file.getName();
                // The extension check guarantees a dot, so lastIndexOf never returns -1 here:
                // bank.acc gives channel name bank.
                String channelName = fileName.substring(0, fileName.lastIndexOf("."));

                makeFolder(getEclipseProject(), outputFolder);
                // For example, project location /ws/p, destPath WebContent and channel bank give
                // /ws/p/WebContent/bank.xml.
                String outFile = getEclipseProject().getLocation().toString() + "/"
                        + outputFolder + channelName + ".xml";

                // 获取通道xml      
                XMLNode curNode = loadXMLContent(file.getLocation().toOSString());
                
                // 获取builder属性               
                String className = curNode.getAttrValue("builder");
                // A null attribute and an empty one are both treated as undefined.
                if (className == null || className.length() == 0) {
                    //如果没有定义构件器则使用默认值
                    className = "com.obmerex.emp.ide.builder.ChannelBuilder";
                }
                
                // 通过反射机制获取builder对象               
                EMPBuilder builder = getBuilder(className);
                // 保存资源节点为xml文件              
                 builder.saveXMLFile(getEclipseProject(), outFile, curNode, "");// 传入空字串
                
                // 屏幕提示   
                toConsole(file.getFullPath().toOSString() + " is build.");
                try {
                	// Runs only after the channel file has been saved. If it throws, the project
                	// refresh on the next line is skipped too, and the failure is logged as a
                	// web.xml failure, not a channel build failure.
                	buildWebXML(channelName, curNode);
                    getEclipseProject().refreshLocal(IFolder.DEPTH_INFINITE, null);
                } catch (Exception e) {
                    toConsole(file.getName() + " web.xml build fail." + e);
                }
            } catch (Exception e) {
                toConsole(file.getName() + " is build fail." + e);
            }
        }
    }
    /**
     * 外置容器 对于每一个发布的通道除了要发布 通道xml ， lib ， bizs文件，
     * 还要在 web.xml 文件中添加相关的配置信息，该方法用来配置web.xml
     * @param channelName
     * @param xmlNode
     * @throws Exception
     */
    private void buildWebXML(String channelName,XMLNode xmlNode) throws Exception{
    	//获取web.xml的XMLNode节点
        XMLNode webxmlNode = getWebXmlNode();
        //判断该通道是在在web.xml中已经配置, 如果已经配置就不再配置
        XMLNode servletNode = getServletNode(webxmlNode,channelName);
        // When a servlet with this channel name already exists, web.xml is left unchanged, so
        // rebuilding a channel does not add duplicate entries.
        if (servletNode!=null) {
        	toConsole("web.xml is ignored.");
            return;
        }
        //为web.xml添加配置节点
        //得到servlet-name为channelName节点
        webxmlNode.add(getServletNode(channelName,xmlNode));
        webxmlNode.add(getServletMappingNode(channelName));

        //对节点进行排序,并保存web.xml
        sortAndSaveWebXml(webxmlNode);
        
    }
    
    /**
     * 创建的节点样式如下: 
     * <servlet>
     *      <servlet-name>servlet_name</servlet-name>
     *      <servlet-class>servletClassName</servlet-class>
     *      <init-param>
     *        <param-name>factoryName</param-name>
     *        <param-value>factoryName</param-value>
     *      </init-param>
     *   <init-param>
     *    <param-name>servletContextFile</param-name>
     *    <param-value>WEB-INF/channels/servlet_name.xml</param-value>
     *  </init-param>
     *  <init-param>
     *     <param-name>sessionIdField</param-name>
     *     <param-value>sessionIdField</param-value>
     *   </init-param> 
     *   <init-param>
     *     <param-name>iniFile</param-name>
     *     <param-value>WEB-INF/bizs/factoryName/settings.xml</param-value>
     *   </init-param>      
     *   <load-on-startup>1</load-on-startup>
     *  </servlet>
     * @param channelName 通道名称
     * @param xmlNode xml元素节点
     * @return
     * @throws Exception
     */
	public XMLNode getServletNode(String channelName,XMLNode xmlNode) throws Exception {
		// The servlet class is the implClass of the channel editor profile element whose name
		// matches the source root element.
		EditorProfile profile = IDEProfile.getEditorProfile(this.getEclipseProject(), IDEConstance.CHANNEL_PRF);
		String servletClassName = profile.getElement(xmlNode.getNodeName()).getImplClass();
		XMLNode servletNode = null;

		// The same factoryName feeds both the factoryName parameter and the iniFile path: f1
		// yields WEB-INF/bizs/f1/settings.xml.
		String factoryName = xmlNode.getAttrValue("factoryName");
		String sessionIdField = xmlNode.getAttrValue("sessionIdField");
		try {
			// 新建节点
			servletNode = new XMLNode("servlet");
			XMLNode child1Node = new XMLNode("servlet-name");
			XMLNode child2Node = new XMLNode("servlet-class");
			XMLNode child3Node = new XMLNode("init-param");
			XMLNode child4Node = new XMLNode("param-name");
			XMLNode child5Node = new XMLNode("param-value");

			XMLNode child6Node = new XMLNode("init-param");
			XMLNode child7Node = new XMLNode("param-name");
			XMLNode child8Node = new XMLNode("param-value");

			XMLNode child9Node = new XMLNode("init-param");
			XMLNode child10Node = new XMLNode("param-name");
			XMLNode child11Node = new XMLNode("param-value");

			XMLNode child12Node = new XMLNode("init-param");
			XMLNode child13Node = new XMLNode("param-name");
			XMLNode child14Node = new XMLNode("param-value");

			XMLNode child15Node = new XMLNode("load-on-startup");

			// Text content is modeled as child nodes named #text that carry the value.
			XMLNode servlet_name = new XMLNode("#text");
			XMLNode servlet_class = new XMLNode("#text");

			XMLNode param_name1 = new XMLNode("#text");
			XMLNode param_value1 = new XMLNode("#text");
			XMLNode param_name2 = new XMLNode("#text");
			XMLNode param_value2 = new XMLNode("#text");
			XMLNode param_name3 = new XMLNode("#text");
			XMLNode param_value3 = new XMLNode("#text");
			XMLNode param_name4 = new XMLNode("#text");
			XMLNode param_value4 = new XMLNode("#text");

			XMLNode load_on_startup = new XMLNode("#text");

			servlet_name.setTextValue(channelName);
			servlet_class.setTextValue(servletClassName);

			param_name1.setTextValue("factoryName");
			param_value1.setTextValue(factoryName);
			param_name2.setTextValue("servletContextFile");
			param_value2.setTextValue("WEB-INF/channels/" + channelName + ".xml");
			param_name3.setTextValue("sessionIdField");
			param_value3.setTextValue(sessionIdField);
			param_name4.setTextValue("iniFile");
			param_value4.setTextValue("WEB-INF/bizs/" + factoryName + "/settings.xml");

			load_on_startup.setTextValue("1");

			// 组装servlet节点
			servletNode.add(child1Node);
			servletNode.add(child2Node);
			servletNode.add(child3Node);
			servletNode.add(child6Node);
			servletNode.add(child9Node);
			servletNode.add(child12Node);
			servletNode.add(child15Node);

			// 组装param节点
			child3Node.add(child4Node);
			child3Node.add(child5Node);
			child6Node.add(child7Node);
			child6Node.add(child8Node);
			child9Node.add(child10Node);
			child9Node.add(child11Node);
			child12Node.add(child13Node);
			child12Node.add(child14Node);

			// 组装children节点
			child1Node.add(servlet_name);
			child2Node.add(servlet_class);
			child4Node.add(param_name1);
			child5Node.add(param_value1);
			child7Node.add(param_name2);
			child8Node.add(param_value2);
			child10Node.add(param_name3);
			child11Node.add(param_value3);
			child13Node.add(param_name4);
			child14Node.add(param_value4);

			child15Node.add(load_on_startup);
		} catch (RuntimeException e) {
		}
		return servletNode;
	}
	/**
	 * 创建的节点样式如下: 
		 * <servlet-mapping>
		 *  <servlet-name>servlet_name</servlet-name>
		 *  <url-pattern>/servlet_name/*</url-pattern>
		 * </servlet-mapping>
	 * @param channelName 通道名称
	 * @return
	 */
	private XMLNode getServletMappingNode(String channelName) {
        // Built with the no-argument constructor and setNodeName, but it yields the same #text
        // child structure as the servlet node.
        XMLNode servletMappingNode = new XMLNode();
        XMLNode child1Node = new XMLNode();
        XMLNode child2Node = new XMLNode();
        XMLNode servlet_name = new XMLNode();
        XMLNode url_pattern = new XMLNode();

        servletMappingNode.setNodeName("servlet-mapping");
        child1Node.setNodeName("servlet-name");
        child2Node.setNodeName("url-pattern");
        servlet_name.setNodeName("#text");
        url_pattern.setNodeName("#text");

        servlet_name.setTextValue(channelName);
        url_pattern.setTextValue("/" + channelName + "/*");

        servletMappingNode.add(child1Node);
        servletMappingNode.add(child2Node);

        child1Node.add(servlet_name);
        child2Node.add(url_pattern);

        return servletMappingNode;
    }
}

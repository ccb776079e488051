/*
 * Compiles a UI flow editor tree into an actionDefines document. compile collects the flow's
 * viewAction and bizAction nodes and its StartAction, and gives the exception handler
 * implementation classes from the UI flow editor profile. It then empties uiFlow and rebuilds it
 * as a views map, a modelUpdators map, an actions list, a refFlow reference and the handler. When
 * a start action exists, addActionNode follows transitions from it using getDestAction and
 * checkExist; otherwise every collected action is listed in document order. Finally, removeAttr
 * strips editor layout attributes from the whole rebuilt tree.
 */
package com.obmerex.emp.ide.builder;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;

import java.util.Vector;

/**
 * 
 * UIF文件编译器
 *
 *
 */
public class UIFBuilder extends EMPBuilder {

    public XMLNode compile(XMLNode uiFlow, String id) throws Exception {
        //根节点
        XMLNode destNode = new XMLNode("actionDefines");
        //加入XMLNode树
        destNode.add(uiFlow);
        // The caller's id replaces whatever id the editor stored, and name is cleared.
        uiFlow.setAttrValue("id", id);
        uiFlow.setAttrValue("name", null);
        //包含类似下面内容节点如：<bizAction.../>或<viewAction.../>
        Vector actions = new Vector();
        // Only direct children of flow are scanned; without a flow node, actions stays empty and
        // startAction stays null.
        XMLNode flowNode = uiFlow.getChild("flow");
        XMLNode startAction = null;
        //遍历flow下的所有子节点
        if (flowNode != null) {
            // If several StartAction children exist, the last one found wins.
            for (int i = 0; i < flowNode.getChilds().size(); i++) {
                XMLNode child = (XMLNode) flowNode.getChilds().elementAt(i);
                if ("#text".equals(child.getNodeName()) == false) {
                    //添加所有的节点
                    if ("viewAction".equals(child.getNodeName()))
                        actions.add(child);
                    if ("bizAction".equals(child.getNodeName()))
                        actions.add(child);
                    //获取开始节点
                    if ("StartAction".equals(child.getNodeName()))
                        startAction = child;

                }
            }
        }
        //<exceptionHandler ...>节点</exceptionHandler>相应的节点
        XMLNode handler = uiFlow.getChild("exceptionHandler");
        //如果节点没有子节点则视为空
        if (handler != null && handler.getChilds().size() == 0)
            handler = null;
        //节点存在
        if (handler != null) {
            //取UIF类型的编辑器配置
            EditorProfile uifProfile = getEditorProfile(IDEConstance.UIFLOW_PRF);
            // Implementation classes are looked up in the UI flow editor profile of the project
            // set by saveXMLFile.
            Element handlderElement = uifProfile
                    .getElement("exceptionHandler");
            //获得异常处理类
            String handlderClass = handlderElement.getImplClass();
            //获得视图异常的类
            Element exceptionViewElement = uifProfile
                    .getElement("exceptionView");
            //exceptionView实现类
            String exceptionViewClass = exceptionViewElement.getImplClass();
            //修改属性
            handler.setAttrValue("class", handlderClass);
            //为每个exceptionView节点加上id和class
            for (int i = 0; i < handler.getChilds().size(); i++) {
                XMLNode child = (XMLNode) handler.getChilds().elementAt(i);
                if ("exceptionView".equals(child.getNodeName())) {
                    // Each exceptionView takes its id from exceptionName, so
                    // exceptionName="loginError" gives id="loginError".
                    child.setAttrValue("id", child
                            .getAttrValue("exceptionName"));
                    child.setAttrValue("class", exceptionViewClass);
                }
            }
        }
        //xml修改前
        //<views>
        //<jspView name="测试3" id="jspView3" x="212" y="58" width="80" height="40">
        //<modelUpdater parameter="formBeanName=self.userForm" id="modelUpdator2" />
        //</jspView>
        //<javabeanView name="测试4" id="javabeanView4" x="201" y="166" width="80" height="40">
        //<modelUpdaters id="modelUpdators">
        //<modelUpdater parameter="formBeanName=self.userForm" id="modelUpdator3" />
        //</modelUpdaters>
        //</javabeanView>
        //</views>
        XMLNode views = uiFlow.getChild("views");
        //删除uiFlow的所有子节点
        uiFlow.removeAllChilds();
        //创建新的节点<Map name="views" class="java.util.HashMap">
        XMLNode viewMap = new XMLNode("Map");
        // views, flowNode and handler were all captured before removeAllChilds, so they are still
        // usable after uiFlow is emptied.
        viewMap.setAttrValue("name", "views");
        viewMap.setAttrValue("class", "java.util.HashMap");
        //添加到uiFlow上
        uiFlow.add(viewMap);
        //增加modelUpdaterMap字段
        //<Map name="modelUpdators" class="java.util.HashMap">
        XMLNode updatersMap = new XMLNode("Map");
        // This map gathers jspView model updaters, each given the id of the view it came from.
        updatersMap.setAttrValue("name", "modelUpdators");
        updatersMap.setAttrValue("class", "java.util.HashMap");
        uiFlow.add(updatersMap);
        //遍历view节点
        for (int i = 0; i < views.getChilds().size(); i++) {
            // Only views have their children changed in this loop; every non-text view lands in
            // the views map.
            XMLNode view = (XMLNode) views.getChilds().elementAt(i);
            if ("#text".equals(view.getNodeName()) == false) {
                //jsp节点做特殊处理
                if ("jspView".equals(view.getNodeName())) {
                    // A jspView's modelUpdater is kept only if it has children, and it takes the
                    // view's id, so jspView3 gives an updater with id jspView3. The view's
                    // children are then cleared, so an empty updater is dropped. Other view kinds
                    // keep their children, including any nested modelUpdaters.
                    if (view.findChild("modelUpdater") != null) {
                        XMLNode updater = view.findChild("modelUpdater");
                        //modelUpdater有子元素时才保存，保存后增加id属性
                        if (updater.getChilds().size() > 0) {
                            //设置id属性
                            updater.setAttrValue("id", view
                                    .getAttrValue("id"));
                            //加入到<Map name="modelUpdators" class="java.util.HashMap">
                            updatersMap.add(updater);
                        }
                    }
                    //删除jsp的所有子节点
                    view.removeAllChilds();
                }
                //将所有的视图加入到<Map name="views">上
                viewMap.add(view);
            }
        }
        //<List name="actions" class="java.util.ArrayList">
        XMLNode actionList = new XMLNode("List");
        actionList.setAttrValue("name", "actions");
        actionList.setAttrValue("class", "java.util.ArrayList");
        // The actions list is added before refFlow, and the handler goes last.
        uiFlow.add(actionList);
        //创建相应的文件结构<refFlow flowId="WorkFlow1" />
        XMLNode refFlow = new XMLNode("refFlow");
        // bizId is read here, before removeAttr removes it from uiFlow.
        refFlow.setAttrValue("flowId", uiFlow.getAttrValue("bizId"));
        uiFlow.add(refFlow);
        //启动节点为空
        if (startAction == null) {
            //遍历所有的节点
            for (int i = 0; i < actions.size(); i++) {
                // Without a StartAction, all collected actions are listed in document order, and
                // none of them gets the class or finalAction attributes.
                XMLNode action = (XMLNode) actions.elementAt(i);
                //遍历添加到actionList
                actionList.add(action);
            }
        }
        else {
            //启动节点不空
            addActionNode(actionList, startAction, actions);
        }
        //添加异常处理节点
        if (handler != null)
            uiFlow.add(handler);
        //去除无用的文件属性
        uiFlow = removeAttr(uiFlow);

        // The root wraps the modified uiFlow, which removeAttr changed in place.
        return destNode;
    }

    /**
     * 添加节点
     * 
     * @param actionList实例列表
     * @param startAction初始节点
     * @param actions所有的节点
     */
    private void addActionNode(XMLNode actionList, XMLNode startAction,
            Vector actions) {
        //获得相应的目的节点
        XMLNode[] dests = getDestAction(startAction, actions);
        //创建临时容器
        Vector temp = new Vector();
        // Each destination is added at most once. Because the add happens inside this loop, a
        // repeated destination later in dests is already found by checkExist. For example, if the
        // start has transitions to A and B and A has one to B, then A and B are added here, and
        // the recursion from A adds nothing. The start action itself is never placed in the list.
        for (int i = 0; i < dests.length; i++) {
            //判断dest[i]是否已在actionList中
            if (checkExist(actionList, dests[i]) == false) {
                try {
                    // class comes from the profile element named after the node; any failure
                    // leaves class unset, but the node is still added.
                    dests[i].setAttrValue("class", getEditorProfile(
                            IDEConstance.UIFLOW_PRF).getElement(
                            dests[i].getNodeName()).getImplClass());
                }
                catch (Exception e) {
                }
                //添加到actionList中
                actionList.add(dests[i]);
                //如果转移路由列表为空表明跳转的action当前节点的最后的action
                if (dests[i].getChilds().size() == 0)
                    dests[i].setAttrValue("finalAction", "true");
                //加入到临时容器中继续查找
                temp.add(dests[i]);
            }
        }

        // Recursion starts only after the whole level is added, so sibling destinations come
        // before their descendants. A node already listed is never queued again, which ends
        // cycles.
        for (int i = 0; i < temp.size(); i++)
            addActionNode(actionList, (XMLNode) temp.elementAt(i), actions);
    }

    /**
     * 判断节点存在
     * 
     * @param list列表
     * @param action节点
     * @return<code>true</code>存在，<code>false</code>不存在
     */
    private boolean checkExist(XMLNode list, XMLNode action) {
        // This is a linear scan that compares with XMLNode.equals against each node already in the
        // list.
        for (int i = 0; i < list.getChilds().size(); i++) {
            XMLNode child = (XMLNode) list.getChilds().elementAt(i);
            if (action.equals(child)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获得相应的目的节点
     * @param action当前起始节点
     * @param actions所有节点
     * @return结束节点列表
     */
    private XMLNode[] getDestAction(XMLNode action, Vector actions) {
        Vector result = new Vector();
        //遍历子节点
        for (int i = 0; i < action.getChilds().size(); i++) {
            XMLNode child = (XMLNode) action.getChilds().elementAt(i);
            //转移节点
            if ("transition".equals(child.getNodeName())) {
                //到达节点
                String dest = child.getAttrValue("dest");
                //遍历当前所有节点
                for (int j = 0; j < actions.size(); j++) {
                    // Every action whose name equals dest is added, so two actions sharing a name
                    // both become destinations, and two transitions to one name add it twice.
                    XMLNode aaction = (XMLNode) actions.elementAt(j);
                    //到达节点匹配
                    if (dest.equals(aaction.getAttrValue("name")))
                        result.add(aaction);
                }
            }
        }
        //将结果队列变为节点数组
        XMLNode[] dests = new XMLNode[result.size()];
        // The collected matches are copied into an array in the order they were found.
        for (int i = 0; i < dests.length; i++) {
            dests[i] = (XMLNode) result.elementAt(i);
        }
        return dests;
    }

    /**
     * 去除无用属性
     * 
     * @param node当前节点
     * @return 处理后的节点
     */
    private XMLNode removeAttr(XMLNode node) {
        // Only the uiFlow root loses url, version, bizId and builder; every node, this one
        // included, loses x, y, width, height and fileName.
        if ("uiFlow".equals(node.getNodeName())) {
            node.setAttrValue("url", null);
            node.setAttrValue("version", null);
            node.setAttrValue("bizId", null);
            node.setAttrValue("builder", null);
        }
        node.setAttrValue("x", null);
        node.setAttrValue("y", null);
        node.setAttrValue("width", null);
        node.setAttrValue("height", null);
        node.setAttrValue("fileName", null);
        for (int i = 0; i < node.getChilds().size(); i++) {
            XMLNode child = (XMLNode) node.getChilds().elementAt(i);
            // Children are changed in place, and the returned reference only feeds the local
            // variable.
            child = removeAttr(child);
        }
        return node;
    }

}

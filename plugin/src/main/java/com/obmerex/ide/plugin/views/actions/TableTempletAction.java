/*
 * Generates the display logic and business logic for a table model by running an ant template
 * chosen from the selected model file. run reads the file twice. getAntTargetName picks the target
 * from its relation nodes, and getTableNode supplies the model id; run then sets ant properties
 * and starts the build through RunAntInIDE. buildFinished later refreshes the generated bizs and
 * mvcs folders and reloads their nodes in the project view. The node field, set in run, is shared
 * state that buildFinished and the helpers rely on, so run must come first.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.util.xmlloader.XMLLoader;
import com.obmerex.ide.base.IDEConstance;

import org.apache.tools.ant.BuildEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * 
 * 根据选中的表模型文件运行ant模板,自动构造表模型操作的表现逻辑和业务逻辑.<br>
 * 生成完毕后刷新 designFiles/bizs 和 designFiles/mvcs 下对应的节点.
 * 
 */
public class TableTempletAction extends BaseAction {

    /**
     * The path is relative to the project holding the selected model file.
     */
    private static final String buildFilePath = "designFiles/.templets/templetbuild.xml"; //构建模板的ant文件
    private String              bizGroupId;
    private String              mvcGroupId;
    private String              modelId;
    //提交方式：选择(false)/全部提交(true)
    private boolean             commitWay   = false;

    public TableTempletAction(PrjViewPanel prjViewPanel) {
        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        IStructuredSelection sel = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
        node = (PrjViewXMLNode) sel.getFirstElement();
        // Returns null if the model file cannot be parsed, and run then does nothing.
        String antTargetName = getAntTargetName((IFile) node.obj);//此处只可能为合理输入的情况
        if (antTargetName == null)
            return;
        AntObject antObject = getAntObject(buildFilePath,antTargetName, "自动构造表模型操作的表现逻辑和业务逻辑");
        
        //准备相关参数
        XMLNode root = getTableNode();
        // The model id is the id attribute of the TableModel child. With "OrderHead" the ant
        // properties become ModelId=OrderHead and modelId=orderhead.
        modelId = root.findChild("TableModel").getAttrValue("id");
        
        antObject.setProperty("ModelId", modelId);//用于生成权限和资源名
        antObject.setProperty("modelId",modelId.toLowerCase());//用户生成业务处理逻辑的调用方法名等
        
        IFile file = (IFile) node.obj;
        //相对路径module path
        antObject.setProperty("modelFile",file.getProjectRelativePath().toString());
        //modelFile 相对于models文件夹的路径,用于创建java的package名时去除层级结构中间的文件夹名
        String subPath = file.getParent().getLocation().toString();
        // Keeps the part of the parent folder's path after "designFiles/tables". A parent at
        // ".../designFiles/tables/sales/orders" gives "/sales/orders", which becomes
        // "sales/orders/". A file directly in tables gives "", which is left unchanged.
        subPath = subPath.substring(subPath.indexOf("designFiles/tables")+"designFiles/tables".length());
        if(!subPath.equals(""))
        	if(subPath.startsWith("/")){
        		subPath=subPath.substring(1)+"/";
        	}
        antObject.setProperty("subPath",subPath);
        // The group id comes from the first subfolder of WEB-INF/mvcs under the web content path.
        // It is "" if there is none.
        mvcGroupId = getMvcGrpId(node.getProject());
        antObject.setProperty("mvcGroupId", mvcGroupId);
        
        //提交方式：选择(false)/全部提交(true)
        antObject.setProperty("commitWay", String.valueOf(commitWay));
        
        //运行ant
        RunAntInIDE.run(antObject);
    }

    /**
     * 根据sqlFile获取ant脚本中的目标名
     * @param sqlFile
     * @return
     */
    private String getAntTargetName(IFile sqlFile) {
    	String antTargetName;
        XMLLoader xmlLoader = new XMLLoader();
        xmlLoader.addObjectMaker(new XMLElementObjectMaker());
        try {
            XMLNode root = (XMLNode) xmlLoader.loadXMLFile(sqlFile.getLocation().toOSString());
            // One2MultiRef is checked first, so a model with both One2MultiRef and One2OneRef gets
            // the multi target. A model with neither gets templet_single.
            if (root.getChild("TableModel").findChild("One2MultiRef") != null)
                antTargetName = "templet_multi_onebyone";//主表多子表(逐条更新)
            else if (root.getChild("TableModel").findChild("One2OneRef") != null)
                antTargetName = "templet_joined";//表间关联
            else
                antTargetName = "templet_single";
        } catch (Exception e) {
        	// A failed parse and a missing TableModel child both land here and yield null.
        	antTargetName = null;
        }
        return antTargetName;
    }

    /**
     * 模板生成完毕,刷新biz tree和mvc tree
     * 
     */
    public void buildFinished(BuildEvent event) {
        // The biz refresh and the mvc refresh are in separate try blocks, so a failure in the
        // first still lets the mvc tree reload.
        try {
            //刷新project tree bizTree
            IProject prj = node.getProject();
            // Tries the tables subfolder of the biz group first, then falls back to the group
            // folder named by mvcGroupId.
            IFolder folder = prj.getFolder(new StringBuffer("designFiles/bizs/").append(bizGroupId).append("/tables").toString());
            if (!folder.exists()) {
                folder = prj.getFolder(new StringBuffer("designFiles/bizs/").append(mvcGroupId).toString());
            }
            // Refreshing to infinite depth makes the workspace see the files ant wrote straight to
            // disk, before the tree node is reloaded.
            folder.refreshLocal(IResource.DEPTH_INFINITE, null);
            // nodesMap maps resources to tree nodes. If the folder has no node yet, for example
            // because it was just created, its parent's node is reloaded instead.
            PrjViewXMLNode bizsNode = (PrjViewXMLNode) PrjViewXMLNode.nodesMap.get(folder);
            if (bizsNode == null) {
                bizsNode = (PrjViewXMLNode) PrjViewXMLNode.nodesMap.get(folder.getParent());
            }
            prjViewPanel.reload(bizsNode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //刷新project tree mvcTree
            IProject prj = node.getProject();
            // Same fallback as above for the mvc side: the tables subfolder first, then the group
            // folder itself.
            IFolder folder = prj.getFolder(new StringBuffer("designFiles/mvcs/").append(mvcGroupId).append("/tables/").toString());
            if (!folder.exists()) {
                folder = prj.getFolder(new StringBuffer("designFiles/mvcs/").append(mvcGroupId).toString());
            }
            folder.refreshLocal(IResource.DEPTH_INFINITE, null);
            PrjViewXMLNode mvcsNode = (PrjViewXMLNode) PrjViewXMLNode.nodesMap.get(folder);
            if (mvcsNode == null) {
                mvcsNode = (PrjViewXMLNode) PrjViewXMLNode.nodesMap.get(folder.getParent());
            }
            prjViewPanel.reload(mvcsNode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证
     * 1. 验证表描述文件中是否存在column映射节点
     * 2. 验证数据库字段与数据库映射字段是否都已经词典化
     */
    private boolean isAllInDict() {
        // Returns true only if the model has at least one column child and every column's dataName
        // is found in the project data dictionary.
        try {
            XMLNode dataDict = null;
            try {
                // If the dictionary cannot be loaded, dataDict stays null and the first lookup
                // throws. The outer catch then returns false.
                dataDict = IDEContent.getSettingNode(node.getProject(), IDEConstance.DATA_DICTIONARY_FILE);
            } catch (Exception e) {
            }
            XMLNode tableNode = getTableNode();
            if (tableNode == null)
                return false;
            boolean isNotInDict = false;
            int w = 0;
            // Only children named "column" are checked and counted in w; other children are
            // skipped.
            for (int i = 0; i < tableNode.getChilds().size(); i++) {
                XMLNode e = (XMLNode) tableNode.getChilds().elementAt(i);
                if (!"column".equals(e.getNodeName()))
                    continue;//只有column映射节点可能没有词典化
                w++;
                String refId = e.getAttrValue("dataName");
                // An id matches either a dataElement or a dataCollection. The first id found in
                // neither stops the loop with a false result.
                XMLNode referedNode = dataDict.findChildNodeWithAttrValue("dataElement", "id", refId);
                if (referedNode == null)
                    referedNode = dataDict.findChildNodeWithAttrValue("dataCollection", "id", refId);
                if (referedNode == null) {
                    isNotInDict = true;
                    break;
                }
            }
            // A model with no column children at all counts as not in the dictionary.
            if (w == 0)
                return false;
            return !isNotInDict;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取表描述结点
     * @return
     */
    private XMLNode getTableNode() {
        XMLNode tableNode = null;
        try {//尝试打开一个实体表映射文件
            XMLLoader xmlLoader2 = new XMLLoader();
            xmlLoader2.addObjectMaker(new XMLElementObjectMaker());
            IFile sqlFile = (IFile) node.obj;
            // This reads through the workspace stream of the selected file, while getAntTargetName
            // reads the file's OS path. Any failure leaves tableNode null.
            tableNode = (XMLNode) xmlLoader2.loadXMLContent(sqlFile.getContents());
        } catch (Exception e1) {
        }
        return tableNode;
    }
    /**
     * 根据项目路径得到mvc文件夹下的组信息
     * @param project
     * @return
     */
    private String getMvcGrpId(IProject project){
    	//得到WEB-INF文件夹
    	IDEProjectSettings ips = new IDEProjectSettings(project);
    	// The folder is the web content path from the project settings plus "/WEB-INF".
    	IFolder mvcXmlFilder = project.getFolder(new StringBuffer(String.valueOf(ips.getWebContentPath())).append("/WEB-INF").toString());
    	if(mvcXmlFilder == null) return "";
    	//得到mvcsFolder文件夹下的直接文件夹
    	try{
    		String mvcID = "";
    		IFolder mvcsFolder = mvcXmlFilder.getFolder("mvcs");
    		// members() throws if the mvcs folder does not exist, and the catch below turns that
    		// into "".
    		IResource[] mvcs = mvcsFolder.members();
    		for(int i = 0;i < mvcs.length;i++){
    			String name = mvcs[i].getName();
    			//取第一个
    			if(!(mvcs[i] instanceof IFolder)) continue;
    			mvcID = name;
    			break;
    		}
    		return mvcID;
    	}catch (Exception e) {
    		//得不到,返回空
    	}
    	return "";
    }
}

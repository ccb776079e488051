/*
 * Merges a module's data dictionary XML into the project's shared data dictionary and writes the
 * merged tree back over dest. execute resolves src against the Ant base directory, waits briefly
 * for dest to appear, and merges the two trees through ModuleUtility. setSrc and setDest must be
 * called before execute. Exceptions in execute are printed rather than failing the Ant build.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.module.ModuleUtility;

import java.io.File;
import java.io.FileOutputStream;

public class AddDataDictTask extends CommonTask {
	protected String dest = null;
	protected String src  = null;

	public AddDataDictTask() {
		super();
	}
	public void execute() {
       // 得到Eclipse项目
        getEclipseProject();
		try{
			// src is appended to the base directory path as plain text, so it needs a leading
			// separator: base /work/app with src /dict.xml gives /work/app/dict.xml.
			src= getProject().getBaseDir().getPath()+this.src;

			// 得到模块数据字典文件
			XMLNode dataNode= this.loadXMLContent(src);

			// 等待项目的公共数据字典文件生成，最多重试3次
			File destFile = new File(dest);
			// At most three checks with a two-second sleep after each miss, so about six seconds
			// in all. After that, dest is loaded whether or not it exists.
			for(int i = 0;i<3;i++){
				if(!destFile.exists()){
					try{
						Thread.currentThread().sleep(2 * 1000);
					}catch(Exception e){

					}
				}else{
					break;
				}
			}
			XMLNode destNode= this.loadXMLContent(dest);

			// 合并项目数据字典和模块数据字典
			destNode= ModuleUtility.mergeDataDict(destNode, destNode, dataNode);

			// 保存合并后的项目数据字典文件
			this.saveXMLFile(dest, destNode);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	/**
	 * Writes the tree, serialized from indent level 0 in IDEConstance.encoding, over any earlier
	 * content of fileName.
	 */
	public void saveXMLFile(String fileName, XMLNode node) {
		try {
			File file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
			}

			StringBuffer strBuf = new StringBuffer();
			node.toXMLContent(0, strBuf, true);

			FileOutputStream fo = new FileOutputStream(fileName);
			try {
				fo.write(strBuf.toString().getBytes(IDEConstance.encoding));
			} finally {
				fo.close();
			}
		} catch (Exception e) {

		}
	}
}

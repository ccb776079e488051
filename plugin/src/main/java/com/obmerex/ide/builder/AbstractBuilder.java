/*
 * Shared base for the builders: it holds the output folder, XML encoding, problem reporter and
 * progress monitor that subclasses use while turning a loaded XML tree into an output XML file.
 * Call the setters first, because createFolder and saveXMLFile build their paths from dstPath, and
 * the report methods do nothing while reporter or monitor is null. loadXMLContent parses with one
 * lazily created loader, and saveXMLFile writes a node tree back to disk in the chosen encoding.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.ant.CommonTask;
import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class AbstractBuilder {
	/** 任务运行器。 */
	public CommonTask commonTask;
	
	public void setXMLEncoding(String value){
		xmlEncoding = value;
	}
	
	public void setProblemReporter(BuildProblemReporter reporter){
		this.reporter = reporter;
		// If the reporter is not a CommonTask, the cast throws and the exception is swallowed, so
		// commonTask keeps its earlier value and toConsole does nothing if it was never set.
		try{
			//控制台输出
			this.commonTask = (CommonTask) reporter;
		}catch(Exception e){}
	}
	
	public void setProgressMonitor(IProgressMonitor imonitor){
		this.monitor = imonitor;
	}

	public void setOutputPath(String path){
		this.dstPath = path;
		// The files are written into this folder, which a project given EMP support lacks at first.
		new File(path).mkdirs();
	}
	
	public void reportProblem(int type,String msg,String location){
		if(reporter == null){
			return;
		}
		reporter.reportProblem(type,msg,location,"",null);
	}
	
	protected void reportProgress(String msg){
		if(monitor == null){
			return;
		}
		monitor.subTask(msg);
	}
	/**
	 * Unlike the single-argument form, this sends the message to the reporter as type 0, the
	 * MESSAGE level of BuildProblemObject, and not to the monitor.
	 */
	protected void reportProgress(String msg,int worked){
		if(reporter == null){
			return;
		}
		reporter.reportProblem(0,msg,"");
	}
	protected void beginWork(String msg,int works){
		if(monitor == null){
			return;
		}
		monitor.beginTask(msg,works);
	}
	protected void createFolder(String folderName) throws Exception{
		if(folderName == null || folderName.length() == 0){
			return;
		}
		// folderName is relative to dstPath, and a folder that already exists is left untouched.
		File file = new File(dstPath + "/" + folderName);
		if(file.exists()){
			return;
		}
		file.mkdirs();
	}
	
	protected BuildProblemReporter reporter;
	protected IProgressMonitor monitor;
	protected String xmlEncoding = null;
	private XMLLoader xmlLoader = null;
	protected String srcFileName = null;
	protected String dstPath;
    public XMLNode loadXMLContent(String file){
        // The loader is built once per builder and reused for later loads.
        if(xmlLoader == null){
            xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new XMLElementObjectMaker());
        }
        try{
            XMLNode node = (XMLNode)xmlLoader.loadXMLFile(file);
            return node;
        }catch(Exception e){
            // A failure is reported as type 2, the ERROR level, with the exception attached, and
            // null is returned, which callers test to stop building.
            if(this.reporter != null){
                this.reporter.reportProblem(2,"",file,file,e);
            }
            return null;
        }
    }
    
	
    public void saveXMLFile(String fileName,XMLNode node){
        try{
        	File file = new File(fileName);
        	// Any existing file is replaced, not appended to.
        	if(file.exists()){
        		try{
	        		file.delete();
	        		file.createNewFile();
        		}catch(Exception e){}
        	}
        	else{
        		file.createNewFile();
        	}
            StringBuffer strBuf = new StringBuffer();
            // When xmlEncoding is set, the node is given the encoding and the bytes are written in
            // it; otherwise IDEConstance.encoding is used for the bytes only.
            if(xmlEncoding != null){
                node.setEncoding(xmlEncoding);
            }
            node.toXMLContent(0,strBuf,true);
            FileOutputStream outputStream = new FileOutputStream(fileName);
            try{
            	if(xmlEncoding != null){
            		outputStream.write(strBuf.toString().getBytes(xmlEncoding));
            	}else{
            		outputStream.write(strBuf.toString().getBytes(IDEConstance.encoding));
            	}
            }finally{
            	outputStream.close();
            }
        }catch(Exception e){
        	// Write errors become ERROR problems for the target file and are not propagated.
        	reportProblem(2,e.toString(),fileName);
        }
    }
    
    /**
     * 输出字符串
     * @param msg the text to write to the task's console
     */
    public void toConsole(String msg){
    	if(commonTask != null){
    		commonTask.toConsole(msg);
    	}
    }
}

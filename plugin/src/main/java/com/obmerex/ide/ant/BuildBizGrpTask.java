/*
 * Compiles a business group's shared settings. A file qualifies only if its name equals
 * ValidateTask.nodeSettings and its parent is a folder; that folder's name is the group id. The
 * task creates the group's output folder, runs BizGrpBuilder for the group, increments the shared
 * build counter and writes a console message.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.builder.BizGrpBuilder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

/**
 * 编译业务分组设置的Ant Task
 */
public class BuildBizGrpTask extends BuildTask {
    protected void compile(IFile file) {
        // Any other file is passed over without output.
        if (ValidateTask.nodeSettings.equals(file.getName())) {
            if (!(file.getParent() instanceof IFolder)) {
                //业务分组文件必须存放到业务分组的目录中
                return;
            }
            //得到配置文件所在的目录(业务分组名)
            String bizGrpId = file.getParent().getName();
            
            //得到业务分组的输出目录
            String outputFolder = getProject().getProperty("destPath") + "/"
                    + getProject().getProperty("webinfPath") + "/bizs/" + bizGrpId;
            makeFolder(getEclipseProject(), outputFolder);

            BizGrpBuilder builder = BizGrpBuilder.getInstance(getEclipseProject(), bizGrpId);
            builder.buildProject();
            // Static counter that the other build tasks in this package also increment.
            RunAntInIDE.buildCounter++;
            
            boolean result = true;
            if (result) {
                toConsole("\u4e1a\u52a1\u5206\u7ec4\"" + bizGrpId + "\"\u7684\u516c\u5171\u914d\u7f6e\u5df2\u7ecf\u88ab\u6210\u529f\u7f16\u8bd1");
            } else {
                toConsole("\"" + file.getFullPath().toOSString() + "\" is build fail.");
            }
        }
    }
}//BuildBizGrpTask

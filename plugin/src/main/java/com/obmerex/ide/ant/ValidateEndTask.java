/*
 * Prints the validated-file total and the error count gathered by ValidateTask.
 */
package com.obmerex.ide.ant;

public class ValidateEndTask extends CommonTask{

	public void execute(){
		
		toConsole("校验文件共"+ValidateTask.validateCount+"个，其中存在错误的有"+ValidateTask.validateErrorCount+"个.");
	}

}

/*
 * Zeroes ValidateTask's shared counters so a new validation run counts from scratch.
 */
package com.obmerex.ide.ant;

public class ValidateStartTask extends CommonTask{

	public void execute(){

		ValidateTask.validateCount = 0;
		ValidateTask.validateErrorCount = 0;
	}
}

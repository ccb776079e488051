/*
 * Prints the str attribute, or the "str" property when the attribute is empty, to the IDE console;
 * it does nothing when both are empty and swallows any error.
 */
package com.obmerex.ide.ant;

public class PrintStringTask extends CommonTask{
	
	
	private String str;
	
	public void setStr(String str) {
		this.str = str;
	}
	
	public void execute(){
		try{
			if(str == null || str.length() == 0)	
				str = getProject().getProperty("str");
			if(str == null || str.length() == 0)	
				return ;
			
			this.toConsole(str);
		}catch(Exception e){
		}
	}
	
}

package com.obmerex.ide.module;

/**
 * A module definition.
 */

public class ModuleDef {

	/** The ID of the module */
	public String id = "";

	/** The version of the module */
	public String version = "";

	/** The source folder of the module */
	public String srcFolder = "";
}

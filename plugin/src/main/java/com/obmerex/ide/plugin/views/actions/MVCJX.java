package com.obmerex.ide.plugin.views.actions;

import java.io.File;
import java.util.List;

/**
 * Lists the actions of an MVC model file given by its path.
 */
public class MVCJX {

	public MVCJX() {
	}

	/**
	 * The ids of the file's top-level actions, as MvcFileAnalyze reads them; a relative path is
	 * taken from the working directory.
	 */
	public List JXXml(String fileName) {
		return new MvcFileAnalyze().JXXml(new File(fileName));
	}
}

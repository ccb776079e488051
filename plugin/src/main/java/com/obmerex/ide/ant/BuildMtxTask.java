/*
 * Declares the "mtx" extension, but compile(IFile) has an empty body and produces nothing.
 */
package com.obmerex.ide.ant;

import org.eclipse.core.resources.IFile;

public class BuildMtxTask extends BuildTask {
	public static String compileType = "mtx";

	protected void compile(IFile file) {
	}
}

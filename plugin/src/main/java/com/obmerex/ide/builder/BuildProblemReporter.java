package com.obmerex.ide.builder;

/**
 * Receiver of the problems found while building or editing. The type is one of
 * BuildProblemObject.MESSAGE, WARRNING or ERROR (0, 1, 2). Editors and actions put the
 * problem into the Build problem view, Ant tasks write it to the console.
 */
public interface BuildProblemReporter {

	/**
	 * @param type     problem type (BuildProblemObject.MESSAGE/WARRNING/ERROR)
	 * @param msg      the problem text
	 * @param location where in the file the problem is, may be null
	 * @param fileName the file the problem belongs to, may be null
	 * @param e        the exception behind the problem, may be null
	 */
	public void reportProblem(int type, String msg, String location, String fileName, Exception e);

	/**
	 * @param type   problem type (BuildProblemObject.MESSAGE/WARRNING/ERROR)
	 * @param msg    the problem text
	 * @param detail the detail text, may be null
	 */
	public void reportProblem(int type, String msg, String detail);
}

/*
 * Validates project files during a build and keeps a tally in static counters shared with the
 * start and end tasks. compile is called once per file. Files with extension biz or mvc, or named
 * nodeSettings.xml, go to RunValidate.validateFile along with a validator class loaded by name.
 * Any other file is neither counted nor reported. Because the counters are static,
 * ValidateStartTask must reset them before a run, and ValidateEndTask reads them afterward.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.validater.RunValidate;

import org.eclipse.core.resources.IFile;

public class ValidateTask extends BuildTask{

    /**
     * These are static, so the counts outlive this task instance and keep growing across runs
     * unless ValidateStartTask zeroes them.
     */
    public static int validateCount = 0;
    public static int validateErrorCount = 0;
    public static String biz = "biz";
    public static String mvc = "mvc";
    public static String nodeSettings = "nodeSettings.xml";
    public static String services = "services.xml";
    public static String serverFlow = "serverFlow.xml";
    public static String formats = "formats.xml";

    public static String bizValidateClass = "com.obmerex.ide.validater.BIZValidater";
    public static String mvcValidateClass = "com.obmerex.ide.validater.MVCValidater";
    public static String nodeSettingsValidateClass = "com.obmerex.ide.validater.NodeSettingsValidater";
    public static String servicesValidateClass = "com.obmerex.ide.validater.ServicesValidater";
    public static String serverFlowValidateClass = "com.obmerex.ide.validater.ServerFlowValidater";
    public static String formatsValidateClass = "com.obmerex.ide.validater.FormatsValidater";

	protected void compile(IFile source){

	    // Starts true, so a file that matches no rule is never counted as an error.
	    boolean result = true;
	    if(biz.equals(source.getFileExtension())){

            try {

               // Counted before validating, so a validator that throws still counts the file. The
               // exception is caught, result becomes false, and the file is counted as an
               // error.
               validateCount ++;
               // The validator class is looked up by name at run time; if it can't be loaded,
               // Class.forName throws and the file counts as an error.
               result = RunValidate.validateFile(source,getEclipseProject(),Class.forName(bizValidateClass));

            } catch(Exception e){ result = false; }
	    }

        if(mvc.equals(source.getFileExtension())){

         try {

            validateCount ++;
            result = RunValidate.validateFile(source,getEclipseProject(),Class.forName(mvcValidateClass));

          } catch(Exception e){ result = false; }
        }


	    // This rule matches the whole file name, not the extension.
	    if(nodeSettings.equals(source.getName())){

            try {
               validateCount ++;
               result = RunValidate.validateFile(source,getEclipseProject(),Class.forName(nodeSettingsValidateClass));

            } catch(Exception e){ result = false; }

        }

        // A file can match at most one of the three rules, so each file adds at most one error.
        if(!result){
         validateErrorCount ++;
         toConsole("\""+source.getName() + "\" is validated, error found!");}
    }
}

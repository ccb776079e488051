/*
 * Central lookup for the IDE. It keeps two separate integer numberings, one for editor profile
 * types and one for project setting files; getProfileName and getSettingFileName map these to
 * resource paths and return null for unmapped numbers. It also holds one shared SWT cursor per
 * supported cursor style, created once at class load. Finally, it reads and writes the project's
 * ECCMCIProject.xml as an XMLNode tree and reports failures in an error dialog.
 */
package com.obmerex.ide.editor;

import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileOutputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

public class IDEConstance {
	/**
	 * Profile type numbers, passed to getProfileName. They run from 0 to 26 without gaps and
	 * overlap the file numbers below, so the two sets must not be mixed.
	 */
	public static final int SETTINGS_PRF = 0;
	public static final int DATA_DICTIONARY_PRF = 1;
	public static final int SRV_DATA_PRF = 2;
	public static final int SRV_CONTEXT_PRF = 3;
	public static final int SRV_FMT_PRF = 4;
	public static final int SRV_FLOW_PRF = 5;
	public static final int CLT_DATA_PRF = 6;
	public static final int CLT_CONTEXT_PRF = 7;
	public static final int CLT_FMT_PRF = 8;
	public static final int CLT_FLOW_PRF = 9;
	public static final int VIEW_PRF = 10;
	public static final int RECEIPT_PRF = 11;
	public static final int PASSBOOK_PRF = 12;
	public static final int SRV_SVC_PRF = 13;
	public static final int CLT_SVC_PRF = 14;
	public static final int PATTERNPROFILES = 15;
	public static final int FUNCTIONPROFILES = 16;
	public static final int CLT_HEAD_PRF = 17;
	public static final int CLT_TASK_PRF = 18;
	public static final int JSP_FLOW_PRF = 19;
	public static final int JSP_PRF = 20;
	public static final int MCI_STATE_PRF = 21;
	public static final int CLT_STATE_PRF = 22;
	public static final int STATE_MACHINE_PRF = 23;
	public static final int HTML_TASK_PRF = 24;
	public static final int KJAVA_FORM_PRF = 25;
	public static final int KJAVA_FLOW_PRF = 26;
	/**
	 * One past the highest profile number, so it equals the count of profile types (27) and can
	 * size an array indexed by them.
	 */
	public static final int MAXPROFILES = 27;
	
	
	/**
	 * Setting file numbers, passed to getSettingFileName. Mixing them with profile numbers
	 * silently gives another file: VIEW_PRF is 10, and getSettingFileName(10) returns the client
	 * flow file.
	 */
	public static final int DATA_DICTIONARY_FILE = 0;
	public static final int SRV_SETTINGS_FILE = 1;
	public static final int SRV_DATA_FILE = 2;
	public static final int SRV_CONTEXT_FILE = 3;
	public static final int SRV_FMT_FILE = 4;
	public static final int SRV_FLOW_FILE = 5;
	public static final int CLT_SETTINGS_FILE = 6;
	public static final int CLT_DATA_FILE = 7;
	public static final int CLT_CONTEXT_FILE = 8;
	public static final int CLT_FMT_FILE = 9;
	public static final int CLT_FLOW_FILE = 10;
	public static final int HOST_FILE = 11;
	public static final int SRV_SVC_FILE = 12;
	public static final int CLT_SVC_FILE = 13;
	public static final int PKG_TYPE_FILE = 14;
	public static final int CLT_PATTERN_FILE = 15;
	public static final int CLT_FUNCTION_FILE = 16;
	public static final int CLT_HEAD_FILE = 17;
	public static final int CLT_TASK_FILE = 18;
	public static final int CHANNEL_DEFINE = 19;
	public static final int JAVA_SCRIPT_FUNC_FILE = 20;
	public static final int MCI_STATE_MACHINE_FILE = 21;
	public static final int CLT_STATE_MACHINE_FILE = 22;
	public static final int MCI_STATES__FILE = 23;
	public static final int CLT_STATES_FILE = 24;
	public static final int MCI_FMTS_FILE = 25;
	public static final int CLT_FMTS_FILE = 26;
	public static final int DEFINED_CLASS_FILE = 27;
	public static final int HTML_TASK_FILE = 28;
	
	/**
	 * Larger than the highest file number (HTML_TASK_FILE at 28), so an array of this size has
	 * room for every file type.
	 */
	public static final int MAXSETTINGES = 30;
	
	/**
	 * Read once when the class loads, so later changes to the system property are not seen here.
	 */
	public static String encoding = System.getProperty("file.encoding");
	
	public IDEConstance() {
	}
	
	/**
	 * Returns a path starting with "/" for the given profile number, or null when no case matches.
	 * SRV_CONTEXT_PRF, SRV_FMT_PRF, CLT_DATA_PRF, CLT_CONTEXT_PRF, CLT_FMT_PRF, PASSBOOK_PRF,
	 * CLT_HEAD_PRF and MAXPROFILES all fall through to null.
	 */
	public static String getProfileName(int profileType) {
		switch (profileType) {
		case SETTINGS_PRF:
			return "/profiles/settingsEditorProfile.xml";
		case HTML_TASK_PRF:
			return "/profiles/htmlTaskProfile.xml";
		case DATA_DICTIONARY_PRF:
			return "/profiles/dataDictionaryEditorProfile.xml";
		case SRV_DATA_PRF:
			return "/profiles/dataEditorProfile.xml";
		case VIEW_PRF:
			return "/profiles/viewEditorProfile.xml";
		case RECEIPT_PRF:
			return "/profiles/receiptEditorProfile.xml";
		case SRV_SVC_PRF:
			return "/profiles/srvServiceProfile.xml";
		case CLT_SVC_PRF:
			return "/profiles/cltServiceProfile.xml";
		case PATTERNPROFILES:
			return "/profiles/PatternProfile.xml";
		case FUNCTIONPROFILES:
			return "/profiles/FunctionProfile.xml";
		case SRV_FLOW_PRF:
			return "/profiles/srvActionProfile.xml";
		case CLT_FLOW_PRF:
			return "/profiles/cltActionProfile.xml";
		case CLT_TASK_PRF:
			return "/profiles/TaskPropertyProfile.xml";
		case JSP_PRF:
			return "/profiles/htmlEditorProfile.xml";
		case JSP_FLOW_PRF:
			return "/profiles/htmlFlowProfile.xml";
		case KJAVA_FORM_PRF:
			return  "/profiles/kjavaFormEditorProfile.xml";
		// The state profiles reuse the action profiles: MCI_STATE_PRF gets the same file as
		// SRV_FLOW_PRF, and CLT_STATE_PRF the same as CLT_FLOW_PRF.
		case MCI_STATE_PRF:
			return "/profiles/srvActionProfile.xml";
		case CLT_STATE_PRF:
			return "/profiles/cltActionProfile.xml";
		case STATE_MACHINE_PRF:
			return "/profiles/stateMachineProfile.xml";
		case KJAVA_FLOW_PRF:
			return "/profiles/kjavaFlowProfile.xml";
			
		}
		return null;
	}
	
	/**
	 * Returns a path starting with "/" for the given file number, or null when no case matches.
	 * That holds for SRV_DATA_FILE, SRV_CONTEXT_FILE, SRV_FMT_FILE, CLT_DATA_FILE,
	 * CLT_CONTEXT_FILE, CLT_FMT_FILE and any number outside 0 to 28.
	 */
	public static String getSettingFileName(int fileType) {
		switch (fileType) {
		case SRV_SETTINGS_FILE:
			return "/WebContent/WEB-INF/server/settings.xml";
		case CLT_SETTINGS_FILE:
			return "/WebContent/tellerClient/settings.xml";
		case DATA_DICTIONARY_FILE:
			return "/designFiles/dataDictionary.xml";
		case SRV_SVC_FILE:
			return "/designFiles/srvServices.xml";
		case CLT_SVC_FILE:
			return "/designFiles/cltServices.xml";
		case SRV_FLOW_FILE:
			return  "/designFiles/serverFlow.xml";
		case CLT_PATTERN_FILE:
			return "/WebContent/tellerClient/desktop/pattern.xml";
		case CLT_FUNCTION_FILE:
			return "/WebContent/tellerClient/desktop/function.xml";
		case CLT_FLOW_FILE:
			return "/designFiles/tellerTrxs/clientFlow.xml";
		case CLT_TASK_FILE:
			return "/WebContent/tellerClient/desktop/taskinfo.xml";
		case HOST_FILE:
			return "/designFiles/hostSettings.xml";
		case CHANNEL_DEFINE:
			return "/designFiles/channelSettings.xml";
		case JAVA_SCRIPT_FUNC_FILE:
			return "/designFiles/htmlTrxs/javaScriptFunction.xml";
		case HTML_TASK_FILE:
			return "/WebContent/WEB-INF/server/htmlTrans/taskInfo.xml";
		case MCI_STATE_MACHINE_FILE:
			return "/designFiles/MCIStateMachines.xml";
		case CLT_STATE_MACHINE_FILE:
			return "/designFiles/tellerTrxs/tellerStateMachines.xml";
		case MCI_STATES__FILE:
			return "/designFiles/MCIStates.xml";
		case CLT_STATES_FILE:
			return "/designFiles/tellerTrxs/tellerStates.xml";
		case CLT_HEAD_FILE:
			return "/designFiles/tellerTrxs/csHeadFmt.xml";
		case MCI_FMTS_FILE:
			return "/designFiles/srvFormats.xml";
		case CLT_FMTS_FILE:
			return "/designFiles/cltFormats.xml";
		case PKG_TYPE_FILE:
			return "/designFiles/hostPackageSettings.xml";
		// Unlike the other settings, this one lives under /profiles, next to the profile files.
		case DEFINED_CLASS_FILE:
			return "/profiles/definedClassType.xml";
		}
		return null;
	}
	
	
	/**
	 * Created once in the static initializer with a null device argument. getCursor hands these
	 * same instances to every caller instead of making new ones.
	 */
	private static Cursor cursorArrow = new Cursor(null, SWT.CURSOR_ARROW);	;
	private static Cursor cursorCross = new Cursor(null, SWT.CURSOR_CROSS);	;
	private static Cursor cursorSizeAll = new Cursor(null, SWT.CURSOR_SIZEALL);	;
	private static Cursor cursorSizeNESW = new Cursor(null, SWT.CURSOR_SIZENESW);	;
	private static Cursor cursorSizeNS = new Cursor(null, SWT.CURSOR_SIZENS);	;
	private static Cursor cursorSizeNWSE = new Cursor(null, SWT.CURSOR_SIZENWSE);	;
	private static Cursor cursorSizeWE = new Cursor(null, SWT.CURSOR_SIZEWE);	;
	private static Cursor cursorSizeN = new Cursor(null, SWT.CURSOR_SIZEN);	;
	private static Cursor cursorSizeE = new Cursor(null, SWT.CURSOR_SIZEE);	;
	private static Cursor cursorSizeW = new Cursor(null, SWT.CURSOR_SIZEW);	;
	private static Cursor cursorSizeNE = new Cursor(null, SWT.CURSOR_SIZENE);	;
	private static Cursor cursorSizeSE = new Cursor(null, SWT.CURSOR_SIZESE);	;
	private static Cursor cursorSizeS = new Cursor(null, SWT.CURSOR_SIZES);	;
	private static Cursor cursorSizeSW = new Cursor(null, SWT.CURSOR_SIZESW);	;
	private static Cursor cursorSizeNW = new Cursor(null, SWT.CURSOR_SIZENW);	;
	private static Cursor cursorNo =new Cursor(null, SWT.CURSOR_NO);	;	
	
	/**
	 * Maps an SWT cursor style constant to the matching shared cursor. Styles with no case here,
	 * such as SWT.CURSOR_WAIT or SWT.CURSOR_HAND, fall back to the arrow cursor at the end.
	 */
	public static Cursor getCursor(int type) {
		switch (type) {
		case SWT.CURSOR_ARROW:
			return cursorArrow;
		case SWT.CURSOR_CROSS:
			return cursorCross;
		case SWT.CURSOR_SIZEALL:
			return cursorSizeAll;
		case SWT.CURSOR_SIZENESW:
			return cursorSizeNESW;
		case SWT.CURSOR_SIZENS:
			return cursorSizeNS;
		case SWT.CURSOR_SIZENWSE:
			return cursorSizeNWSE;
		case SWT.CURSOR_SIZEWE:
			return cursorSizeWE;
		case SWT.CURSOR_SIZEN:
			return cursorSizeN;
		case SWT.CURSOR_SIZEE:
			return cursorSizeE;
		case SWT.CURSOR_SIZEW:
			return cursorSizeW;
		case SWT.CURSOR_SIZENE:
			return cursorSizeNE;
		case SWT.CURSOR_SIZESE:
			return cursorSizeSE;
		case SWT.CURSOR_SIZES:
			return cursorSizeS;
		case SWT.CURSOR_SIZESW:
			return cursorSizeSW;
		case SWT.CURSOR_SIZENW:
			return cursorSizeNW;
		case SWT.CURSOR_NO:
			return cursorNo;
		}		
		return cursorArrow;
	}
	
	
	/**
	 * Loads the settings tree from ECCMCIProject.xml directly under rootPath; for example,
	 * "/ws/demo" gives "/ws/demo/ECCMCIProject.xml". On any failure it opens an error dialog
	 * without a parent shell, prints the stack trace and returns null.
	 */
	public static XMLNode getProjectSettings(String rootPath) {
		String settingsFileName = rootPath + "/" + "ECCMCIProject.xml";
		try {
			XMLLoader xmlLoader = new XMLLoader();
			// Added before loadXMLFile runs. The returned object is then cast to XMLNode, and a
			// ClassCastException lands in the catch below like any other failure.
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			
			XMLNode node = (XMLNode)xmlLoader.loadXMLFile(settingsFileName);
			return node;
		}catch(Exception e) {
			MessageDialog.openError(null, "Error", 
				"Failed to load setting file[" + settingsFileName + "]\nError:" + e);
			e.printStackTrace();
		}
		
		// Reached only after a failure has been reported.
		return null;
	}
	
	/**
	 * The bytes come from getBytes(), which uses the platform default charset rather than the
	 * encoding field. On any failure an error dialog opens with no parent shell.
	 */
	public static void saveProjectSettings(XMLNode node, String rootPath) {
		// Uses the same location rule as getProjectSettings, so a tree loaded from rootPath is
		// written back over the same file. FileOutputStream truncates any existing content.
		String settingsFileName = rootPath + "/" + "ECCMCIProject.xml";
		try {
			StringBuffer strBuf = new StringBuffer();
			// The whole document is built in memory before the file is opened, so a failure while
			// serialising leaves the existing file untouched.
			node.toXMLContent(0, strBuf);
			FileOutputStream fo = new FileOutputStream(settingsFileName);
			try {
				fo.write(strBuf.toString().getBytes());
			} finally {
				fo.close();
			}
		}catch(Exception e) {			
			MessageDialog.openError(null, "Error", 
				"Failed to save setting file[" + settingsFileName + "]\nError:" + e);
			e.printStackTrace();
		}
	}
}

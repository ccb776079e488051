/*
 * Central static registry for the IDE plugin. It maps numeric profile ids and setting-file ids to
 * relative XML paths, hands out shared SWT cursors, loads and saves the project settings file
 * through XMLLoader, and forwards build problems to a reporter registered at runtime. It also
 * reads and writes Eclipse persistent resource properties and turns an XML string into an XMLNode
 * tree. isFold, isFoldVisible, foldNode and expandNode share one table of folded state-machine
 * nodes, and only foldNode and expandNode change it.
 */
package com.obmerex.ide.base;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * All members except replaceAll are static, so every value here is shared by the whole plugin and
 * any public field reassigned by one caller is seen by all others.
 */
public class IDEConstance {
	/**
	 * Stays null until some other code assigns it.
	 */
	public static Connection currConnection = null;
	public static String TEMPLET_SERVER_PORT = "";

	// Extension points
	public static String EXTENSION_MODULE = "com.obmerex.ide.module";
	public static String EXTENSION_ANT_BUILDFILE = "com.obmerex.ide.antFiles";
	public static String EXTENSION_VIEWS_DESC = "com.obmerex.ide.views.desc";

	// profile definition.
	public static final int SETTINGS_PRF = 0;
	/**
	 * Profile ids are the keys accepted by getProfileName; MAXPROFILES is larger than every id
	 * declared in this class, including the three declared further down among the file ids.
	 */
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
	public static final int VISUAL_JSP_PRF = 27;
	public static final int MSR_PRF = 28;
	public static final int VISUAL_WML_PRF = 29;
	public static final int MVC_PRF = 30;
	public static final int WF_PRF = 32;
	public static final int CHANNEL_PRF = 31;
	public static final int UIFLOW_PRF = 33;

	/**
	 * Every profile id declared here, 0 through 33 and 39 through 41, is below this value.
	 */
	public static final int MAXPROFILES = 100;

	/**
	 * Returns a path relative to some root, not a loaded profile; ids without a case, such as
	 * SRV_CONTEXT_PRF, CLT_HEAD_PRF, WF_PRF or any unknown number, fall through the switch and
	 * return null, so callers must check before concatenating or opening the result.
	 */
	public static String getProfileName(int _iPrf) {
		String profileName = null;

		switch (_iPrf) {
			case SETTINGS_PRF :
				profileName = "/profiles/settingsEditorProfile.xml";
				break;
			case DATA_DICTIONARY_PRF :
				profileName = "/profiles/dataDictionaryEditorProfile.xml";
				break;
			case SRV_DATA_PRF :
				profileName = "/profiles/dataEditorProfile.xml";
				break;
			case SRV_FLOW_PRF :
				profileName = "/designFiles/commons/actionProfile.xml";
				break;

			// Unlike CLT_STATE_PRF, which has the same file name under "/profiles", this path
			// points into the "/.profiles" directory.
			case CLT_FLOW_PRF :
				profileName = "/.profiles/cltActionProfile.xml";
				break;
			case VIEW_PRF :
				profileName = "/profiles/viewEditorProfile.xml";
				break;
			case RECEIPT_PRF :
				profileName = "/profiles/receiptEditorProfile.xml";
				break;
			case PASSBOOK_PRF :
				profileName = "/profiles/passbookEditorProfile.xml";
				break;
			case SRV_SVC_PRF :
				profileName = "/designFiles/commons/serviceProfile.xml";
				break;
			case CLT_SVC_PRF :
				profileName = "/.profiles/cltServiceProfile.xml";
				break;
			case PATTERNPROFILES :
				profileName = "/profiles/PatternProfile.xml";
				break;
			case FUNCTIONPROFILES :
				profileName = "/profiles/FunctionProfile.xml";
				break;
			case CLT_TASK_PRF :
				profileName = "/profiles/TaskPropertyProfile.xml";
				break;
			case JSP_FLOW_PRF :
				profileName = "/profiles/htmlFlowProfile.xml";
				break;
			case JSP_PRF :
				profileName = "/profiles/htmlEditorProfile.xml";
				break;
			case MCI_STATE_PRF :
				profileName = "/profiles/srvActionProfile.xml";
				break;
			case CLT_STATE_PRF :
				profileName = "/profiles/cltActionProfile.xml";
				break;
			case STATE_MACHINE_PRF :
				profileName = "/profiles/stateMachineProfile.xml";
				break;
			case HTML_TASK_PRF :
				profileName = "/profiles/htmlTaskProfile.xml";
				break;
			case KJAVA_FORM_PRF :
				profileName = "/profiles/kjavaFormEditorProfile.xml";
				break;
			case KJAVA_FLOW_PRF :
				profileName = "/profiles/kjavaFlowProfile.xml";
				break;
			case VISUAL_JSP_PRF :
				profileName = "/designFiles/commons/jspEditorProfile.xml";
				break;

			case MSR_PRF :
				profileName = "/profiles/MSREditorProfile.xml";
				break;
			case VISUAL_WML_PRF :
				profileName = "/profiles/wmlEditorProfile.xml";
				break;

			case MVC_PRF :
				profileName = "/profiles/mvcProfile.xml";
				break;

			case CHANNEL_PRF :
				profileName = "/profiles/channelProfile.xml";
				break;

			case UIFLOW_PRF :
				profileName = "/profiles/UIFlowProfile.xml";
				break;

			// These three labels refer to constants declared later in the class; Java allows that
			// because they are compile-time constants, and their values 39 to 41 keep them apart
			// from the other profile ids.
			case YUIGRID_PRF :
				profileName = "/profiles/YUIGridProfile.xml";
				break;

			case REFERENCE_PRF :
				profileName = "/designFiles/commons/refProfile.xml";
				break;

			case INTERFACE_PRF :
				profileName = "/designFiles/commons/interfaceProfile.xml";
				break;

		}

		return profileName;

	}

	// setting file's definition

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
	public static final int MVC_DEF_FILE = 38;
	/**
	 * Although listed with the setting-file ids, these three are profile ids used only as cases in
	 * getProfileName.
	 */
	public static final int YUIGRID_PRF = 39;
	public static final int REFERENCE_PRF = 40;
	public static final int INTERFACE_PRF = 41;

	/**
	 * Setting-file ids are the keys accepted by getSettingFileName.
	 */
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
	public static final int SRV_FUNCTION_FILE = 29;
	public static final int EXTERN_RESOURCE_FILE = 30;
	public static final int PASSBOOK_DEF_FILE = 31;
	public static final int MSR_DEF_FILE = 32;
	public static final int DATA_TYPE_FILE = 33;
	public static final int DATA_TYPE_DEF_FILE = 34;
	public static final int PRJ_SETTINGS_FILE = 35;
	public static final int COMMON_DATAS = 36;

	/**
	 * Each encoding starts as the JVM's file.encoding property, read once when the class loads;
	 * they are public and mutable, so later assignments change what every reader sees.
	 */
	public static String encoding = System.getProperty("file.encoding");
	public static String wmlEncoding = System.getProperty("file.encoding");
	public static String jspEncoding = System.getProperty("file.encoding");
	public static String kjavaEncoding = System.getProperty("file.encoding");

	public static final int MAXSETTINGES = 37;

	/**
	 * Maps a setting-file id to a path that begins with a slash, so callers concatenate it to a
	 * root given without a trailing slash.
	 */
	public static String getSettingFileName(int _iSettFileType) {
		String settingFileName = null;
		// SRV_DATA_FILE, SRV_CONTEXT_FILE, SRV_FMT_FILE, their client counterparts and unknown ids
		// all return null. Returned paths are literal; IDEContent puts the project's web root for
		// "$WebRoot" ("$settingsRoot" of type 28, which nothing reads, stays as it is).
		switch (_iSettFileType) {
			case DATA_DICTIONARY_FILE :
				settingFileName = "/designFiles/commons/dataDict.xml";
				break;
			case DATA_TYPE_FILE :
				settingFileName = "/designFiles/commons/dataType.xml";
				break;
			case DATA_TYPE_DEF_FILE :
				settingFileName = "/designFiles/commons/dataTypeDef.xml";
				break;
			case PRJ_SETTINGS_FILE :
				settingFileName = "/designFiles/commons/EMPPrj.xml";
				break;

			case SRV_SETTINGS_FILE :
				settingFileName = "/settings.xml";
				break;
			case SRV_DATA_FILE :
				break;
			case SRV_CONTEXT_FILE :
				break;
			case SRV_FMT_FILE :
				break;

			case SRV_FLOW_FILE :
				settingFileName = "/serverFlow.xml";
				break;

			case CLT_SETTINGS_FILE :
				settingFileName = "/$WebRoot/tellerClient/settings.xml";
				break;
			case CLT_DATA_FILE :
				break;
			case CLT_CONTEXT_FILE :
				break;
			case CLT_FMT_FILE :
				break;

			case CLT_FLOW_FILE :
				settingFileName = "/designFiles/tellerTrxs/clientFlow.xml";
				break;
				
			case EXTERN_RESOURCE_FILE :
				settingFileName = "/designFiles/commons/resource.xml";
				break;

			case HOST_FILE :
				settingFileName = "/designFiles/commons/hostSettings.xml";
				break;

			case SRV_SVC_FILE :
				settingFileName = "/services.xml";
				break;

			case CLT_SVC_FILE :
				settingFileName = "/designFiles/cltServices.xml";
				break;
			case PKG_TYPE_FILE :
				settingFileName =
					"/designFiles/commons/hostPackageSettings.xml";
				break;
			case CLT_PATTERN_FILE :
				settingFileName = "/$WebRoot/tellerClient/desktop/pattern.xml";
				break;
			case CHANNEL_DEFINE :
				settingFileName = "/nodeSettings.xml";
				break;
			case CLT_FUNCTION_FILE :
				settingFileName =
					"/$WebRoot/tellerClient/desktop/function.xml";
				break;
			case CLT_HEAD_FILE :
				settingFileName = "/designFiles/tellerTrxs/csHeadFmt.xml";
				break;
			case CLT_TASK_FILE :
				settingFileName = "/$WebRoot/tellerClient/desktop/taskinfo.xml";
				break;

			case JAVA_SCRIPT_FUNC_FILE :
				settingFileName = "/designFiles/htmlTrxs/javaScriptFunction.xml";
				break;

			case MCI_STATE_MACHINE_FILE :
				settingFileName = "/designFiles/MCIStateMachines.xml";
				break;

			case CLT_STATE_MACHINE_FILE :
				settingFileName =
					"/designFiles/tellerTrxs/tellerStateMachines.xml";
				break;

			case MCI_STATES__FILE :
				settingFileName = "/designFiles/commons/MCIStates.xml";
				break;

			case CLT_STATES_FILE :
				settingFileName = "/designFiles/tellerTrxs/tellerStates.xml";
				break;

			case MCI_FMTS_FILE :
				settingFileName = "/formats.xml";
				break;

			case CLT_FMTS_FILE :
				settingFileName = "/designFiles/cltFormats.xml";
				break;

			case MSR_DEF_FILE :
				settingFileName = "/$WebRoot/tellerClient/MSRDef.xml";
				break;
			case PASSBOOK_DEF_FILE :
				settingFileName = "/$WebRoot/tellerClient/passbookDef.xml";
				break;

			case SRV_FUNCTION_FILE :
				settingFileName = "/designFiles/commons/function.xml";
				break;

			case DEFINED_CLASS_FILE :
				settingFileName = "/profiles/definedClassType.xml";
				break;

			case HTML_TASK_FILE :
				settingFileName =
					"/$settingsRoot/$htmlCltRoot/taskInfo.xml";
				break;
			
			case COMMON_DATAS :
				settingFileName =
					"/commonDatas.xml";
				break;

			case MVC_DEF_FILE :
				settingFileName =
					"/mvcdefine.xml";
				break;

		}

		return settingFileName;
	}

	/**
	 * Cursors are made once when the class loads, with no explicit device, so SWT falls back to
	 * its current device; getCursor hands out these shared instances, and disposing one would
	 * break every later caller.
	 */
	private static Cursor cursorArrow = new Cursor(null, SWT.CURSOR_ARROW);

	private static Cursor cursorCross = new Cursor(null, SWT.CURSOR_CROSS);

	private static Cursor cursorSizeAll =
		new Cursor(null, SWT.CURSOR_SIZEALL);

	private static Cursor cursorSizeNESW =
		new Cursor(null, SWT.CURSOR_SIZENESW);

	private static Cursor cursorSizeNS = new Cursor(null, SWT.CURSOR_SIZENS);

	private static Cursor cursorSizeNWSE =
		new Cursor(null, SWT.CURSOR_SIZENWSE);

	private static Cursor cursorSizeWE = new Cursor(null, SWT.CURSOR_SIZEWE);

	private static Cursor cursorSizeN = new Cursor(null, SWT.CURSOR_SIZEN);

	private static Cursor cursorSizeE = new Cursor(null, SWT.CURSOR_SIZEE);

	private static Cursor cursorSizeW = new Cursor(null, SWT.CURSOR_SIZEW);

	private static Cursor cursorSizeNE = new Cursor(null, SWT.CURSOR_SIZENE);

	private static Cursor cursorSizeSE = new Cursor(null, SWT.CURSOR_SIZESE);

	private static Cursor cursorSizeS = new Cursor(null, SWT.CURSOR_SIZES);

	private static Cursor cursorSizeSW = new Cursor(null, SWT.CURSOR_SIZESW);

	private static Cursor cursorSizeNW = new Cursor(null, SWT.CURSOR_SIZENW);

	private static Cursor cursorNo = new Cursor(null, SWT.CURSOR_NO);

	/**
	 * Public layout and JSP tag settings with defaults, shared by all readers.
	 */
	public static boolean useIDELayout = false;

	public static String contentDivID = "content";

	public static boolean buildJspWithTaglib = false;

	public static String tagPrefix = "ctp:";

	/**
	 * Returns one of the cached cursors for an SWT cursor constant.
	 */
	public static Cursor getCursor(int _iType) {
		Cursor targetCursor = null;

		switch (_iType) {
			case SWT.CURSOR_ARROW :
				targetCursor = cursorArrow;
				break;
			case SWT.CURSOR_CROSS :
				targetCursor = cursorCross;
				break;
			case SWT.CURSOR_SIZEALL :
				targetCursor = cursorSizeAll;
				break;
			case SWT.CURSOR_SIZENESW :
				targetCursor = cursorSizeNESW;
				break;
			case SWT.CURSOR_SIZENS :
				targetCursor = cursorSizeNS;
				break;
			case SWT.CURSOR_SIZENWSE :
				targetCursor = cursorSizeNWSE;
				break;
			case SWT.CURSOR_SIZEWE :
				targetCursor = cursorSizeWE;
				break;
			case SWT.CURSOR_SIZEN :
				targetCursor = cursorSizeN;
				break;
			case SWT.CURSOR_SIZES :
				targetCursor = cursorSizeS;
				break;
			case SWT.CURSOR_SIZEE :
				targetCursor = cursorSizeE;
				break;
			case SWT.CURSOR_SIZEW :
				targetCursor = cursorSizeW;
				break;
			case SWT.CURSOR_SIZENE :
				targetCursor = cursorSizeNE;
				break;
			case SWT.CURSOR_SIZESE :
				targetCursor = cursorSizeSE;
				break;
			case SWT.CURSOR_SIZESW :
				targetCursor = cursorSizeSW;
				break;
			case SWT.CURSOR_SIZENW :
				targetCursor = cursorSizeNW;
				break;
			case SWT.CURSOR_NO :
				targetCursor = cursorNo;
				break;

			// Any other constant, for example SWT.CURSOR_WAIT, gets the arrow cursor rather than
			// null.
			default :
				targetCursor = cursorArrow;
				break;
		}

		return targetCursor;
	}

	/**
	 * Loads the project settings file under the given root and returns its XMLNode tree, or null
	 * after showing an error dialog.
	 */
	public static XMLNode getProjectSettings(String _sPrjSettPath) {
		XMLNode prjNode = null;

		// For a root "C:/ws/prj" this yields "C:/ws/prj/designFiles/commons/EMPPrj.xml"; a
		// trailing slash on the root would produce a double slash.
		String settingFileName = _sPrjSettPath + getSettingFileName(PRJ_SETTINGS_FILE);
		try {
			XMLLoader xmlLoader = new XMLLoader();
			// The object maker is registered before loading so that elements come back as XMLNode
			// instances, which the cast below relies on.
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());

			// A ClassCastException from this cast is caught by the handler below like any load
			// failure, so it also ends in the dialog and a null result.
			prjNode = ((XMLNode) xmlLoader.loadXMLFile(settingFileName));
		} catch (java.lang.Exception _ee) {
			// With a null parent shell the dialog is not attached to any window.
			MessageDialog.openError(
				null,
				"Error",
				"Failed to load setting file[" + settingFileName + "]\nError:" + _ee);
			_ee.printStackTrace();
		}
		return prjNode;
	}

	/**
	 * Serialises the node tree and overwrites the project settings file under the given root, the
	 * same path getProjectSettings reads.
	 */
	public static void saveProjectSettings(XMLNode _xn, String _sFile) {
		String settingFileName = _sFile + getSettingFileName(PRJ_SETTINGS_FILE);
		// Any failure, including a null _xn or an unwritable path, shows an error dialog with no
		// parent shell.
		try {
			StringBuffer strBuf = new StringBuffer();
			// The whole document is built in memory before the file is opened, so a failure while
			// serialising leaves the existing file untouched.
			_xn.toXMLContent(0, strBuf);
			// FileOutputStream truncates an existing file here, before any bytes are written.
			FileOutputStream fos = new FileOutputStream(settingFileName);
			try {
				// getBytes() uses the platform default charset, not the encoding fields of this
				// class.
				fos.write((strBuf.toString()).getBytes());
			} finally {
				// Closing in finally releases the file handle even when the write throws.
				fos.close();
			}

		} catch (java.lang.Exception _ee) {
			MessageDialog.openError(null, "Error",
				"Failed to save setting file[" + settingFileName + "]\nError:" + _ee);
			_ee.printStackTrace();
		}
	}

	/**
	 * Null until setProblemReporter is called; one reporter at a time, and each call replaces the
	 * previous one.
	 */
	private static BuildProblemReporter problemReporter;

	public static void setProblemReporter(BuildProblemReporter _reporter) {
		problemReporter = _reporter;
	}

	/**
	 * Hands a build problem to the registered reporter; with no reporter the call does nothing,
	 * and the exception argument is neither thrown nor logged here.
	 */
	public static void reportProblem(
		int _iSeverity,
		String _sPrjName,
		String _sResName,
		String _sMsg,
		Exception _eToThrow) {

		if (problemReporter != null)
			problemReporter.reportProblem(
				_iSeverity,
				_sPrjName,
				_sResName,
				_sMsg,
				_eToThrow);
	}

	public String replaceAll(String _sSrc, String _sOld, String _sNew) {
		String dstStr = _sSrc;
		// Any null argument returns the source unchanged, which is null when the source itself is
		// null.
		if (_sSrc == null || _sOld == null || _sNew == null)
			return _sSrc;
		else if (_sOld.equals(_sNew))
			return _sSrc;
		else {
			// String.replaceAll treats the old text as a regular expression and the new text as a
			// replacement pattern, so replaceAll("a.b", ".", "-") returns "---" and a "$" in the
			// new text refers to a group.
			return _sSrc.replaceAll(_sOld, _sNew);
		}
	}

	/**
	 * Stores a persistent property whose qualifier and local name are both the given prefix;
	 * getResourceProperty reads with the same key, so the two pair up.
	 */
	public static void saveResourceProperty(
		IResource _res,
		String _prefix,
		String _value) {
		QualifiedName qn = new QualifiedName(_prefix, _prefix);
		try {

			// Any exception here, for example when the resource does not exist, is swallowed and
			// the value is not saved.
			_res.setPersistentProperty(qn, _value);
		} catch (Exception _ene) {
		}
	}

	/**
	 * Reads back a value stored by saveResourceProperty under the same prefix.
	 */
	public static String getResourceProperty(
		IResource _res,
		String _prefix) {

		String value = "";
		try {

			QualifiedName qn = new QualifiedName(_prefix, _prefix);

			// When the property was never set this returns null, not the empty string.
			value = _res.getPersistentProperty(qn);
			return value;
		} catch (Exception _ene) {
			// An empty string here means the read failed, which callers cannot tell apart from a
			// stored empty value.
			return "";
		}

	}

	/**
	 * Keys are XMLNode objects; the value "root" marks a node the user folded and "" marks a node
	 * hidden by some fold.
	 */
	private static Hashtable foldNodes = new Hashtable();

	/**
	 * True for a folded root and for a node hidden by a fold alike.
	 */
	public static boolean isFold(XMLNode _node) {

		if (_node == null) {
			return false;
		}

		if (foldNodes.containsKey(_node)) {

			return true;
		} else {

			return false;
		}

	}

	/**
	 * Nodes absent from the table are visible; a folded root stays visible, so only nodes marked
	 * "" are hidden.
	 */
	public static boolean isFoldVisible(XMLNode _node) {

		if (_node == null) {
			return false;
		}

		if (foldNodes.containsKey(_node)) {
			String value = (String) foldNodes.get(_node);
			if ("root".equals(value)) {

				return true;
			} else {
				return false;
			}

		} else {

			return true;
		}

	}

	/**
	 * Marks the node as a folded root and hides every transition and state reachable from it.
	 */
	public static void foldNode(com.obmerex.ide.editor.XMLNode _node) {

		if (_node == null) {
			return;
		}

		// The node is stored as "root" before the loop, so the isFold check below keeps it from
		// being overwritten with "".
		foldNodes.put(_node, "root");

		// Seeding the vector with the node makes getRelaElements treat it as already collected, so
		// a transition leading back to it ends the recursion there.
		Vector childs = new Vector();
		childs.add(_node);
		getRelaElements(_node, childs);

		for (int i = 0; i < childs.size(); i++) {
			XMLNode child = (XMLNode) childs.elementAt(i);
			// Entries already present keep their value, so a node that is the root of another fold
			// stays "root".
			if (!isFold(child)) {
				foldNodes.put(child, "");
			}

		}

	}

	/**
	 * Collects the transitions of the node, the sibling states they lead to,
	 * and every other transition pointing at those states, recursively.
	 */
	private static void getRelaElements(
		com.obmerex.ide.editor.XMLNode _node,
		Vector _result) {

		Vector related = new Vector();

		// The node's parent must be non-null, since destinations are looked up among the parent's
		// children, that is the sibling states.
		for (int i = 0; i < _node.getChilds().size(); i++) {
			XMLNode child = (XMLNode) _node.getChilds().elementAt(i);
			if ("transition".equals(child.getNodeName())) {

				// Each transition is added without a duplicate check; only destination states and
				// incoming transitions are checked.
				_result.add(child);
				String dest = child.getAttrValue("dest");

				// The transition's "dest" attribute names the sibling state it leads to; an
				// unknown name gives null and that transition's target is skipped.
				XMLNode destNode =
					_node.getParent().findChildNodeNamed(dest);

				// The contains check stops recursion on cycles: with A to B and B to A, B is
				// skipped once it is in the result.
				if (destNode != null && !_result.contains(destNode)) {

					_result.add(destNode);
					XMLNode parent = _node.getParent();
					// Scans the transitions of every sibling state, so transitions from states
					// outside the folded path that enter the same destination are collected too.
					for (int m = 0; m < parent.getChilds().size(); m++) {
						XMLNode aNode =
							(XMLNode) parent.getChilds().elementAt(m);
						for (int w = 0;
							w < aNode.getChilds().size();
							w++) {
							XMLNode tran =
								(XMLNode) aNode.getChilds().elementAt(w);
							if ("transition"
								.equals(tran.getNodeName())) {
								String destName =
									tran.getAttrValue("dest");
								XMLNode aDestNode =
									parent.findChildNodeNamed(destName);
								// Destinations are compared after resolving their names, so two
								// transitions naming the same state both match.
								if (destNode.equals(aDestNode)
									&& !_result.contains(tran)) {
									_result.add(tran);
								}
							}
						}
					}

					// Recursing from the destination collects the states and transitions further
					// along the chain.
					getRelaElements(destNode, _result);

				}

			}

		}

	}

	/**
	 * Reverses foldNode: the related nodes and the node itself leave the table, which makes them
	 * visible again.
	 */
	public static void expandNode(XMLNode _node) {

		Vector childs = new Vector();
		// The node is not seeded here, so a cycle back to it adds it and its transitions to the
		// vector; all are removed below anyway.
		getRelaElements(_node, childs);

		for (int i = 0; i < childs.size(); i++) {
			XMLNode child = (XMLNode) childs.elementAt(i);
			if (isFold(child)) {
				// Entries are removed whatever their value, "root" or "".
				foldNodes.remove(child);
			}

		}

		// Removed last and unconditionally, so expanding a node that was never folded is harmless.
		foldNodes.remove(_node);

	}

	/**
	 * Parses an XML string and converts its document element into an XMLNode tree; parser and I/O
	 * failures return null, while a null string fails with a NullPointerException from
	 * StringReader, which is not caught.
	 */
	public static XMLNode parseXMLNode(String str) {
		Node toReturn = null;
		try {
			StringReader sr = new StringReader(str);
			DocumentBuilderFactory factory =
				DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs from being fetched
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// An unsupported feature in setFeature above throws ParserConfigurationException,
			// which also leads to the null result.
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource input = new InputSource();
			input.setCharacterStream(sr);
			Document doc = builder.parse(input);
			// A document has one root element, so the loop picks that element; comments or
			// processing instructions around it are skipped.
			NodeList list = doc.getChildNodes();
			int len = list.getLength();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					switch (list.item(i).getNodeType()) {
						case Node.ELEMENT_NODE :
							toReturn = list.item(i);
							break;
						case Node.DOCUMENT_NODE :
							System.out.println("DOCUMENT_NODE");
							break;
					}
				}
			}

			// The same object maker as in getProjectSettings, so the result has the same node type
			// as a loaded settings file.
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			return (XMLNode) xmlLoader.convertNodeToObject(toReturn);
		} catch (FactoryConfigurationError | ParserConfigurationException | SAXException | IOException e) {

			// Returning null rather than rethrowing means callers see a malformed string only as a
			// null result.
			return null;
		}

	}

}

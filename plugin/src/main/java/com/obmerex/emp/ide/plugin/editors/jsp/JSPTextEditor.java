/*
 * Provides the Eclipse text editor for JSP files that live in the workspace, and loads the project
 * settings that its content assist relies on. The constructor installs a JSPDocumentProvider. init
 * accepts only file inputs, records the file and its project, and installs a JSPConfiguration that
 * is handed this editor. It then reads the two editor profiles and the data dictionary, channel,
 * extern-resource and CommonData setting nodes from the project. The getters pass these values to
 * the proposals, which feed them into tag wizards. They return null before init runs, and also
 * when a lookup threw and the values after it were never loaded.
 */
package com.obmerex.emp.ide.plugin.editors.jsp;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.plugin.editors.jsp.ColorManager;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.TextOperationAction;

public class JSPTextEditor extends TextEditor
{
	/**
	 * Created in the constructor and owned by this editor; dispose releases it.
	 */
	private ColorManager colorManager;

	private IProject project;
	private IFile jspFile;
	private EditorProfile jspEditorProfile;
	private EditorProfile dataEditorProfile;
	private XMLNode dataDictionary;
	private XMLNode commonDataNode;
	private XMLNode channelSettings;
	private XMLNode externResource;

	public JSPTextEditor()
	{
		super();
		this.colorManager = new ColorManager();
		// Set in the constructor so the provider is already in place when init hands the input to
		// the superclass.
		setDocumentProvider(new JSPDocumentProvider());
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		// Checked before super.init so that the IFileEditorInput cast below cannot fail.
		if (!(input instanceof IFileEditorInput))
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		super.init(site, input);

		jspFile = ((IFileEditorInput) input).getFile();
		project = jspFile.getProject();

		// Set during init, before the part control and viewer are created. Passing this lets the
		// configuration reach the profiles and setting nodes loaded below.
		setSourceViewerConfiguration(new JSPConfiguration(colorManager, this));
		try
		{
			// The lookups run in order, and an exception skips the rest. channelSettings must be
			// loaded before commonDataNode can be found, and bizGrp is derived from the file's
			// project-relative path.
			jspEditorProfile = IDEProfile.getEditorProfile(project, IDEConstance.VISUAL_JSP_PRF);
			dataEditorProfile = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
			dataDictionary = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			String bizGrp = IDEContent.getBizGroupIdFromMVCFile(project, jspFile.getProjectRelativePath().toString());
			channelSettings = IDEContent.getSettingNode(project, bizGrp, IDEConstance.CHANNEL_DEFINE);
			externResource = IDEContent.getSettingNode(project, IDEConstance.EXTERN_RESOURCE_FILE);
			commonDataNode = channelSettings.findChild("CommonData");
		}
		catch (Exception e)
		{
		}
	}

	public void dispose()
	{
		// Colors are released before the superclass tears down the widgets.
		colorManager.dispose();
		super.dispose();
	}

	/**
	 * Fires both PROP_DIRTY and PROP_INPUT, so listeners refresh the dirty marker and anything
	 * that depends on the input.
	 */
	public void fireContentChangedEvent()
	{
		super.firePropertyChange(IEditorPart.PROP_DIRTY);
		firePropertyChange(IEditorPart.PROP_INPUT);
	}

	protected void createActions()
	{
		super.createActions();
		// The bundle supplies the label, tooltip and similar texts under the key prefixes passed
		// to each action.
		ResourceBundle bundle = ResourceBundle.getBundle("com.obmerex.ide.plugin.plugin");
		IAction action = new ContentAssistAction(bundle, "ContentAssistProposal", this);
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction("ContentAssistProposal", action);

		action = new TextOperationAction(bundle, "ContentFormat", this,
				ISourceViewer.FORMAT);
		// Reuses the Java editor's format command id, so the key bound to Java formatting runs
		// FORMAT on this viewer.
		action.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.format");
		setAction("ContentFormat", action);

	}

	/**
	 * Sets the key binding scopes of this editor.
	 */
	protected void initializeKeyBindingScopes()
	{
		// The editor's key bindings apply only while this context is active.
		setKeyBindingScopes(new String[] { "com.obmerex.ide.plugin.editors.jsp.context" });
	}

	public EditorProfile getJspEditorProfile()
	{
		return jspEditorProfile;
	}

	public EditorProfile getDataEditorProfile()
	{
		return dataEditorProfile;
	}

	public XMLNode getDataDictionary()
	{
		return dataDictionary;
	}

	public XMLNode getChannelSettings()
	{
		return channelSettings;
	}

	public XMLNode getCommonDataNode()
	{
		return commonDataNode;
	}

	public XMLNode getExternResource()
	{
		return externResource;
	}

	public IProject getProject()
	{
		return project;
	}

	public IFile getJspFile()
	{
		return jspFile;
	}

}

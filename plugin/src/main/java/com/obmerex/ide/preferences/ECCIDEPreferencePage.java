/*
 * Builds the plugin's preference page, which mirrors settings held in the plugin's Preferences
 * into its IPreferenceStore, shows editors for the auto-build flag and the JSP tag prefix, and
 * writes them back. The constructor seeds the store and its defaults before the framework calls
 * createFieldEditors. performOk and performApply both refuse an empty tag prefix. Otherwise they
 * save to the plugin preferences, publish the prefix in IDEConstance.tagPrefix and let the base
 * class store the editors' values.
 */
package com.obmerex.ide.preferences;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ECCIDEPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {
	/**
	 * Keys shared by the plugin Preferences and the preference store; only AUTO_BUILD and
	 * TAG_PREFIX get editors on this page.
	 */
	public static final String AUTO_BUILD = "autoBuild";

	public final static String BUILD_STATEMACHINE_AS_OPERATION = "buildStateMachineAsOperation";

	public final static String SET_XML_ENCODING_MANUALLY = "setXMLEncodingNamually";

	public final static String XML_ENCODING = "xmlEncoding";

	public final static String usingIDELayout = "usingIDELayout";

	public final static String contentDIVID = "contentDIVID";

	public final static String BUILD_JSP_WITH_TAGLIB = "buildJspWithTaglib";

	public static final String TAG_PREFIX = "tagPrefix";

	private BooleanFieldEditor buildAutoField;

	private StringFieldEditor tagPrefix;

	public ECCIDEPreferencePage() {
		super(GRID);
		setDescription(Messages
				.getString("ECCIDEPreferencePage.e-Channels_MCI_IDE_2004_Preferences_2"));
		initializeDefaults();
	}

	/**
	 * Copies each key's current value from the plugin Preferences into the preference store, then
	 * registers a default per key: auto-build true, XML encoding "GB2312", content div id
	 * "content", tag prefix "ctp:" and the other flags false. A null store returns before
	 * setPreferenceStore, so the page then keeps no store of its own.
	 */
	private void initializeDefaults() {
		Preferences store = ECCIDEPlugin.getDefault().getPluginPreferences();
		IPreferenceStore pStore = ECCIDEPlugin.getDefault().getPreferenceStore();

		if (pStore == null) {
			return;
		}
		setPreferenceStore(pStore);

		pStore.setValue(AUTO_BUILD, store.getBoolean(AUTO_BUILD));
		pStore.setDefault(AUTO_BUILD, true);

		pStore.setValue(BUILD_STATEMACHINE_AS_OPERATION, store.getBoolean(BUILD_STATEMACHINE_AS_OPERATION));
		pStore.setDefault(BUILD_STATEMACHINE_AS_OPERATION, false);

		pStore.setValue(SET_XML_ENCODING_MANUALLY, store
				.getBoolean(SET_XML_ENCODING_MANUALLY));
		pStore.setDefault(SET_XML_ENCODING_MANUALLY, true);

		String encoding = "GB2312";
		pStore.setValue(XML_ENCODING, store.getString(XML_ENCODING));
		pStore.setDefault(XML_ENCODING, encoding);
		
		pStore.setValue(usingIDELayout, store.getBoolean(usingIDELayout));
		pStore.setDefault(usingIDELayout, false);
		
		pStore.setValue(contentDIVID, store.getString(contentDIVID));
		pStore.setDefault(contentDIVID, "content");

		pStore.setValue(BUILD_JSP_WITH_TAGLIB, store.getBoolean(BUILD_JSP_WITH_TAGLIB));
		pStore.setDefault(BUILD_JSP_WITH_TAGLIB, false);

		pStore.setValue(TAG_PREFIX, store.getString(TAG_PREFIX));
		pStore.setDefault(TAG_PREFIX, "ctp:");
		
		pStore.setDefault("unused","unused!") ;
	}

	public void createFieldEditors() {
		buildAutoField = new BooleanFieldEditor(AUTO_BUILD, Messages.getString("ECCIDEPreferencePage.Build_Automatically_3"), getFieldEditorParent());
		addField(buildAutoField);

		tagPrefix = new StringFieldEditor(TAG_PREFIX, Messages.getString("JSP_Tag_lib_prefix"), getFieldEditorParent());
		addField(tagPrefix);
	}

	public void init(IWorkbench workbench) {

	}

	public boolean performOk() {
		// An empty prefix shows an error dialog and returns false, which keeps the dialog open and
		// skips saving.
		if (this.tagPrefix.getStringValue().length() == 0) {
			MessageDialog.openError(getShell(), "error", "You have select build jsp with taglib, but not set the taglib prefix!");
			return false;
		}
		
		saveSettings();
		return super.performOk();
	}

	/**
	 * Writes both editor values to the plugin Preferences, updates the static prefix that
	 * IDEConstance holds, and persists the plugin preferences; it runs before super.performOk,
	 * which stores the editors into the preference store.
	 */
	private void saveSettings() {
		Preferences store = ECCIDEPlugin.getDefault().getPluginPreferences();
		store.setValue(AUTO_BUILD, buildAutoField.getBooleanValue());
		
		store.setValue(TAG_PREFIX, this.tagPrefix.getStringValue());
		IDEConstance.tagPrefix = this.tagPrefix.getStringValue();
		ECCIDEPlugin.getDefault().savePluginPreferences();
	}

	/**
	 * Replaces the base validity check: the page is valid exactly when the tag prefix editor holds
	 * text, so createFieldEditors must already have run.
	 */
	protected void checkState() {
		if (tagPrefix.getStringValue().length() == 0) {
			setErrorMessage("Please input the tag prefix value!");
			setValid(false);
			return;
		}
		setErrorMessage(null);
		this.setValid(true);
	}

	/**
	 * Apply goes through performOk, so it gets the same empty-prefix check and save, and its
	 * boolean result is dropped.
	 */
	public void performApply() {

		performOk();
	}

}

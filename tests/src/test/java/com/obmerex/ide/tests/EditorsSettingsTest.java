/*
 * Drives the settings editors through checks that run inside one IDE kept up for the whole class,
 * on a workspace named editorsettings that Ide.start empties first. Each test hands a method name
 * of the checks class to Ide.call; a failure in the check surfaces unwrapped from the reflective
 * call.
 */
package com.obmerex.ide.tests;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The editors of the project's common definitions, the group settings and the client settings. */
class EditorsSettingsTest {
    private static final String CHECKS = "com.obmerex.ide.tests.inside.EditorsSettingsChecks";

    /**
     * Does nothing when an IDE is already running in this JVM, so the workspace name only counts
     * when none is up yet.
     */
    @BeforeAll
    static void start() throws Throwable { Ide.start("editorsettings"); }

    @AfterAll
    static void stop() throws Throwable { Ide.stop(); }

    @Test
    void projectDefinitionsOpenInEMPPrjEditorAndSaveTheDictionary() throws Throwable { Ide.call(CHECKS, "empPrjEditor"); }

    @Test
    void bizGroupSettingsOpenInBizSettingsEditorAndSave() throws Throwable { Ide.call(CHECKS, "bizSettingsEditor"); }

    @Test
    void mvcGroupSettingsOpenInMVCSettingsEditorAndSave() throws Throwable { Ide.call(CHECKS, "mvcSettingsEditor"); }

    @Test
    void tellerClientSettingsOpenFromTheExplorerWithAllPagesAndSave() throws Throwable { Ide.call(CHECKS, "tellerClientSettingsEditor"); }

    @Test
    void patternDialogsWriteBackTheValueListsAndAnUntickedAutoComplete() throws Throwable { Ide.call(CHECKS, "patternPanels"); }

    @Test
    void tellerClientFilesAreInTheProjectsWebRoot() throws Throwable { Ide.call(CHECKS, "tellerClientFilesInTheProjectsWebRoot"); }

    @Test
    void functionPagesAddAGroupAndTwoFunctionsThatAreSavedAndBuilt() throws Throwable { Ide.call(CHECKS, "functionPages"); }

    @Test
    void editorsWriteTheXMLEncodingOfEMPPrj() throws Throwable { Ide.call(CHECKS, "xmlEncodingFromEMPPrj"); }
}

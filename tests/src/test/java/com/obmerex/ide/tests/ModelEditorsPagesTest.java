/*
 * Checks the page and model editors from inside one IDE started for the class on a workspace named
 * modelEditorsPages; each test names a check for Ide.call, which runs it in the plug-in's class
 * loader and rethrows the check's own exception. No editors are closed between tests here, so
 * whatever one check leaves open or saved is still there for the next.
 */
package com.obmerex.ide.tests;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Table model, template, JSP page, function page and class-map editors open their files, show them and save changes. */
class ModelEditorsPagesTest {
    /**
     * Must name a class in the test fragment, loaded through the plug-in bundle.
     */
    private static final String CHECKS = "com.obmerex.ide.tests.inside.ModelEditorsPagesChecks";

    @BeforeAll
    static void start() throws Throwable { Ide.start("modelEditorsPages"); }

    /**
     * Stops the IDE so that the next test class in this JVM can start its own.
     */
    @AfterAll
    static void stop() throws Throwable { Ide.stop(); }

    @Test
    void tableModelOpensInTheDefaultEditorAndSavesBothPages() throws Throwable { Ide.call(CHECKS, "tableModel"); }

    @Test
    void pagesGeneratedFromASavedTableModelListItsFields() throws Throwable { Ide.call(CHECKS, "tableModelGeneratesPages"); }

    @Test
    void singleTableModelOpensByIdAndSaves() throws Throwable { Ide.call(CHECKS, "singleTableModel"); }

    @Test
    void tableDefinitionOpensByIdAndSavesANewColumn() throws Throwable { Ide.call(CHECKS, "tableDefine"); }

    @Test
    void templateInstanceKeepsItsImplementationBase64Encoded() throws Throwable { Ide.call(CHECKS, "templateInstance"); }

    @Test
    void templateGroupSavesANewFlowBase64Encoded() throws Throwable { Ide.call(CHECKS, "templateGroup"); }

    @Test
    void templateFileSavesANewFlow() throws Throwable { Ide.call(CHECKS, "templateFile"); }

    @Test
    void jspPageShowsItsTableAndSavesTheVisualPage() throws Throwable { Ide.call(CHECKS, "jspPage"); }

    @Test
    void jspPageMadeInTheExplorerOpensUnchanged() throws Throwable { Ide.call(CHECKS, "newJspPageOpensUnchanged"); }

    @Test
    void jspPageInTheOtherJspEditor() throws Throwable { Ide.call(CHECKS, "jspPageInTheOtherEditor"); }

    @Test
    void jspSourcePageProposesEmpTags() throws Throwable { Ide.call(CHECKS, "jspContentAssist"); }

    @Test
    void functionMadeAndDeletedIsGoneFromTheTreeAndTheFile() throws Throwable { Ide.call(CHECKS, "functionMadeAndDeleted"); }

    @Test
    void classMapEditorSavesANewMap() throws Throwable { Ide.call(CHECKS, "classMap"); }
}

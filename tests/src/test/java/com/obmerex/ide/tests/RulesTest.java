/*
 * Runs each check of RulesChecks inside one IDE shared by every test of the class. The IDE is
 * started on a fresh work directory named "rules" before the first test and closed after the last.
 * Each test hands a method name to Ide.call, which invokes it in the plug-in's class loader and
 * rethrows the check's own exception.
 */
package com.obmerex.ide.tests;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the editors and jobs rest on, and the stand-ins as the program uses them. */
class RulesTest {
    /**
     * Loaded through the host bundle, so the class must be in the test fragment.
     */
    private static final String CHECKS = "com.obmerex.ide.tests.inside.RulesChecks";

    @BeforeAll
    static void start() throws Throwable { Ide.start("rules"); }

    @AfterAll
    static void stop() throws Throwable { Ide.stop(); }

    /**
     * The string, not the test's name, must match a public static no-argument method of
     * RulesChecks.
     */
    @Test
    void settingFilesKeepTheirContentEscapedInTheirEncoding() throws Throwable { Ide.call(CHECKS, "settingFilesKeepTheirContent"); }

    @Test
    void profileGivesCatalogsElementsAttributes() throws Throwable { Ide.call(CHECKS, "profileGivesCatalogsElementsAttributes"); }

    @Test
    void savedProfileLoadsAgain() throws Throwable { Ide.call(CHECKS, "savedProfileLoadsAgain"); }

    @Test
    void messageKeysResolveToTheirText() throws Throwable { Ide.call(CHECKS, "messageKeysResolve"); }

    @Test
    void propertyPanelEvaluatesEnableFormulas() throws Throwable { Ide.call(CHECKS, "propertyPanelEvaluatesEnableFormulas"); }

    @Test
    void dataDictionaryTableTreeOpensSelectsAndSorts() throws Throwable { Ide.call(CHECKS, "dataDictionaryTableTree"); }

    @Test
    void licenceCheckRefuses() throws Throwable { Ide.call(CHECKS, "licenceCheckRefuses"); }

    @Test
    void ruleSetIsCreatedAndPublished() throws Throwable { Ide.call(CHECKS, "ruleSetIsCreatedAndPublished"); }

    @Test
    void htmlEditorPreviewOpensWithoutBreaking() throws Throwable { Ide.call(CHECKS, "htmlEditorPreviewOpensWithoutBreaking"); }
}

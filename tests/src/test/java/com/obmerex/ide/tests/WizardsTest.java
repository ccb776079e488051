/*
 * Each test runs one wizard check of WizardsChecks by name, inside an IDE started once on a fresh
 * "wizards" work directory. Files one wizard writes stay in the shared workspace for the tests
 * after it.
 */
package com.obmerex.ide.tests;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** File > New and the toolbar's New EMP File drop-down create each kind of design file. */
class WizardsTest {
    private static final String CHECKS = "com.obmerex.ide.tests.inside.WizardsChecks";

    @BeforeAll
    static void start() throws Throwable { Ide.start("wizards"); }

    @AfterAll
    static void stop() throws Throwable { Ide.stop(); }

    @Test
    void transactionAndTaskTreeWizardsWriteTheirFiles() throws Throwable { Ide.call(CHECKS, "designFileWizards"); }

    @Test
    void mvcModelWizardWritesTheProfilesRootElement() throws Throwable { Ide.call(CHECKS, "mvcModelWizard"); }

    @Test
    void htmlLayoutWizardWritesAJspPage() throws Throwable { Ide.call(CHECKS, "htmlLayoutWizard"); }

    @Test
    void actionComponentWizardWritesTheClassAndItsProfileElement() throws Throwable { Ide.call(CHECKS, "actionComponentWizard"); }

    /**
     * The check's method name, "dropDown", is shorter than the test's name.
     */
    @Test
    void dropDownIsEnabledOnlyInAnEccProjectAndOpensTheWizards() throws Throwable { Ide.call(CHECKS, "dropDown"); }
}

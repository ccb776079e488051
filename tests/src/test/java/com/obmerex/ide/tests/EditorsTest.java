/*
 * Opens and saves each design file type in its editor through checks run inside one IDE and one
 * workspace, named editors, for the whole class; Ide.call unwraps the check's exception, so the
 * test fails with it.
 */
package com.obmerex.ide.tests;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The editors of business components, transactions, task trees and page layouts. */
class EditorsTest {
    private static final String CHECKS = "com.obmerex.ide.tests.inside.EditorsChecks";

    @BeforeAll
    static void start() throws Throwable { Ide.start("editors"); }

    /**
     * Closes the workbench, waits up to a minute for the application thread, then shuts the
     * framework down.
     */
    @AfterAll
    static void stop() throws Throwable { Ide.stop(); }

    @Test
    void bizFileOpensInBIZModelEditorAndSaves() throws Throwable { Ide.call(CHECKS, "bizModelEditor"); }

    @Test
    void mtxFileOpensInMCITransactionEditorAndSaves() throws Throwable { Ide.call(CHECKS, "mciTransactionEditor"); }

    @Test
    void ttxFileOpensInTellerTransactionEditorAndSaves() throws Throwable { Ide.call(CHECKS, "tellerTransactionEditor"); }

    @Test
    void htxWtxKtxJtxFilesOpenInTheirEditorsAndSave() throws Throwable { Ide.call(CHECKS, "browserTransactionEditors"); }

    @Test
    void tskFilesOpenInTheTaskEditorsAndSave() throws Throwable { Ide.call(CHECKS, "taskInfoEditors"); }

    @Test
    void tmpFilesOpenInTheLayoutAndTemplateEditorsAndSave() throws Throwable { Ide.call(CHECKS, "layoutAndTemplateEditors"); }
}

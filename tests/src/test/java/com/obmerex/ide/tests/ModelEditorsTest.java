/*
 * Checks the canvas editors through one IDE kept for the whole class on a workspace named
 * modelEditors; each test forwards a check name to Ide.call, whose rethrown exception fails the
 * test.
 */
package com.obmerex.ide.tests;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The canvas editors open their files from the workbench, show and save them; explorer nodes dropped on the MVC canvas. */
class ModelEditorsTest {
    private static final String CHECKS = "com.obmerex.ide.tests.inside.ModelEditorsChecks";

    /**
     * Blocks until the workbench runs and the plug-in is active, or fails after two minutes.
     */
    @BeforeAll
    static void start() throws Throwable { Ide.start("modelEditors"); }

    @AfterAll
    static void stop() throws Throwable { Ide.stop(); }

    @Test
    void mvcModelOpensInTheDefaultEditorSavesAndReopensInTheOther() throws Throwable { Ide.call(CHECKS, "mvcModel"); }

    @Test
    void uiFlowModelOfVersion21OpensWithItsPagesAndSaves() throws Throwable { Ide.call(CHECKS, "uiFlowModel"); }

    @Test
    void explorerNodesDroppedOnTheMvcCanvasLandInTheModel() throws Throwable { Ide.call(CHECKS, "dropFromProjectExplorer"); }

    @Test
    void channelDefinitionOpensAndSaves() throws Throwable { Ide.call(CHECKS, "channel"); }

    @Test
    void workflowOpensAndSaves() throws Throwable { Ide.call(CHECKS, "workflow"); }

    @Test
    void yuiLayoutOpensAndSaves() throws Throwable { Ide.call(CHECKS, "yuiLayout"); }
}

/*
 * Runs the explorer checks inside one IDE and workspace kept for the whole class, calling each
 * check by name through Ide.call in the plug-in's class loader. Unlike the other test classes
 * here, a cleanup check runs after every test, so editors a check opened are closed without saving
 * and carry no unsaved changes into the next one; workspace files a check writes are not undone
 * and stay for later checks.
 */
package com.obmerex.ide.tests;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The EMP Project Explorer and its node actions on a project the test gives EMP support,
 * the auto-deploy of a saved design file, and the Ant task rules they rest on.
 */
class ExplorerTest {
    /**
     * Also names the cleanup method closeEditors, so that method must exist in the checks class
     * next to the test checks.
     */
    private static final String CHECKS = "com.obmerex.ide.tests.inside.ExplorerChecks";

    /**
     * Ide.start deletes the explorer work directory before starting, so each run begins with an
     * empty workspace.
     */
    @BeforeAll
    static void start() throws Throwable { Ide.start("explorer"); }

    @AfterAll
    static void stop() throws Throwable { Ide.stop(); }

    /** the editors a check opened go, unsaved: the next check starts from the tree */
    @AfterEach
    void closeEditors() throws Throwable { Ide.call(CHECKS, "closeEditors"); }

    /**
     * closeEditors still runs after a failing check, since JUnit runs AfterEach methods whether
     * the test passed or not.
     */
    @Test
    void addEmpSupportToAJavaProject() throws Throwable { Ide.call(CHECKS, "addEmpSupport"); }

    @Test
    void treeShowsTypedNodesWithTheirMenus() throws Throwable { Ide.call(CHECKS, "treeShowsTypedNodesWithMenus"); }

    @Test
    void nodesOpenInTheirEditors() throws Throwable { Ide.call(CHECKS, "openNodesInTheirEditors"); }

    @Test
    void newBusinessGroupFromTheTree() throws Throwable { Ide.call(CHECKS, "newBusinessGroup"); }

    @Test
    void newBusinessComponentFromTheTree() throws Throwable { Ide.call(CHECKS, "newBusinessComponent"); }

    @Test
    void newMvcGroupAndModelFromTheTree() throws Throwable { Ide.call(CHECKS, "newMvcGroupAndModel"); }

    @Test
    void deployAFileToWebInf() throws Throwable { Ide.call(CHECKS, "deployFileToWebInf"); }

    @Test
    void validateFiles() throws Throwable { Ide.call(CHECKS, "validateFiles"); }

    @Test
    void renameABusinessGroup() throws Throwable { Ide.call(CHECKS, "renameBusinessGroup"); }

    @Test
    void setDataSourceAddsTheDataSourceServiceOfTheGroup() throws Throwable { Ide.call(CHECKS, "setDataSource"); }

    @Test
    void deleteANodeWithItsCompiledFile() throws Throwable { Ide.call(CHECKS, "deleteNodeWithCompiledFile"); }

    @Test
    void savedDesignFileIsDeployed() throws Throwable { Ide.call(CHECKS, "autoDeployOnSave"); }

    @Test
    void deployedJspKeepsItsPath() throws Throwable { Ide.call(CHECKS, "deployedJspKeepsItsPath"); }

    @Test
    void refreshComponentDefinitions() throws Throwable { Ide.call(CHECKS, "refreshComponentDefinitions"); }

    @Test
    void documentOfABusinessComponent() throws Throwable { Ide.call(CHECKS, "documentOfABusinessComponent"); }

    @Test
    void antTasksFindTheProjectByItsLocation() throws Throwable { Ide.call(CHECKS, "tasksFindTheProjectByItsLocation"); }

    @Test
    void codeTempletWritesItsFileThroughTheTempletServer() throws Throwable { Ide.call(CHECKS, "codeTempletThroughTheTempletServer"); }

    @Test
    void velocityAutomergeKeepsUserCode() throws Throwable { Ide.call(CHECKS, "velocityAutomergeKeepsUserCode"); }
}

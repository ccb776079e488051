/*
 * Starts the IDE on a workspace named start and, once the workbench is up and the plug-in active,
 * runs two start-up checks inside it through Ide.call.
 */
package com.obmerex.ide.tests;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plug-in starts with the workbench. */
class PluginStartTest {
    private static final String CHECKS = "com.obmerex.ide.tests.inside.PluginStartChecks";

    @BeforeAll
    static void start() throws Throwable { Ide.start("start"); }

    @AfterAll
    static void stop() throws Throwable { Ide.stop(); }

    @Test
    void preferenceDefaultsAreSet() throws Throwable { Ide.call(CHECKS, "preferenceDefaults"); }

    @Test
    void initTargetPrintsTheVersionsToTheConsole() throws Throwable { Ide.call(CHECKS, "initTargetPrintsVersions"); }
}

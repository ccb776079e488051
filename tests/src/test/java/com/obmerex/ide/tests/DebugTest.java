/*
 * Starts an IDE on a fresh workspace named debug, runs the single debug check inside it through
 * Ide.call, and closes the IDE once the class is done.
 */
package com.obmerex.ide.tests;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Debugging a business component from the EMP Project Explorer. */
class DebugTest {
    private static final String CHECKS = "com.obmerex.ide.tests.inside.DebugChecks";

    @BeforeAll
    static void start() throws Throwable { Ide.start("debug"); }

    @AfterAll
    static void stop() throws Throwable { Ide.stop(); }

    @Test
    void businessComponentIsDebuggedWithOutput() throws Throwable { Ide.call(CHECKS, "businessComponentIsDebuggedWithOutput"); }
}

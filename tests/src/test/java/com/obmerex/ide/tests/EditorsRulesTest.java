package com.obmerex.ide.tests;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the transaction editors rest on: data dictionary lookups and the flow and state machine wrappers' XML. */
class EditorsRulesTest {
    private static final String CHECKS = "com.obmerex.ide.tests.inside.EditorsRulesChecks";

    @BeforeAll
    static void start() throws Throwable { Ide.start("editorrules"); }

    @AfterAll
    static void stop() throws Throwable { Ide.stop(); }

    @Test
    void dataReferencesAreLookedUpInTheDictionary() throws Throwable { Ide.call(CHECKS, "dataDictionaryLookups"); }

    @Test
    void flowCanvasWritesTransitionsAndBounds() throws Throwable { Ide.call(CHECKS, "flowWrappersXml"); }

    @Test
    void stateMachineCanvasWritesTransitions() throws Throwable { Ide.call(CHECKS, "stateMachineWrappersXml"); }
}

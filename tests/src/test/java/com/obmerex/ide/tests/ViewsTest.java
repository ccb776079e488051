/*
 * Runs the checks of ViewsChecks in one IDE started on a fresh "views" work directory, so every
 * test sees the workspace and preferences left by those before it. The first four tests run in
 * their @Order sequence: storing a tag prefix comes before the check that an empty one is refused.
 */
package com.obmerex.ide.tests;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The EMP perspective, About, the preference and property pages and the views. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ViewsTest {
    private static final String CHECKS = "com.obmerex.ide.tests.inside.ViewsChecks";

    @BeforeAll
    static void start() throws Throwable { Ide.start("views"); }

    @AfterAll
    static void stop() throws Throwable { Ide.stop(); }

    @Test @Order(1)
    void perspectiveOpensWithItsViews() throws Throwable { Ide.call(CHECKS, "perspectiveOpensWithItsViews"); }

    @Test @Order(2)
    void aboutShowsTheViewsAndTheSplash() throws Throwable { Ide.call(CHECKS, "aboutShowsTheViewsAndTheSplash"); }

    @Test @Order(3)
    void preferencePageStoresTagPrefixAndAutoBuild() throws Throwable { Ide.call(CHECKS, "preferencePageStoresTagPrefixAndAutoBuild"); }

    @Test @Order(4)
    void emptyTagPrefixIsRefused() throws Throwable { Ide.call(CHECKS, "emptyTagPrefixIsRefused"); }

    /**
     * Unordered tests run after the four ordered ones, in an order JUnit does not fix.
     */
    @Test
    void propertyPageSavesEMPPrjXml() throws Throwable { Ide.call(CHECKS, "propertyPageSavesEMPPrjXml"); }

    @Test
    void problemViewListsABuildProblem() throws Throwable { Ide.call(CHECKS, "problemViewListsABuildProblem"); }

    @Test
    void dataDictionaryViewShowsTheDictionary() throws Throwable { Ide.call(CHECKS, "dataDictionaryViewShowsTheDictionary"); }

    @Test
    void dbTablesViewListsTheTables() throws Throwable { Ide.call(CHECKS, "dbTablesViewListsTheTables"); }
}

/*
 * Runs the build checks inside one IDE started for the whole class: each test names a static
 * method of the checks class, and Ide.call runs it in the plug-in's class loader and rethrows
 * whatever the check throws, so JUnit reports the check's own assertion. All tests share one
 * workspace, so files a check builds stay there for the checks after it.
 */
package com.obmerex.ide.tests;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The right-click build actions on design files and projects, and the builders behind them. */
class BuildersTest {
    /**
     * Loaded by name through the plug-in bundle, so this class has to live in the test fragment; a
     * wrong name only fails once a test runs.
     */
    private static final String CHECKS = "com.obmerex.ide.tests.inside.BuildersChecks";

    /**
     * Ide.start deletes the builders work directory before starting, so each run begins with an
     * empty workspace.
     */
    @BeforeAll
    static void start() throws Throwable { Ide.start("builders"); }

    @AfterAll
    static void stop() throws Throwable { Ide.stop(); }

    /**
     * Each check name is found with getMethod, so it must match a public static method with no
     * parameters exactly.
     */
    @Test
    void buildActionsAreEnabledOnlyInAProjectWithEccMciProjectXml() throws Throwable { Ide.call(CHECKS, "enablement"); }

    @Test
    void mtxIsBuiltIntoTheBusinessLogicPathWithItsDictionaryData() throws Throwable { Ide.call(CHECKS, "buildMciTrx"); }

    @Test
    void hostFormatsComeFromThePackageTypesGenerator() throws Throwable { Ide.call(CHECKS, "buildHostFormats"); }

    @Test
    void eachClientTypeIsBuiltFromItsDesignFile() throws Throwable { Ide.call(CHECKS, "buildClientTrxs"); }

    @Test
    void aBuildersErrorIsInTheProblemView() throws Throwable { Ide.call(CHECKS, "builderErrorInTheProblemView"); }

    @Test
    void buildAllBuildsEveryDesignFileOfTheProject() throws Throwable { Ide.call(CHECKS, "buildAll"); }

    @Test
    void projectActionsWriteTheProjectRuntimeFiles() throws Throwable { Ide.call(CHECKS, "buildProjects"); }

    @Test
    void designDocumentsAreWrittenAsWordDocuments() throws Throwable { Ide.call(CHECKS, "wordDocuments"); }

    @Test
    void pdfProjectDocumentIsWritten() throws Throwable { Ide.call(CHECKS, "pdfDocument"); }

    @Test
    void refreshSettingsReloadsTheProjectSettings() throws Throwable { Ide.call(CHECKS, "refreshSettings"); }

    @Test
    void importReadsASettingsXmlIntoDesignFiles() throws Throwable { Ide.call(CHECKS, "importSettings"); }

    @Test
    void componentsAreNamedByTheirJavadoc() throws Throwable { Ide.call(CHECKS, "buildComponents"); }

    @Test
    void deployedFilesAreNamedByTheWholeFileName() throws Throwable { Ide.call(CHECKS, "buildFileIds"); }

    @Test
    void genProfileEntersAnActionClassInTheActionProfile() throws Throwable { Ide.call(CHECKS, "genProfile"); }
}

/*
 * Assertions run inside the running IDE that check what plugin start-up leaves behind: preference
 * defaults stored under the plugin id, the static tag prefix, and a version line in a named
 * console, which is polled for up to 30 seconds.
 */
package com.obmerex.ide.tests.inside;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.plugin.ECCIDEPlugin;

public final class PluginStartChecks {
    private PluginStartChecks() {}

    /** the initializer of plugin.xml gives the defaults of initializeDefaultPluginPreferences */
    public static void preferenceDefaults() {
        String id = ECCIDEPlugin.PLUGIN_ID;
        // A null default makes a missing key return null, so this fails unless a default was
        // actually registered.
        assertEquals("ctp:", Platform.getPreferencesService().getString(id, "tagPrefix", null, null));
        assertEquals("GB2312", Platform.getPreferencesService().getString(id, "xmlEncoding", null, null));
        // The fallback is false, so passing proves the stored default is true.
        assertEquals(true, Platform.getPreferencesService().getBoolean(id, "autoBuild", false, null));
        assertEquals("ctp:", IDEConstance.tagPrefix);
    }

    /** start() runs target Init_EMP_IDE of buildDef/build.xml through RunAntInIDE; it prints to the EMP IDE Console */
    public static void initTargetPrintsVersions() throws Exception {
        // For bundle version 1.2.0 this expects "EMP IDE :1.2.0".
        String expected = "EMP IDE :" + ECCIDEPlugin.getDefault().getBundle().getVersion();
        UI.waitFor(() -> consoleText().contains(expected), 30_000, "'" + expected + "' in the EMP IDE Console");
    }

    static String consoleText() {
        // The first console whose name matches exactly is read; the cast throws if it is not a
        // MessageConsole.
        for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
            if (c.getName().equals("EMP IDE Console"))
                return ((MessageConsole) c).getDocument().get();
        // Returning empty text rather than null lets the caller keep polling until the console
        // exists.
        return "";
    }
}

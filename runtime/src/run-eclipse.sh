#!/bin/bash
# Starts the assembled Eclipse IDE workbench (org.eclipse.ui.ide.workbench).
# Usage: run-eclipse.sh WORKSPACE [more Eclipse args...]
#   JVM options:  $JAVA_OPTS  (e.g. -Xmx2g)
#   $ECLIPSE_CONFIG_AREA: configuration area to use (default: a fresh temp dir per start)
# Notes:
# * Uses org.eclipse.equinox.launcher's Main, not `java -jar org.eclipse.osgi.jar`: EclipseStarter.main
#   forces osgi.noShutdown=true, so that JVM never exits after the workbench window is closed.
# * Every start gets a fresh configuration area seeded with configuration/config.ini: a cached
#   extension-registry (configuration/org.eclipse.core.runtime/.registry) from a different bundle set
#   makes the app die with "NullPointerException: null values not allowed" (RegistryStrategyOSGI).
#   A cold start costs about the same as a warm one here (~4-5 s).
here="$(cd "$(dirname "$0")" && pwd)"
ws="${1:?workspace dir}"; shift
cfg="${ECLIPSE_CONFIG_AREA:-$(mktemp -d -t eclipse-config.XXXXXX)}"
mkdir -p "$cfg"; cp "$here/configuration/config.ini" "$cfg/config.ini"
osgi=$(ls "$here"/plugins/org.eclipse.osgi-*.jar)
java $JAVA_OPTS -Dosgi.framework="file:$osgi" -jar "$here"/plugins/org.eclipse.equinox.launcher-*.jar \
  -install "$here" -configuration "$cfg" -data "$ws" -consoleLog \
  -pluginCustomization "$here/configuration/plugin_customization.ini" "$@" &
jpid=$!
trap 'kill -TERM $jpid 2>/dev/null' TERM INT HUP      # pass a kill on to the JVM, then clean up
while kill -0 $jpid 2>/dev/null; do wait $jpid; rc=$?; done
[ -z "$ECLIPSE_CONFIG_AREA" ] && rm -rf "$cfg"
exit $rc

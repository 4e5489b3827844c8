#!/usr/bin/env bash
# Starts Debian 12's Eclipse 4.26 IDE workbench with the ADTREE plug-in in the JALROTRA perspective.
# Needs the Debian packages of the README and gcc; builds the plug-in with Maven when target/ lacks it.
# Arguments go to Eclipse (e.g. -clearPersistedState). Environment:
#   ADTREE_WORKSPACE  workspace (default ~/adtree-workspace)
#   ADTREE_BUILD_OUT  Maven build folder of the modules (default target)
#   ADTREE_INSTALL    generated configuration (default target/workbench)
#   ADTREE_EXTRA      more bundles (jars or folders), space separated
#   ADTREE_VMARGS     more JVM options
# Without DISPLAY, the workbench runs on its own Xvfb.
set -euo pipefail
MOD=$(cd "$(dirname "$0")" && pwd)
OUT=${ADTREE_BUILD_OUT:-target}
T=$MOD/$OUT
INSTALL=${ADTREE_INSTALL:-$T/workbench}
DATA=${ADTREE_WORKSPACE:-$HOME/adtree-workspace}
EP=/usr/lib/eclipse/plugins
SJ=/usr/share/java

# the plug-in, its bundle lib/, the bundles Debian lacks (target/host) and the C nature stand-in
if [ ! -f "$T/ADTREE_1.0.0.jar" ] || [ ! -d "$T/host" ] || [ ! -f "$MOD/../stubs/cdt/$OUT/cdt-1.0.0.jar" ]; then
	mvn -B -q -f "$MOD/../pom.xml" -pl adtree,stubs/cdt -am package -DskipTests -Dbuild.out="$OUT"
fi

# bundles of the workbench and their start levels
ECL="compare compare.core core.commands core.contenttype core.databinding
core.databinding.observable core.databinding.property core.expressions core.filebuffers
core.filesystem core.jobs core.net core.resources core.runtime@start core.variables debug.core
e4.core.commands e4.core.contexts e4.core.di e4.core.di.annotations e4.core.di.extensions
e4.core.di.extensions.supplier e4.core.services e4.emf.xpath e4.ui.bindings e4.ui.css.core
e4.ui.css.swt e4.ui.css.swt.theme e4.ui.di e4.ui.dialogs e4.ui.ide e4.ui.model.workbench
e4.ui.services e4.ui.widgets e4.ui.workbench e4.ui.workbench.addons.swt
e4.ui.workbench.renderers.swt e4.ui.workbench.swt e4.ui.workbench3 emf.common emf.ecore
emf.ecore.change emf.ecore.xmi equinox.app equinox.bidi equinox.common@2:start
equinox.event@2:start equinox.p2.artifact.repository equinox.p2.core equinox.p2.engine
equinox.p2.jarprocessor equinox.p2.metadata equinox.p2.metadata.repository equinox.p2.repository
equinox.preferences equinox.registry equinox.security help jdt.annotation jface
jface.databinding jface.text ltk.core.refactoring ltk.ui.refactoring team.core team.ui text ui
ui.console ui.editors ui.forms ui.ide ui.ide.application ui.navigator ui.navigator.resources
ui.views ui.views.properties.tabbed ui.workbench ui.workbench.texteditor urischeme"
JAVA="icu4j jna jna-platform atinject-jsr330-api batik-css batik-i18n batik-util batik-gui-util
commons-jxpath org.apache.felix.scr@2:start geronimo-annotation-1.3-spec xz xml-apis-ext"

# Debian's SWT says 3.114.100 but is 3.122.0 and lacks the gtk exports of the upstream fragment
mkdir -p "$INSTALL/plugins" "$INSTALL/configuration"
SWT=$INSTALL/plugins/org.eclipse.swt_3.122.0.jar
if [ ! -f "$SWT" ]; then
	tmp=$(mktemp -d)
	(cd "$tmp" && jar xf $SJ/org.eclipse.swt-4.x.jar META-INF/MANIFEST.MF)
	ADD=""
	for p in accessibility.gtk cairo gtk gtk3 gtk4 opengl.glx; do
		ADD="$ADD,org.eclipse.swt.internal.$p; x-internal:=true"
	done
	{ echo "Bundle-Version: 3.122.0"
	  tr -d '\r' < "$tmp/META-INF/MANIFEST.MF" | sed -e ':a' -e 'N;$!ba' -e 's/\n //g' \
		| grep '^Export-Package:' | sed "s/\$/$ADD/"; } \
		| awk '{ print substr($0, 1, 72); for(s = substr($0, 73); s != ""; s = substr(s, 72)) print " " substr(s, 1, 71) }' \
		> "$tmp/mf"
	cp $SJ/org.eclipse.swt-4.x.jar "$tmp/swt.jar"
	jar ufm "$tmp/swt.jar" "$tmp/mf" 2>/dev/null
	mv "$tmp/swt.jar" "$SWT"
	rm -rf "$tmp"
fi

# the plug-in, unpacked; the stand-in engine library is found by ADTREEPlugin.start's fallback,
# System.loadLibrary("jalvilia") from LD_LIBRARY_PATH
ADT=$INSTALL/plugins/ADTREE_1.0.0
rm -rf "$ADT"
mkdir -p "$ADT" "$INSTALL/lib"
(cd "$ADT" && jar xf "$T/ADTREE_1.0.0.jar")
gcc -shared -fPIC -o "$INSTALL/lib/libjalvilia.so" "$MOD/../stubs/jalvilia/src/main/c/jalvilia.c"

# config.ini
missing=""
entries=("reference:file:$ADT" "reference:file:$SWT")
add() {	# add FILE START-LEVEL
	if [ -e "$1" ]; then entries+=("reference:file:$1$2"); else missing="$missing $1"; fi
}
for b in $ECL; do
	f=$(ls $EP/org.eclipse.${b%%@*}_[0-9]*.jar 2>/dev/null | head -1 || true)
	add "${f:-$EP/org.eclipse.${b%%@*}}" "$([[ $b == *@* ]] && echo "@${b#*@}")"
done
for b in $JAVA; do
	add "$SJ/${b%%@*}.jar" "$([[ $b == *@* ]] && echo "@${b#*@}")"
done
for f in "$T"/host/*.jar "$MOD/../stubs/cdt/$OUT/cdt-1.0.0.jar" ${ADTREE_EXTRA:-}; do
	add "$f" ""
done
FW=$(ls $EP/org.eclipse.osgi_[0-9]*.jar 2>/dev/null | head -1 || true)
LAUNCHER=$(ls $EP/org.eclipse.equinox.launcher_[0-9]*.jar 2>/dev/null | head -1 || true)
if [ -n "$missing" ] || [ -z "$FW" ] || [ -z "$LAUNCHER" ]; then
	echo "missing bundles (install the Debian packages of the README):$missing ${FW:-org.eclipse.osgi} ${LAUNCHER:-launcher}" >&2
	exit 1
fi
{
	echo "osgi.framework=file:$FW"
	echo "osgi.bundles=$(IFS=,; echo "${entries[*]}")"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "osgi.configuration.cascaded=false"
	echo "eclipse.application=org.eclipse.ui.ide.workbench"
	echo "eclipse.p2.data.area=@config.dir/../p2"
	echo "osgi.checkConfiguration=true"
} > "$INSTALL/configuration/config.ini"
# the bundle may have changed: drop the cached framework state
rm -rf "$INSTALL/configuration/org.eclipse.osgi"

pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
trap 'exit 143' TERM INT
if [ -z "${DISPLAY:-}" ]; then
	fd=$(mktemp)
	Xvfb -displayfd 3 -screen 0 1280x900x24 -nolisten tcp 3>"$fd" 2>/dev/null &
	pids+=($!)
	for i in $(seq 100); do [ -s "$fd" ] && break; sleep 0.1; done
	export DISPLAY=:$(head -1 "$fd")
	rm -f "$fd"
fi
LD_LIBRARY_PATH="$INSTALL/lib${LD_LIBRARY_PATH:+:$LD_LIBRARY_PATH}" java ${ADTREE_VMARGS:-} -jar "$LAUNCHER" -install "$INSTALL" -configuration "$INSTALL/configuration" \
	-data "$DATA" -nosplash -consoleLog -perspective adtree.perspective1 "$@" &
pids+=($!)
wait $!

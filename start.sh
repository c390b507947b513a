#!/bin/bash
# Starts the example product's workbench with the plug-in and the stand-ins of stubs/ (build it
# first with mvn package); further arguments go to Eclipse, such as -debug=enabled. The mail
# stand-in appends each mail it is handed to target/mailto.log.
# start.sh --test, run by mvn verify: starts the workbench twice with the tests of
# target/test-classes, once plain and once with -debug=enabled, and prints their sum.
root=$(cd "$(dirname "$0")" && pwd)
run=$root/target/run
plugins=$root/target/plugins
export NO_AT_BRIDGE=1 XDG_CONFIG_HOME=$run/xdg/config XDG_DATA_HOME=$run/xdg/data XDG_CACHE_HOME=$run/xdg/cache
export PATH=$root/stubs/mail:$PATH MAILTO_LOG=${MAILTO_LOG:-$root/target/mailto.log}
mkdir -p "$XDG_CONFIG_HOME" "$XDG_DATA_HOME/applications" "$XDG_CACHE_HOME"
cp "$root/stubs/mail/mimeapps.list" "$XDG_CONFIG_HOME"
cp "$root/stubs/mail/diagreport-mail.desktop" "$XDG_DATA_HOME/applications"

# start WORKSPACE EXTRA_BUNDLE ARGUMENT...
start() {
	local workspace=$1 extra=$2 bundles= bundle level display=()
	shift 2
	for bundle in "$plugins"/*.jar "$root"/target/*.jar "$root/example" $extra; do
		case ${bundle##*/} in
		org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
		org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*|org.eclipse.core.runtime-*) level=@2:start ;;
		*) level= ;;
		esac
		bundles+=${bundles:+,}reference:file:$bundle$level
	done
	rm -rf "$run/configuration" && mkdir -p "$run/configuration"
	cat > "$run/configuration/config.ini" <<-INI
		osgi.bundles=$bundles
		osgi.bundles.defaultStartLevel=4
		eclipse.product=com.ixrorex.emf.diagreport.example.product
	INI
	[ -n "$DISPLAY" ] || display=(xvfb-run -a -s "-screen 0 1280x1024x24")
	"${display[@]}" dbus-run-session -- $timeout java -Dosgi.framework=file:"$(echo "$plugins"/org.eclipse.osgi-*.jar)" \
		-jar "$plugins"/org.eclipse.equinox.launcher-*.jar -configuration "$run/configuration" \
		-data "$workspace" -consoleLog "$@"
}

if [ "$1" != --test ]; then
	start "$root/target/workspace" "" "$@"
	exit
fi
export TEST_RESULTS=$run/results
timeout="timeout 600"
rm -rf "$TEST_RESULTS" "$root"/target/test-workspace*
start "$root/target/test-workspace" "$root/target/test-classes"
start "$root/target/test-workspace-debug" "$root/target/test-classes" -debug=enabled
awk '{ passed += $1; failed += $2; runs++ } END { printf "%d passed, %d failed\n", passed, failed; exit failed > 0 || runs < 2 }' "$TEST_RESULTS" 2>/dev/null

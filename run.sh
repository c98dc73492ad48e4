#!/usr/bin/env bash
# Builds the plug-in, assembles an Eclipse 4.31 workbench from the Maven jars and runs it.
#   ./run.sh start         build, start the repository stand-in server and open Eclipse with the plug-in
#                          (workspace kept in ./workspace; under Xvfb on :99 when there is no DISPLAY)
#   ./run.sh start --examples   the same, with the examples bundle (examples/) added to the workbench
#   ./run.sh server        only the repository stand-in server (foreground)
#   ./run.sh test          build and run every test inside a fresh workbench; fails when a test fails
#   ./run.sh shot FILE.png screenshot of the display the workbench runs on
set -euo pipefail
cd "$(dirname "$0")"
HERE=$(pwd)
PORT=${OER_PORT:-7101}
T=$HERE/target

build() {
  mvn -q -B -DskipTests package
}

# Wraps plain jars as folder bundles and writes config.ini for the workbench; extra bundles are args.
assemble() {
  local conf=$1; shift
  local jars=$T/eclipse-jars wrap=$T/wrapped
  rm -rf "$conf" "$wrap"; mkdir -p "$conf" "$wrap"
  wrap_bundle() { # name version jar...
    local name=$1 version=$2; shift 2
    local dir=$wrap/$name cp="" pkgs=""
    mkdir -p "$dir/META-INF"
    for j in "$@"; do
      cp="$cp,external:$jars/$j"
      pkgs="$pkgs $(unzip -Z1 "$jars/$j" | grep '\.class$' | sed 's|/[^/]*$||' | sort -u | tr / .)"
    done
    local exports=""
    for p in $(echo "$pkgs" | tr ' ' '\n' | grep . | sort -u); do
      case $p in org.w3c.css.sac|org.w3c.css.sac.helpers) exports="$exports,$p;version=\"1.3.0\"";; *) exports="$exports,$p";; esac
    done
    { for h in "Manifest-Version: 1.0" "Bundle-ManifestVersion: 2" "Bundle-SymbolicName: $name" \
          "Bundle-Version: $version" "Bundle-ClassPath: ${cp#,}" "Export-Package: ${exports#,}"; do
        echo "${h:0:70}"; h=${h:70}   # manifest lines hold at most 72 bytes
        while [ -n "$h" ]; do echo " ${h:0:69}"; h=${h:69}; done
      done; } > "$dir/META-INF/MANIFEST.MF"
    echo "$dir"
  }
  local batik=$(wrap_bundle org.apache.batik.css 1.17.0 batik-css-1.17.jar batik-util-1.17.jar batik-i18n-1.17.jar \
      batik-constants-1.17.jar batik-shared-resources-1.17.jar xmlgraphics-commons-2.9.jar sac-1.3.jar commons-logging-1.0.4.jar)
  local jxpath=$(wrap_bundle org.apache.commons.jxpath 1.3.0 commons-jxpath-1.3.jar)
  local bundles="reference\:file\:$batik,reference\:file\:$jxpath"
  for j in "$jars"/*.jar; do
    case $(basename "$j") in
      org.eclipse.osgi-*|org.eclipse.equinox.launcher-*|batik-*|xmlgraphics-*|sac-*|commons-logging-*|commons-jxpath-*|animal-sniffer-*) continue;;
      org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) bundles="$bundles,reference\:file\:$j@2\:start";;
      org.apache.felix.scr-*) bundles="$bundles,reference\:file\:$j@1\:start";;
      org.eclipse.core.runtime-*) bundles="$bundles,reference\:file\:$j@start";;
      *) bundles="$bundles,reference\:file\:$j";;
    esac
  done
  for b in "$T/oracle.eclipse.tools.oer.ui.jar" "$@"; do bundles="$bundles,reference\:file\:$b"; done
  { echo "osgi.bundles=$bundles"; echo "osgi.bundles.defaultStartLevel=4"
    echo "eclipse.application=org.eclipse.ui.ide.workbench"; echo "eclipse.product=org.eclipse.platform.ide"; } > "$conf/config.ini"
  # the workbench's own browser shows the asset detail pages (Eclipse defaults to an external one)
  echo "org.eclipse.ui.browser/browser-choice=0" > "$conf/plugin_customization.ini"
}

start_server() { # port
  if ! (exec 3<>/dev/tcp/localhost/$1) 2>/dev/null; then
    java -cp "$T/classes" stubserver.RepositoryServer --port "$1" --data "$HERE/stubs/data" > "$T/server-$1.log" 2>&1 &
    for _ in $(seq 50); do grep -q listening "$T/server-$1.log" 2>/dev/null && break; sleep 0.2; done
    cat "$T/server-$1.log"
  fi
}

display() {
  if [ -z "${DISPLAY:-}" ]; then
    export DISPLAY=:99
    pgrep -f "Xvfb :99" > /dev/null || { Xvfb :99 -screen 0 1600x1000x24 > /dev/null 2>&1 & sleep 2; }
  fi
}

eclipse() { # config workspace
  # Equinox's launcher stops the framework and exits when the workbench closes
  java -Dosgi.framework="file:$(ls "$T"/eclipse-jars/org.eclipse.osgi-*.jar)" \
    -cp "$(ls "$T"/eclipse-jars/org.eclipse.equinox.launcher-*.jar)" \
    org.eclipse.equinox.launcher.Main -configuration "$1" -data "$2" -consoleLog -clean \
    -pluginCustomization "$1/plugin_customization.ini"
}

case "${1:-start}" in
  start)
    build; assemble "$T/config" $([ "${2:-}" = --examples ] && echo "$T/oracle.eclipse.tools.oer.ui-examples.jar"); start_server "$PORT"; display
    echo "Eclipse on DISPLAY=$DISPLAY; connect to http://localhost:$PORT/oer as admin / admin"
    eclipse "$T/config" "$HERE/workspace";;
  server)
    [ -d "$T/classes/stubserver" ] || build
    exec java -cp "$T/classes" stubserver.RepositoryServer --port "$PORT" --data "$HERE/stubs/data";;
  test)
    mvn -q -B package
    TPORT=${OER_TEST_PORT:-7102}
    assemble "$T/test-config" "$T/oracle.eclipse.tools.oer.ui-tests.jar" "$T/oracle.eclipse.tools.oer.ui-examples.jar"
    start_server "$TPORT"; display
    rm -rf "$T/test-workspace" "$T/test-results.txt" "$T/xdg"
    # the system browser, as Program.launch finds it through GIO, only notes each URL it is given
    mkdir -p "$T/xdg/data/applications" "$T/xdg/config"
    printf '[Desktop Entry]\nType=Application\nName=Test browser\nExec=sh -c %s sh %%u\n' \
      "'echo \"\$1\" >> $T/xdg/launched.txt'" > "$T/xdg/data/applications/oer-test-browser.desktop"
    printf '[Default Applications]\nx-scheme-handler/http=oer-test-browser.desktop\n' > "$T/xdg/config/mimeapps.list"
    set +e
    XDG_DATA_HOME=$T/xdg/data XDG_CONFIG_HOME=$T/xdg/config OER_TEST_LAUNCHED=$T/xdg/launched.txt \
    OER_TEST_URL=http://localhost:$TPORT/oer OER_TEST_RESULTS=$T/test-results.txt \
      timeout 1200 bash -c "$(declare -f eclipse); T='$T' eclipse '$T/test-config' '$T/test-workspace'" 2>&1 | tee "$T/test-run.log"
    ended=${PIPESTATUS[0]}
    set -e
    pkill -f "RepositoryServer --port $TPORT" || true
    [ "$ended" != 124 ] || { echo "the workbench did not end when it was closed"; exit 1; }
    cat "$T/test-results.txt" 2>/dev/null || { echo "no test results"; exit 1; }
    grep -q " 0 failed" "$T/test-results.txt";;
  shot)
    DISPLAY=${DISPLAY:-:99} import -window root "${2:-shot.png}";;
  *) echo "usage: $0 [start|server|test|shot FILE]"; exit 2;;
esac

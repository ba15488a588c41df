#!/bin/bash
# Starts the app: the server stand-ins on 127.0.0.1 (the update server, serving a folder built from
# src/main/dxf, and the data server when it exists), then the launcher (MainActivity in
# Robolectric up to the script screen; screen text on stdout, PNGs under target/launch/), then
# stops the stand-ins. Usage: build/start.sh   (BUILD_DIR=<dir> to build elsewhere than target)
set -e
cd "$(dirname "$0")/.."
T=$(realpath -m "${BUILD_DIR:-target}")
mvn -B -q test-compile dependency:build-classpath -DbuildDir="$T" -Dmdep.outputFile="$T/classpath.txt" -Dmdep.includeScope=compile
CP="$T/classes:$(cat "$T/classpath.txt")"

rm -f "$T/stand-ins.pid"
trap 'kill $(cat "$T/stand-ins.pid" 2>/dev/null) 2>/dev/null || true' EXIT
# Starts a stand-in in the background (log in $T/<name>.log); prints the port it reports.
serve() {
  local log="$T/$1.log"; shift
  java -cp "$CP" "$@" > "$log" 2>&1 &
  echo $! >> "$T/stand-ins.pid"
  for i in $(seq 100); do grep -q '127.0.0.1:[0-9]' "$log" 2>/dev/null && break; sleep 0.2; done
  grep -m1 -o '127.0.0.1:[0-9]*' "$log" | cut -d: -f2
}

rm -rf "$T/update"
java -cp "$CP" com.lanrilix.stub.UpdateFolder src/main/dxf - "$T/update" 1
UPORT=$(serve update-server com.lanrilix.stub.UpdateServer "$T/update" 0)
URL="http://127.0.0.1:$UPORT/"
ARGS=(-Dmost.update.url1=$URL -Dmost.update.url2=$URL -Dmost.update.urlDev=$URL -Dmost.update.urlDrc=$URL)
if [ -f stubs/dataserver/DataServer.java ]; then
  DPORT=$(serve data-server dataserver.DataServer 0 stubs/dataserver/data)
  ARGS+=(-Ddxnet.host=127.0.0.1 -Ddxnet.port=$DPORT)
fi
# Pictures need Robolectric's native graphics, which it ships for x86_64 Linux.
[ "$(uname -m)" = x86_64 ] && ARGS+=(-Drobolectric.graphicsMode=NATIVE)
mvn -B test -Dtest=Launch -DbuildDir="$T" "${ARGS[@]}"

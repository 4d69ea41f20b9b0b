#!/usr/bin/env bash
# Starts the server stand-in on a free port, runs the example host app against it,
# prints what the stand-in received and stops it.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt > target/build.log 2>&1 \
  || { cat target/build.log; exit 1; }
log=target/server.log
: > "$log"
java -cp "target/classes:$(cat target/classpath.txt)" server.EveriskServer 0 example/policy.json > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
until grep -q '^listening on' "$log"; do sleep 0.2; done
port=$(sed -n 's/^listening on //p' "$log")
mvn -B -q surefire:test -Dtest=ExampleHostApp -Deverisk.server="http://127.0.0.1:$port" > target/example.log 2>&1 \
  || { cat target/example.log; exit 1; }
kill $server
wait $server 2>/dev/null || true
trap - EXIT
cat "$log"

#!/usr/bin/env bash
# Starts the stand-in game server on this machine and prints the address for the app's
# server setting (-Dlorvilia.serverUrl=...):  tools/run-server.sh [port]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
exec java -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.lorvilia.stubserver.GameServer "$@"

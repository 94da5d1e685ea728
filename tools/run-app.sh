#!/usr/bin/env bash
# Starts the stand-in game server and then the app (MyApp, MainActivity) in its host, Robolectric,
# pointed at that server, and applies the given steps:
#   tools/run-app.sh type:شماره=09121234567 click:"دریافت کد" type:"کد تایید"={otp} click:ورود tree shot:target/app.png
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="${M2_REPO:-$HOME/.m2/repository}" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.lorvilia.game.RunApp "$@"

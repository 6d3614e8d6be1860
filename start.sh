#!/usr/bin/env bash
# Builds, then runs InputService under Robolectric with ExampleHost doing the host's part.
# Usage: ./start.sh [app package]   (lines on standard input; JAVA_OPTS is handed to java)
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
exec java $JAVA_OPTS -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    com.android.inputmethod.pinyin.ExampleHost "$@"

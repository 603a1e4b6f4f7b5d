#!/usr/bin/env bash
# Stand-in for the phone and the page: builds the app and runs stubs/phone's Phone on it.
# Arguments go to java, e.g. -Dinstaller=com.farsitel.bazaar -Dapps=com.farsitel.bazaar=bazaar
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false "$@" \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" ir.obrator.app.Phone

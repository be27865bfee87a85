#!/usr/bin/env bash
# Builds the web app and starts, on localhost, the i3 adapter stand-in and the portal stand-in; Ctrl-C stops both.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8080}
ADAPTER_PORT=${ADAPTER_PORT:-8091}
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
cd target
# the servlet API is tomcat-embed-core's (4.0): leave out the build's servlet-api 3.1 jar
CP=$(tr ':' '\n' < classpath.txt | grep -v '/javax.servlet-api-' | paste -sd:)
JAVA=(java -cp "classes:test-classes:$CP" -Dsydalia.webapps="$PWD" -Dsydalia.sessions="$PWD/sessions" -Di3.adapter.port="$ADAPTER_PORT")
"${JAVA[@]}" com.sydalia.stubs.i3adapter.I3AdapterServer "$ADAPTER_PORT" &
ADAPTER=$!
"${JAVA[@]}" com.sydalia.stubs.portal.PortalServer "$PORT" &
PORTAL=$!
trap 'kill $ADAPTER $PORTAL 2>/dev/null || true' INT TERM EXIT
echo "The page: http://localhost:$PORT/tpm-portlets/portal (Ctrl-C stops)"
wait $PORTAL || true

#!/usr/bin/env bash
# Starts the web-service stand-in on a free port, then launches the app's SplashScreen under
# Robolectric pointed at it through the JVM's proxy settings, printing each screen that opens.
set -euo pipefail
cd "$(dirname "$0")"
log=$(mktemp)
java stubs/webservice/ccws/ChemistWebService.java 0 >"$log" 2>&1 &
ws=$!
trap 'kill $ws 2>/dev/null; rm -f "$log"' EXIT
until grep -q "stand-in on" "$log"; do
  kill -0 $ws 2>/dev/null || { cat "$log"; exit 1; }
  sleep 0.2
done
port=$(sed -n 's/.*127\.0\.0\.1:\([0-9]*\).*/\1/p' "$log" | head -n 1)
echo "web service stand-in on port $port"
mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port"

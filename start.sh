#!/usr/bin/env bash
# Starts the app under Robolectric (the host: src/host/java/com/misavan/host/AppHost.java) against the
# stubs/ loan data, served from this machine on 127.0.0.1:8765.
cd "$(dirname "$0")"
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/server >/dev/null 2>&1 &
trap 'kill $!' EXIT
sleep 1
mvn -B -ntp -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Dmisavan.config.url=http://127.0.0.1:8765/config.json

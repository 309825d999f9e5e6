#!/usr/bin/env bash
# The start: builds the app and runs MainActivity on the device stand-in (NovaDevice, the screen and
# touch) under Robolectric, over a music folder and a lyrics folder; commands come on standard input.
#   usage: stubs/device/start.sh MUSIC_DIR LYRICS_DIR
set -euo pipefail
music=$(realpath "${1:?usage: stubs/device/start.sh MUSIC_DIR LYRICS_DIR}")
lyrics=$(realpath "${2:?usage: stubs/device/start.sh MUSIC_DIR LYRICS_DIR}")
cd "$(dirname "$0")/../.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" \
  com.example.stubs.device.NovaDevice "$music" "$lyrics"

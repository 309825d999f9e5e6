#!/usr/bin/env bash
# Writes small WAV files (a 440 Hz tone) for the start's music folder (a helper of the device stand-in).
#   usage: stubs/device/make-wavs.sh DIR SECONDS "Artist - Title" ...
set -euo pipefail
dir=$1 seconds=$2; shift 2
mkdir -p "$dir"
for name in "$@"; do
  python3 - "$dir/$name.wav" "$seconds" <<'PY'
import math, struct, sys, wave
path, seconds = sys.argv[1], int(sys.argv[2])
with wave.open(path, "wb") as w:
    w.setnchannels(1); w.setsampwidth(2); w.setframerate(8000)
    w.writeframes(b"".join(struct.pack("<h", int(3000 * math.sin(2 * math.pi * 440 * i / 8000)))
                           for i in range(8000 * seconds)))
PY
done

#!/usr/bin/env bash
# Runs the Android part of the build (build/android.py), installing Debian's aapt2 and
# framework-res.apk first where the machine lacks them.
set -euo pipefail
if ! command -v aapt2 >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
exec python3 "$(dirname "$0")/android.py" "$1"

#!/usr/bin/env bash
# Builds the app and runs its tests under Robolectric, with the web service stand-in (stubs/server).
# On a new machine it first installs Debian's aapt and framework resources, which the build needs.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
	apt-get update -qq
	apt-get install -y -qq aapt android-framework-res
fi
stubs/server/start.sh --restart
trap 'stubs/server/stop.sh' EXIT
mvn -B test "$@"

#!/bin/bash
# Stand-in for the app's web service, for local runs and tests only.
# Compiles the stand-in (JDK only) into target/server-classes when its sources changed, and
# starts it in the background on https://127.0.0.1:443 (log: target/server.log, pid:
# target/server.pid) unless something already listens there; waits until it listens.
#   start.sh            start if not running
#   start.sh --restart  stop the running stand-in and start a fresh one with the seed state
# STUB_HOST=127.0.0.2 binds another loopback address (point a hosts file at it).
# LATEST_VERSION=2.0 (and LATEST_URL=...) make the job list ask an app of version 1.0 to update.
# The key stores (server.p12, trust.p12, password changeit) are remade with make-keys.sh.
set -u
HERE="$(cd "$(dirname "$0")" && pwd)"
TARGET="$(cd "$HERE/../.." && pwd)/target"
CLASSES="$TARGET/server-classes"
PIDFILE="$TARGET/server.pid"
LOG="$TARGET/server.log"
HOST="${STUB_HOST:-127.0.0.1}"

listening() { (exec 3<>/dev/tcp/$HOST/443) 2>/dev/null; }
ours() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null \
	&& tr '\0' ' ' < "/proc/$(cat "$PIDFILE")/cmdline" 2>/dev/null | grep -q StubServer; }

RESTART=
if [ "${1:-}" = "--restart" ]; then
	RESTART=1
	"$HERE/stop.sh" || exit 1
elif [ -n "${1:-}" ]; then
	echo "usage: $0 [--restart]" >&2; exit 2
fi

if listening; then
	if ours; then echo "stand-in already running (pid $(cat "$PIDFILE"))"; exit 0; fi
	echo "something else already listens on $HOST:443${RESTART:+, not restarting it}"
	[ -z "$RESTART" ]; exit
fi

mkdir -p "$CLASSES"
if [ ! -f "$CLASSES/StubServer.class" ] || [ -n "$(find "$HERE" -maxdepth 1 -name '*.java' -newer "$CLASSES/StubServer.class")" ]; then
	javac -d "$CLASSES" "$HERE"/*.java || { echo "compiling the stand-in failed" >&2; exit 1; }
fi

nohup java -Djava.awt.headless=true -Dstub.host="$HOST" -Dstub.seed="$HERE/seed.json" -Dstub.keystore="$HERE/server.p12" \
	${LATEST_VERSION:+-Dlatest.version="$LATEST_VERSION"} ${LATEST_URL:+-Dlatest.url="$LATEST_URL"} \
	-cp "$CLASSES" StubServer >> "$LOG" 2>&1 < /dev/null &
echo $! > "$PIDFILE"

for _ in $(seq 1 60); do
	if listening; then echo "stand-in listening on https://$HOST:443 (pid $(cat "$PIDFILE"), log $LOG)"; exit 0; fi
	if ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then echo "stand-in exited, see $LOG" >&2; rm -f "$PIDFILE"; exit 1; fi
	sleep 0.5
done
echo "stand-in did not listen within 30s, see $LOG" >&2
exit 1

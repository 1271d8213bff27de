#!/bin/bash
# Stand-in for the app's web service, for local runs and tests only: stops the instance that
# start.sh started (pid in target/server.pid).
set -u
HERE="$(cd "$(dirname "$0")" && pwd)"
PIDFILE="$(cd "$HERE/../.." && pwd)/target/server.pid"

[ -f "$PIDFILE" ] || { echo "stand-in not running (no pid file)"; exit 0; }
PID="$(cat "$PIDFILE")"
if ! kill -0 "$PID" 2>/dev/null || ! tr '\0' ' ' < "/proc/$PID/cmdline" 2>/dev/null | grep -q StubServer; then
	echo "stand-in not running (stale pid file)"; rm -f "$PIDFILE"; exit 0
fi
kill "$PID"
for _ in $(seq 1 40); do
	kill -0 "$PID" 2>/dev/null || { rm -f "$PIDFILE"; echo "stand-in stopped"; exit 0; }
	sleep 0.25
done
kill -9 "$PID" 2>/dev/null
rm -f "$PIDFILE"
echo "stand-in killed"

#!/bin/bash
# Stand-in for the phone, on Robolectric: the README's start command. Starts the web service
# stand-in (stubs/server) when it is not running, builds the app and its test classes, and runs
# the app's launcher activity under Robolectric (device.DeviceSession), reading commands from
# standard input; see stubs/device/device/DeviceSession.java for the commands.
# STUB_HOSTS_FILE names another hosts file (with stubs/server/start.sh's STUB_HOST).
#   stubs/device/start.sh
#   printf 'type login_userName_editText x\nquit\n' | stubs/device/start.sh
set -u
ROOT="$(cd "$(dirname "$0")/../.." && pwd)"
cd "$ROOT" || exit 1

if [ -x stubs/server/start.sh ]; then
	stubs/server/start.sh < /dev/null >&2 || exit 1
else
	echo "warning: stubs/server/start.sh not found; running without the web service stand-in" >&2
fi

# Standard output is the phone's alone: the build and the stand-in report on standard error.
mvn -q -B -DskipTests test-compile < /dev/null >&2 || exit 1
if [ ! -s target/device-classpath.txt ] || [ pom.xml -nt target/device-classpath.txt ]; then
	mvn -q -B dependency:build-classpath -Dmdep.includeScope=test \
		-Dmdep.outputFile=target/device-classpath.txt < /dev/null >&2 || exit 1
fi

# java.io is opened for Robolectric's ParcelFileDescriptor, through which the camera writes.
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.awt.headless=true \
	--add-opens java.base/java.io=ALL-UNNAMED \
	-Djdk.net.hosts.file="${STUB_HOSTS_FILE:-stubs/server/hosts}" -Djavax.net.ssl.trustStore=stubs/server/trust.p12 \
	-Djavax.net.ssl.trustStorePassword=changeit \
	-cp "target/test-classes:target/classes:$(cat target/device-classpath.txt)" device.DeviceSession

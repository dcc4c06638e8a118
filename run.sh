#!/bin/sh
# Builds the MIDlet and starts it in MicroEmulator's window, under Xvfb when there is no display.
# Record stores, MicroEmulator's settings and the SMS outbox stay in target/run until "mvn clean".
cd "$(dirname "$0")" || exit 1
if [ -z "$DISPLAY" ]; then
	exec xvfb-run -a -s "-screen 0 800x600x24" sh "$0" "$@"
fi
RUN="$PWD/target/run"
mkdir -p "$RUN"
ARGS="-Duser.home=$RUN -Dmicroedition.pim.version=1.0"
ARGS="$ARGS -Dcontacts.file=$PWD/stubs/contacts.txt -Dsms.outbox=$RUN/sms-outbox.txt"
# The recipe server: start its stand-in first (README), on port SERVER_PORT (default 8765).
ARGS="$ARGS -Dserver.url=http://127.0.0.1:${SERVER_PORT:-8765}/"
exec mvn -B -q compile exec:exec -Dexec.executable=java \
	-Dexec.args="$ARGS -cp %classpath org.microemu.app.Main --appclassloader system --rms file com.veltenia.barilla.MIDlet"

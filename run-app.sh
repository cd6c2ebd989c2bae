#!/bin/sh
# Starts the app in Robolectric as a phone would (see README):
#   ./run-app.sh [--decline] [--bluetooth | --usb]
# Prints each screen and its visible texts; screenshots go to target/screens/.
set -eu
cd "$(dirname "$0")"
licence=accept
device=
for arg in "$@"; do
    case "$arg" in
        --decline) licence=decline ;;
        --bluetooth) device=bluetooth ;;
        --usb) device=usb ;;
        *) echo "usage: $0 [--decline] [--bluetooth | --usb]" >&2; exit 2 ;;
    esac
done
rm -rf target/screens
log=$(mktemp)
status=0
./run-tests.sh -q -Dtest=PhoneHost -Dsurefire.failIfNoSpecifiedTests=false \
    -Dhost.licence="$licence" -Dhost.device="$device" -DtrimStackTrace=false >"$log" 2>&1 || status=$?
grep -E '^(host|screen|  )' "$log" || true
# Declining the licence ends the app's process, which Maven reports as a crashed test JVM.
if [ "$status" -ne 0 ] && grep -q '^host: the app ended its process' "$log"; then
    status=0
fi
[ "$status" -eq 0 ] || cat "$log" >&2
rm -f "$log"
exit "$status"

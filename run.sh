#!/usr/bin/env bash
# bash run.sh test   builds the app and runs all tests
# bash run.sh start  starts the app under Robolectric: prints the launcher screen's texts and writes
#                    target/screen.png
# Both install Debian's aapt and framework resources where missing; Maven starts the stand-in backend
# (stubs/backend) beside the tests and points their JVM at it.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
case "${1:-test}" in
  test) mvn -B -ntp test ;;
  start) mvn -B -ntp -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: bash run.sh test|start" >&2; exit 2 ;;
esac

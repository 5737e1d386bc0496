#!/bin/bash
# Starts the app: MainActivity launched under Robolectric through create, start and resume; it
# prints the plugins the bridge loaded.
set -eu
cd "$(dirname "$0")/.."
scripts/instalar.sh
mvn -B -q test -Dtest=ArranqueTest -Dsurefire.failIfNoSpecifiedTests=false

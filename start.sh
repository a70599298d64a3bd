#!/bin/bash
# Builds the app, starts the two stand-in servers and runs the launcher activity under Robolectric:
# prints what the screen shows and saves target/start.png. With an e-mail and password from
# stubs/data/accounts.json it also logs in and shows Home (target/home.png):
#   bash start.sh [email password]
cd "$(dirname "$0")"
args=()
[ -n "$1" ] && args=(-Dstart.email="$1" -Dstart.password="$2")
mvn -B -q test -Dtest=StartTest -Dsurefire.failIfNoSpecifiedTests=false "${args[@]}"

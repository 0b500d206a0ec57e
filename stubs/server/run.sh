#!/usr/bin/env bash
# Compiles and starts the stub API server (stands in for the app's server): bash stubs/server/run.sh [port]
# Port 0 or absent = a free port. First stdout line: PORT=<n>. Serves on 127.0.0.1 until killed.
set -e
dir="$(cd "$(dirname "$0")" && pwd)"
if [ ! "$dir/target/StubServer.class" -nt "$dir/src/StubServer.java" ]; then
    mkdir -p "$dir/target"
    javac -d "$dir/target" "$dir"/src/*.java >&2
fi
exec java -cp "$dir/target" StubServer "${1:-0}" "$dir/data.txt"

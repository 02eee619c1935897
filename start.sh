#!/usr/bin/env bash
# Starts the server console in run/, or with --client the game with an integrated server, on the
# host stand-ins, with the mixin agent; builds first when the jars are missing.
set -euo pipefail
cd "$(dirname "$0")"
[ -f mod/target/ciricsbw.jar ] && [ -f stubs/target/host-stubs.jar ] || mvn -q -B -DskipTests package
side=server
for arg in "$@"; do [ "$arg" = --client ] && side=client; done
mkdir -p run && cd run
exec java -javaagent:../stubs/target/host-stubs.jar=$side -cp "../mod/target/ciricsbw.jar:$(cat ../mod/target/classpath.txt)" net.neoforged.fml.loading.Launcher "$@"

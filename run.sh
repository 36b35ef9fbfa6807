#!/usr/bin/env bash
# Builds the mod and the stand-ins, then runs the game client stand-in with the Mixin agent on a
# command file (stubs/example.txt unless one is named).
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
java -Dlog4j2.loggerContextFactory=org.apache.logging.log4j.simple.SimpleLoggerContextFactory -javaagent:stubs/target/stubs.jar -cp "stubs/target/stubs.jar:$(cat stubs/target/classpath.txt):antiquetrainsredone/target/antiquetrainsredone.jar" \
    net.minecraft.client.main.Main "${1:-stubs/example.txt}"

#!/usr/bin/env bash
# Starts the app in its host: the stub wallpaper server (stubs/server) on 127.0.0.1 with the sample
# wallpapers, then ActivityMain in Robolectric, launched as the launcher launches it, with
# StaticVariables.HostAdress pointed at that server. Pictures of its three pages go to target/pages/.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8080}
java stubs/server/WallpaperServer.java "$port" stubs/wallpapers &
server=$!
trap 'kill $server' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.5; done
mvn -q test -Dtest='StartTest#launchOpensThreePagesAndStartsTheLockService' -Dwallpapers.host="http://127.0.0.1:$port"
ls target/pages

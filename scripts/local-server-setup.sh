#!/bin/bash
# Build step run by Maven (generate-sources): the host table and TLS certificate through which the app's
# fixed server names reach the local stand-in servers of stubs/localserver on this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
address=${1:-127.0.0.1}
target=$(pwd)/target
names="services.eventsapi.example api.example assets.cdn.example assets.festival-cdn.example liveorder.example spotify-api.example services.trivia-host.example time.google.com"
names="$names radio.example api.soundcloud.com api.spotify.com accounts.spotify.com spotify-api.bridania.com"
names="$names presence.example"
names="$names parseapi.back4app.com graph.facebook.com"
mkdir -p "$target"
{ echo "127.0.0.1 localhost"; echo "$address $names"; } > "$target/hosts"
if [ ! -f "$target/truststore.p12" ]; then
  san=$(for n in $names; do printf 'dns:%s,' "$n"; done)ip:$address
  rm -f "$target/localserver.p12" "$target/localserver.crt"
  keytool -genkeypair -alias localserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localserver \
    -ext "SAN=$san" -keystore "$target/localserver.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias localserver -keystore "$target/localserver.p12" -storepass changeit -file "$target/localserver.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias localserver -file "$target/localserver.crt" -keystore "$target/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi

#!/bin/bash
# Build step run by Maven (generate-sources): the host table and TLS certificate through which the app's
# fixed server names reach the local stand-in servers of stubs/localserver on this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
address=${1:-127.0.0.1}
packages=${2:-stubs/localserver/fest/packages}
target=$(pwd)/target
names="services.eventsapi.example api.example assets.cdn.example assets.festival-cdn.example liveorder.example spotify-api.example services.trivia-host.example time.google.com"
names="$names radio.example api.soundcloud.com api.spotify.com accounts.spotify.com spotify-api.bridania.com"
names="$names presence.example"
names="$names parseapi.back4app.com graph.facebook.com m.facebook.com"
# CoLocator builds its server's name <key>.colocator.net from the package's key: the host table names it for each
# key of the served packages (and the tests'), the certificate covers them all
colocator=$(grep -rhoE '"CoLocatorAppKey" *: *"[^"]+"' "$packages" src/test/resources/packages 2>/dev/null \
  | sed -E 's/.*"([^"]+)"$/\1.colocator.net/' | sort -u | tr '\n' ' ' || true)
mkdir -p "$target"
{ echo "127.0.0.1 localhost"; echo "$address $names $colocator"; } > "$target/hosts"
san=$(for n in $names '*.colocator.net'; do printf 'dns:%s,' "$n"; done)ip:$address
if [ ! -f "$target/truststore.p12" ] || [ "$(cat "$target/localserver.san" 2>/dev/null)" != "$san" ]; then
  rm -f "$target/truststore.p12" "$target/localserver.p12" "$target/localserver.crt"
  keytool -genkeypair -alias localserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localserver \
    -ext "SAN=$san" -keystore "$target/localserver.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias localserver -keystore "$target/localserver.p12" -storepass changeit -file "$target/localserver.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias localserver -file "$target/localserver.crt" -keystore "$target/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  echo "$san" > "$target/localserver.san"
fi

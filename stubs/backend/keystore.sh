#!/usr/bin/env bash
# Makes the backend stand-in's key and certificate for the hosts the app names (see hosts), and a trust store
# with that certificate for the JVM of the tests and of the start command:  keystore.sh OUTDIR
set -euo pipefail
out=$1; mkdir -p "$out"
[ -f "$out/truststore.p12" ] && exit 0
san=ip:127.0.0.1$(for h in api.sync-service.example api.backend.example service.example web-service.example backend.example api-host.example search-service.example fdb-service.example mathml-prod.example mathml-staging.example mathml-dev.example media.example; do printf ',dns:%s' "$h"; done)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.backend.example \
  -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass qualadex -keypass qualadex
keytool -exportcert -alias backend -keystore "$out/server.p12" -storepass qualadex -file "$out/backend.cer"
keytool -importcert -noprompt -alias backend -file "$out/backend.cer" -keystore "$out/truststore.p12" \
  -storetype PKCS12 -storepass qualadex

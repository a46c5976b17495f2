#!/usr/bin/env bash
# Build step run by Maven (generate-test-resources): makes the TLS keys of the stand-in backend
# (stubs/backend) with keytool. target/backend/keystore.p12 holds one self-signed certificate that
# names every host of stubs/hosts; target/backend/truststore.p12 holds that certificate alone and is
# the test JVM's trust store (pom.xml, surefire argLine). They are made again when stubs/hosts
# changes. Arguments: <project dir> <keytool> <store password>.
set -euo pipefail
base=$(cd "$1" && pwd)
keytool=$2
pass=$3
out=$base/target/backend
[ "$out/truststore.p12" -nt "$base/stubs/hosts" ] && exit 0
rm -rf "$out" && mkdir -p "$out"
san=$(sed 's/#.*//' "$base/stubs/hosts" | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}')ip:127.0.0.1
"$keytool" -genkeypair -keystore "$out/keystore.p12" -storetype PKCS12 -storepass "$pass" -alias backend \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in-backend -ext "SAN=$san"
"$keytool" -exportcert -keystore "$out/keystore.p12" -storepass "$pass" -alias backend -file "$out/backend.cer"
"$keytool" -importcert -noprompt -keystore "$out/truststore.p12" -storetype PKCS12 -storepass "$pass" \
  -alias backend -file "$out/backend.cer"

#!/bin/bash
# Stand-in for the app's web service, for local runs and tests only: remakes the stand-in's
# self-signed TLS key (server.p12) and the trust store holding only its certificate (trust.p12).
# Both use the password "changeit". The committed files were made with exactly these commands.
set -e
cd "$(dirname "$0")"
rm -f server.p12 trust.p12 server.crt
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 7300 -startdate -2d \
  -dname "CN=api.example, OU=Stand-in, O=Fleetride local" \
  -ext "SAN=dns:api.example,dns:service.example,dns:portal.example,dns:support.example,dns:localhost,ip:127.0.0.1" \
  -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore server.p12 -storetype PKCS12 -storepass changeit -rfc -file server.crt
keytool -importcert -noprompt -alias server -file server.crt \
  -keystore trust.p12 -storetype PKCS12 -storepass changeit
rm -f server.crt

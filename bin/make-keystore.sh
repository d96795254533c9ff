#!/usr/bin/env bash
# Makes keystore.p12 at the top of the checkout (password changeit): one self-signed certificate
# for localhost, locator.example and telemetry.example. The stand-in server and the locator's
# container serve it; the programs trust it with
#   -Djavax.net.ssl.trustStore=<checkout>/keystore.p12 -Djavax.net.ssl.trustStorePassword=changeit
set -e
cd "$(dirname "$0")/.."
[ -f keystore.p12 ] && exit 0
keytool -genkeypair -alias satscada -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=localhost" -ext "SAN=dns:localhost,dns:locator.example,dns:telemetry.example,ip:127.0.0.1" \
  -storetype PKCS12 -keystore keystore.p12 -storepass changeit -keypass changeit

#!/bin/bash
# Makes the stand-in backend's TLS key (<dir>/keystore.jks) and the trust store the test JVM
# uses (<dir>/truststore.jks); both with password changeit. Does nothing when they exist.
set -e
dir="$1"
mkdir -p "$dir"
ks="$dir/keystore.jks"
if [ ! -f "$ks" ]; then
    rm -f "$dir/truststore.jks"
    keytool -genkeypair -keystore "$ks" -storepass changeit -keypass changeit -alias backend \
        -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=reload stand-in" \
        -ext SAN=dns:api.reload-backend.example,dns:backend.example,dns:www.paygateway.example,dns:paygateway.example,dns:www.reloadpay.example,ip:203.0.113.10 \
        >/dev/null 2>&1
fi
if [ ! -f "$dir/truststore.jks" ]; then
    keytool -exportcert -keystore "$ks" -storepass changeit -alias backend -file "$dir/backend.cer" >/dev/null 2>&1
    keytool -importcert -noprompt -keystore "$dir/truststore.jks" -storepass changeit -alias backend \
        -file "$dir/backend.cer" >/dev/null 2>&1
fi

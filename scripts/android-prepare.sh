#!/bin/sh
# Run by Maven before compiling: unpacks the AARs that dependency:copy-dependencies put in target/aars
# (classes onto target/classes, res kept for aapt), has aapt make R and target/resources.ap_, and makes
# the stand-in server's key store (stubs/server/hosts names every host it answers for).
# $1 is android-all's jar: Robolectric gets a copy without its old org.apache.http classes, which would
# otherwise hide httpclient 4.5's (the code's Apache HTTP calls fail with IncompatibleClassChangeError).
set -e
aars=target/aars
mkdir -p target/classes target/generated-sources/r
for a in "$aars"/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*' || [ $? = 11 ]; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$aars/com.android.support.support-compat/res" \
  -S "$aars/com.android.support.recyclerview-v7/res" \
  --custom-package jp.ralravex.appcapsule.sdk \
  --extra-packages android.support.compat:android.support.v7.recyclerview \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
if [ ! target/standin.p12 -nt stubs/server/hosts ]; then
  rm -f target/standin.p12
  san=$(sed -n 's/^127\.0\.0\.1[[:space:]]*//p' stubs/server/hosts | tr -s ' \t' '\n' | grep . | sed 's/^/dns:/' | paste -sd, -)
  keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore target/standin.p12 -storepass standin -dname CN=standin -ext "SAN=$san" >/dev/null 2>&1
fi
if [ ! -f target/robolectric-deps/$(basename "$1") ]; then
  mkdir -p target/robolectric-deps
  python3 -c "import sys,zipfile
src=zipfile.ZipFile(sys.argv[1]); dst=zipfile.ZipFile(sys.argv[2],'w',zipfile.ZIP_DEFLATED)
for i in src.infolist():
    if not i.filename.startswith('org/apache/http/'): dst.writestr(i, src.read(i))
dst.close()" "$1" "target/robolectric-deps/$(basename "$1")"
fi

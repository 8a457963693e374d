#!/bin/sh
# Run by exec-maven-plugin (phase generate-sources, cwd = project base dir) after
# maven-dependency-plugin copied the AARs to target/aar (main) and target/aar-test (test).
#  1. explode each AAR into target/aar-x/<name>/ and extract its classes.jar (+ libs/*.jar)
#     into target/classes (test AARs: target/test-classes), so javac and surefire see them;
#  2. aapt: src/main/res + res/ of every AAR -> R.java for com.talbevan.lovefeed and for the
#     manifest package of every AAR that has resources (target/generated-sources/r),
#     and target/app.ap_ (resources.arsc + binary manifest + assets) for Robolectric.
set -eu
T=$(pwd)/target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

explode() { # $1 = .aar file, $2 = class output dir
  d="$T/aar-x/$(basename "$1" .aar)"
  unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
}

RES="" PKGS=""
for aar in "$T"/aar/*.aar; do
  explode "$aar" "$T/classes"
  d="$T/aar-x/$(basename "$aar" .aar)"
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
for aar in "$T"/aar-test/*.aar; do
  if [ -f "$aar" ]; then explode "$aar" "$T/test-classes"; fi
done

# The first -S wins on conflicts, so the app's res/ comes first.
# --auto-add-overlay: resources that exist only in a later -S dir are added, not rejected.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $RES \
  -A src/main/assets \
  --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" \
  -F "$T/app.ap_"

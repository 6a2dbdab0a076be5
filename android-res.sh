#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unzips each AAR's classes onto the class path, makes R
# (the app's and the AARs' packages) and the binary resource package with Debian's aapt, and tells
# Robolectric where they are. Usage: android-res.sh <project dir> <build dir>
set -e
base=$1
cd "$2"
rm -rf aar-x generated-sources/r
mkdir -p classes test-classes/com/android/tools generated-sources/r
res=
pkgs=
for a in aar/*.aar aar-test/*.aar; do
  d=aar-x/$(basename "$a" .aar)
  out=classes
  [[ $a == aar-test/* ]] && out=test-classes
  mkdir -p "$d"
  (cd "$d" && jar xf "../../$a")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd $out && jar xf "../$j")
  done
  rm -rf $out/META-INF
  [ $out = classes ] || continue
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.misavan.app\n' \
  "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties

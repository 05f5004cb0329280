#!/bin/bash
# Build step for the Android parts that Maven lacks (run by pom.xml, generate-sources).
# $1 = build folder, $2 = framework-res.apk. Unpacks each AAR's classes into the output folder,
# runs aapt over src/main/res and the AARs' res (R sources and the resource apk) and writes the
# test_config.properties through which Robolectric finds them.
set -e
T=$1; FRAMEWORK=$2; ROOT=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r"
packages=com.digits.sdk.android
res=()
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? = 11 ]; }
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && packages="$packages:$p"
done
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" \
  "${res[@]}" -I "$FRAMEWORK" --extra-packages "$packages" -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
mkdir -p "$T/assets"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.jv.materialfalcon
PROPS

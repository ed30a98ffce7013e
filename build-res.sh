#!/usr/bin/env bash
# Unpacks the AARs onto the class path and makes the R classes and the resource apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/aar-test-classes $T/generated-sources/r $T/test-classes/com/android/tools
resargs=()
pkgs=()
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar-x/$n
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resargs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in $T/aar-test/*.aar; do
  [ -f "$a" ] || continue
  d=$T/aar-x/test-$(basename "$a" .aar)
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/aar-test-classes; fi
done
extra=$(IFS=:; echo "${pkgs[*]:+${pkgs[*]}:}com.melvilia.tool:com.evmerex.sdklibrary")
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
# The app's permission class is the project's own src/main/java/com/melvilia/zuan/Manifest.java.
rm -f $T/generated-sources/r/com/melvilia/zuan/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.melvilia.zuan
PROPS
# The backend stand-in's app store: a minimal package (its manifest alone) for each task app of its data, which the
# task detail screens download, install and open, and one of the app's own newest version (config.version), which the
# update check downloads.
apks=$T/test-classes/com/melvilia/zuan/server/apk
data=stubs/server/com/melvilia/zuan/server/data.json
mkdir -p $apks $T/apk-src
apk() {
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s"\n    android:versionCode="%s" android:versionName="%s" />\n' "$1" "$2" "$3" > $T/apk-src/AndroidManifest.xml
  aapt package -f -M $T/apk-src/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -F "$4"
}
for p in $(sed -n 's/.*"packname": "\(com\.example\.[^"]*\)".*/\1/p' $data | sort -u); do
  apk "$p" 1 1.0 $apks/$p.apk
done
v=$(sed -n 's/.*"vername": "\([^"]*\)".*/\1/p' $data | head -1)
apk com.melvilia.zuan "${v//./}" "$v" $apks/$(sed -n 's/.*"newurl": "\([^"]*\)".*/\1/p' $data | head -1)

#!/usr/bin/env bash
# Run by Maven in generate-sources, after copy-dependencies has put the AARs in target/aar/main and target/aar/test.
# Unzips each AAR's classes onto the class path, makes R with Debian's aapt, and tells Robolectric where the
# manifest and the compiled resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
# unpack AAR CLASSES: unzips the AAR into $dir, under target/aar/unpacked, and its classes.jar into the folder CLASSES
unpack() {
  dir=$target/aar/unpacked/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
}
res=()
mkdir -p "$target/classes" "$target/test-classes"
for aar in "$target"/aar/main/*.aar; do
  unpack "$aar" "$target/classes"
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ralvizo.ices.icesapp
EOF

#!/usr/bin/env bash
# Called by pom.xml in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aars/<scope>/, puts their classes on the class path, makes R with aapt from the app's
# res/ and the AARs' res/, packs the assets, and tells Robolectric where the manifest and the
# resources are. Usage: build-resources.sh <framework-res.apk>
set -e
cd "$(dirname "$0")"
root=$PWD
res=() packages=()
for aar in target/aars/*/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  classes=target/classes
  [ "${aar#target/aars/test/}" != "$aar" ] && classes=target/test-classes
  mkdir -p "$classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  [ "$classes" = target/test-classes ] && continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
  -S src/main/res "${res[@]}" -A src/main/assets -0 jpg \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$root/src/main/AndroidManifest.xml" "$root/target/resources.ap_" \
  > target/test-classes/com/android/tools/test_config.properties

#!/bin/bash
# Run by the pom in generate-sources. Input: target/aar-{main,test}.txt (AAR paths, from
# dependency:build-classpath). Unpacks each AAR, puts its classes.jar (+ libs/*.jar) into
# target/classes (test AARs: target/test-classes), links all res/ with aapt into
# target/resources.ap_ plus R.java for the app and every library package, and tells
# Robolectric where things are (com/android/tools/test_config.properties).
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  echo "missing aapt / framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1
fi
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res) pkgs=()
unpack() { # $1: file listing AARs separated by ':', $2: where their classes go
  local list; list=$(cat "$1"); IFS=: read -ra aars <<< "$list"
  for a in "${aars[@]}"; do
    local d; d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    if [ "$2" = "$T/classes" ]; then
      if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
      pkgs+=("$(grep -o '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
}
unpack "$T/aar-main.txt" "$T/classes"
unpack "$T/aar-test.txt" "$T/test-classes"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I $FW \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=it.soldenex.appsgratis
PROPS

#!/usr/bin/env bash
# Joins the AARs that the pom unpacks to the build: their classes.jar into the classes folder (Maven puts no AAR on a
# class path, and the classes folder heads every class path), and their res compiled with src/main/res by Debian's
# aapt v1 into R.java for the app and each library package and the resource package that Robolectric reads.
# Every name listed by the first commit's R$*.java files that exists as a resource keeps the value listed there.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$base/target}
mkdir -p "$t/classes"
for a in "$t"/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    # aapt v1 knows ids only in their long form
    # aapt v1 knows ids only in their long form and declared before use, and constraintlayout 1.1 has no barrierMargin
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
      -e 's/"@id\//"@+id\//g' -e 's/ *app:barrierMargin="[^"]*"//' {} +
  fi
  unzip -qo "$d/classes.jar" -d "$t/classes"
done
fw=/usr/share/android-framework-res/framework-res.apk
res=(-S "$base/src/main/res")
pkgs=()
for d in "$t"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
run() { # $1: R.java folder, rest: more aapt arguments
  local out=$1; shift
  rm -rf "$out"; mkdir -p "$out"
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
    -A "$base/src/main/assets" --extra-packages "$extra" -J "$out" "$@" "${res[@]}"
}
# 1: which names exist
run "$t/aapt-names" --output-text-symbols "$t/aapt-names"
# 2: pin the listed values of those that exist
mkdir -p "$t/pinned-res/values"
python3 "$base/tools/public_xml.py" "$base/src/main/java" "$t/aapt-names/R.txt" > "$t/pinned-res/values/public.xml"
run "$t/generated-sources/r" -S "$t/pinned-res" -F "$t/resources.ap_"
rm -rf "$t/aapt-names"
# Robolectric's test config: the manifest, the resource package and the assets
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.renmevo.medicalkit
CFG

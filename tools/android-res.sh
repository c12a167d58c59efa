#!/usr/bin/env bash
# Called by the pom in generate-sources: puts the AAR libraries' classes on the class path, makes
# R.java for the app and each library with Debian's aapt, and writes Robolectric's test config.
# Arguments: the build folder, the R source folder, the generated test-resource folder.
set -euo pipefail
target=$1 rout=$2 testout=$3
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

aars() { tr ':' '\n' < "$target/$1" | grep '\.aar$' || true; }
runtime=$(aars aars-runtime.txt)
testonly=$(aars aars-test.txt | grep -vxF -f <(echo "$runtime") || true)

# The folder under target/aars that an AAR is unpacked into.
folder() { echo "$target/aars/$(basename "$1" .aar)"; }

# Unpacks an AAR under target/aars and its jars into the given classes folder.
unpack() {
  local aar=$1 classes=$2 dir
  dir=$(folder "$aar")
  rm -rf "$dir" && mkdir -p "$dir" "$classes"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
  done
  return 0
}

resdirs=() packages=()
for aar in $runtime; do
  unpack "$aar" "$target/classes"
  dir=$(folder "$aar")
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in $testonly; do
  unpack "$aar" "$target/test-classes"
done

mkdir -p "$rout" "$testout/com/android/tools"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -J "$rout" -F "$target/resources.ap_" \
  -S "$root/src/main/res" "${resdirs[@]}" --extra-packages "$extra"

cat > "$testout/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.pridelin.sensornode
EOF

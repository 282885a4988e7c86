#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks the AARs that dependency:copy-dependencies
# left in target/aars, compiles src/main/res with theirs through Debian's aapt into R and
# target/resources.ap_, and tells Robolectric where the compiled resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t="$PWD/target"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-aar-classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar"
res=() pkgs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  # Robolectric's own AARs go on the test class path only (surefire adds test-aar-classes), and
  # give no resources to the app.
  case "$name" in androidx.test*) (cd "$t/test-aar-classes" && jar xf "$dir/classes.jar"); continue ;; esac
  (cd "$t/classes" && jar xf "$dir/classes.jar")
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$t/classes/META-INF"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$fw" --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
PROPS

#!/usr/bin/env bash
# Android resources without the Android SDK: Debian's aapt/aapt2 (apt-get install aapt android-framework-res).
#  1. unpacks the AARs that maven-dependency-plugin:build-classpath listed (target/aar/{main,test}.list)
#     into target/aar/{main,test}/<artifactId>-<version>/ (Plexus has no 'aar' unarchiver)
#  2. compiles src/main/res + every AAR's res/ against framework-res.apk (API 29) into
#       target/generated-sources/r/**/R.java   R for the app package and for every AAR package
#       target/resources.ap_                   binary resources + manifest (+ assets), for Robolectric
# Usage: aapt.sh <basedir> <build dir>      env: AAPT=aapt2 (default) | aapt
set -euo pipefail
BASEDIR=$1
TARGET=$2
AAPT=${AAPT:-aapt2}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JAR=${JAVA_HOME:+$JAVA_HOME/bin/}jar
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
GEN=$TARGET/generated-sources/r

command -v "$AAPT" >/dev/null || { echo "$AAPT missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# unpack <list file> <dir>: one folder per AAR; prints the folders in list (= Maven resolution) order
unpack() {
  local list=$1 out=$2 aar dir
  mkdir -p "$out"
  [ -s "$list" ] || return 0
  { tr ":" "\n" < "$list"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    dir=$out/$(basename "$aar" .aar)
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      (cd "$dir" && "$JAR" xf "$aar")
      touch "$dir/.unpacked"
    fi
    echo "$dir"
  done
}

# aapt (v1) only: AAR res/ is written for aapt2; rewrite the aapt2-only forms that aapt rejects
#   <id name="x"/>  -> <item type="id" name="x"/>        ("Found tag id where item is expected")
#   <attr format="f" name="android:x"/> -> <attr name="android:x"/>
#                                       ("Attribute "android:x" has already been defined")
#   "@id/x" before its "@+id/x" in layouts -> "@+id/x"   ("No resource found that matches the given name")
# (all three rewritten forms are valid aapt2 input too)
fix_res_for_aapt1() {
  [ -d "$1/res" ] && [ ! -f "$1/.aapt1" ] || return 0
  find "$1/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  find "$1/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  touch "$1/.aapt1"
}

mapfile -t main_dirs < <(unpack "$TARGET/aar/main.list" "$TARGET/aar/main")
unpack "$TARGET/aar/test.list" "$TARGET/aar/test" >/dev/null

res_dirs=()     # AAR res folders, nearest dependency first
packages=()
for dir in "${main_dirs[@]}"; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=("$dir"); fi
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"
mkdir -p "$GEN"
echo "$AAPT: ${#main_dirs[@]} AARs, ${#res_dirs[@]} with resources, ${#packages[@]} R packages"

if [ "$AAPT" = aapt2 ]; then
  flat=$TARGET/aapt2
  mkdir -p "$flat"
  overlays=()
  for dir in "${res_dirs[@]}"; do       # later -R overrides earlier: dependencies first, app last
    zip=$flat/$(basename "$dir").zip
    [ -f "$zip" ] && [ "$zip" -nt "$dir/.unpacked" ] || "$AAPT" compile --dir "$dir/res" -o "$zip"
    overlays=(-R "$zip" "${overlays[@]}")
  done
  rm -f "$flat/app.zip"
  "$AAPT" compile --dir "$BASEDIR/src/main/res" -o "$flat/app.zip"
  asset_args=()
  [ -d "$BASEDIR/src/main/assets" ] && asset_args=(-A "$BASEDIR/src/main/assets")
  "$AAPT" link -I "$FRAMEWORK_RES" --manifest "$MANIFEST" --auto-add-overlay \
    --java "$GEN" --extra-packages "$extra" "${asset_args[@]}" \
    -o "$TARGET/resources.ap_" "${overlays[@]}" -R "$flat/app.zip"
else
  res_args=(-S "$BASEDIR/src/main/res")  # first -S wins: app first, then nearest dependency first
  for dir in "${res_dirs[@]}"; do fix_res_for_aapt1 "$dir"; res_args+=(-S "$dir/res"); done
  asset_args=()
  [ -d "$BASEDIR/src/main/assets" ] && asset_args=(-A "$BASEDIR/src/main/assets")
  "$AAPT" package -f -m --auto-add-overlay -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
    -I "$FRAMEWORK_RES" -J "$GEN" --extra-packages "$extra" -F "$TARGET/resources.ap_"
fi

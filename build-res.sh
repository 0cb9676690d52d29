#!/usr/bin/env bash
# Android resource step for the Maven build (run by exec-maven-plugin in generate-sources).
#  1. puts the classes.jar (and libs/*.jar) of every unpacked AAR on the classpath by
#     extracting them into target/classes (main AARs) or target/test-classes (test-only AARs)
#  2. copies src/main/assets
#  3. runs Debian's aapt: R.java for the app + every AAR package, and target/resources.apk
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail

BASEDIR="$(cd "${1:-.}" && pwd)"
T="$BASEDIR/target"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
APP_PACKAGE="com.meldalio.meldalio"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# --- 1. AARs ---------------------------------------------------------------------
# maven-dependency-plugin has no 'aar' unarchiver, so it only copies the .aar files
# (target/aar-files/{main,test}) and we unzip them here, one directory per AAR.
for scope in main test; do
  rm -rf "$T/aars/$scope"; mkdir -p "$T/aars/$scope"
  for f in "$T/aar-files/$scope"/*.aar; do
    [ -f "$f" ] || continue
    unzip -q -o "$f" -d "$T/aars/$scope/$(basename "$f" .aar)"
  done
done
# aapt2-only syntax in AAR values (e.g. lifecycle/savedstate: <id name="x"/>) -> aapt1 syntax
find "$T/aars/main" -path '*/res/values*' -name '*.xml' -exec \
  sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
mkdir -p "$T/classes" "$T/test-classes" "$T/tmp"
extract_jars() { # $1 = dir with one sub-dir per unpacked AAR, $2 = destination class dir
  local aar jar
  for aar in "$1"/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
extract_jars "$T/aars/main" "$T/classes"
extract_jars "$T/aars/test" "$T/test-classes"

# --- 2. assets ------------------------------------------------------------------
mkdir -p "$T/merged-assets"
if [ -d "$BASEDIR/src/main/assets" ]; then cp -R "$BASEDIR/src/main/assets/." "$T/merged-assets/"; fi

# --- 3. aapt --------------------------------------------------------------------
RES_ARGS=(-S "$BASEDIR/src/main/res")          # app first = highest priority
EXTRA_PACKAGES=()
for aar in "$T"/aars/main/*/; do
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    RES_ARGS+=(-S "$aar/res")
  fi
  pkg="$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)"
  if [ -n "$pkg" ]; then EXTRA_PACKAGES+=("$pkg"); fi
done
EXTRA="$(printf '%s\n' "${EXTRA_PACKAGES[@]}" | sort -u | grep -vx "$APP_PACKAGE" | paste -sd: -)"

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${RES_ARGS[@]}" \
  -A "$T/merged-assets" \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" \
  --extra-packages "$EXTRA" \
  -F "$T/resources.apk"

# --- 4. Robolectric build-system API --------------------------------------------
CFG="$T/generated-test-resources/com/android/tools"
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.apk
android_custom_package=$APP_PACKAGE
PROPS
echo "build-res.sh: resources.apk + R for $APP_PACKAGE and ${#EXTRA_PACKAGES[@]} AAR packages"

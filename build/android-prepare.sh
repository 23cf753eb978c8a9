#!/usr/bin/env bash
# Runs inside `mvn generate-sources` (exec-maven-plugin), after maven-dependency-plugin has copied
# the resolved AARs to target/aars/main (compile scope) and target/aars/test (test-only).
#  1. explodes every AAR; puts classes.jar (+ libs/*.jar) into target/classes or target/test-classes
#  2. links the app's res/ + every AAR's res/ with Debian's aapt against API 29 framework-res.apk:
#     R.java for the app package, every library package and every R package the code imports
#     (--extra-packages) -> target/generated-sources/r, and the resource APK -> target/android/resources.ap_
#  3. writes Robolectric's com/android/tools/test_config.properties into target/test-classes
# Values that a Gradle project keeps in build.gradle come from the environment (set in the pom):
#   MIN_SDK, TARGET_SDK, VERSION_CODE, VERSION_NAME
set -euo pipefail
BASEDIR=$(cd "${1:?basedir}" && pwd)
TARGET=$(mkdir -p "${2:?target dir}" && cd "$2" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
X=$TARGET/aars/exploded
GEN=$TARGET/generated-sources/r
APK=$TARGET/android/resources.ap_
# R packages the app's code and the stand-ins import besides its application id (one res/ serves them all)
APP_R_PACKAGES="com.tormelin.bookread com.fenberen.pay.base com.tormelin.commonlib com.tormelin.imageviewlib
  com.tormelin.changeskin com.tormelin.tts.baidu butterknife com.umeng.umzid com.tormelin.advertise.toutiao com.tormelin.api
  com.tormelin.share reader.changdu.com.reader com.jaygoo.widget"

command -v "$AAPT" >/dev/null || { echo "ERROR: $AAPT not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
command -v unzip >/dev/null  || { echo "ERROR: unzip not found (apt-get install unzip)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ]      || { echo "ERROR: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$X" "$GEN" "$TARGET/android"
mkdir -p "$X" "$GEN" "$TARGET/android" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"

# 1. explode AARs, unzip their jars onto the class path (sorted: deterministic)
explode() { # <scope dir name> <classes output dir>
  local aar d j
  for aar in $(ls "$TARGET/aars/$1"/*.aar 2>/dev/null | sort); do
    d=$X/$1/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    # aapt2-era forms that aapt 1 rejects: <id name="x"/> and android: attrs with a format in a declare-styleable
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"[[:space:]]*/>#<attr name="\1"/>#g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2"
    done
  done
  return 0
}
explode main "$TARGET/classes"
explode test "$TARGET/test-classes"

# 2. aapt: the first -S has the highest priority (app first); later ones are overlays (--auto-add-overlay).
RES_ARGS=()
[ -d "$APP_RES" ] && RES_ARGS+=(-S "$APP_RES")
PKGS=($APP_R_PACKAGES)
for d in $(ls -d "$X"/main/*/ 2>/dev/null | sort); do
  d=${d%/}
  # the support library (arouter's) is there for its classes only: its res/ repeats androidx.core's
  case "$(basename "$d")" in com.android.support.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS+=(-A "$APP_ASSETS")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
# A minimal "manifest merger": minSdk/targetSdk/versionCode/versionName from the pom when the manifest lacks them.
MERGED=$TARGET/android/AndroidManifest.xml
cp "$MANIFEST" "$MERGED"
if ! grep -q '<uses-sdk[[:space:]]' "$MERGED"; then
  sed -i "0,/<application/s##<uses-sdk android:minSdkVersion=\"${MIN_SDK:-19}\" android:targetSdkVersion=\"${TARGET_SDK:-29}\" />\n    <application#" "$MERGED"
fi
if ! grep -q 'android:versionCode' "$MERGED"; then
  sed -i "0,/package=\"[^\"]*\"/s##& android:versionCode=\"${VERSION_CODE:-1}\" android:versionName=\"${VERSION_NAME:-1.0}\"#" "$MERGED"
fi

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MERGED" -I "$FRAMEWORK_RES" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$APK"

# The content-server stand-in's skin package (40035's downUrl), a resources APK linked as the app's res is.
SKIN=$BASEDIR/stubs/contentserver/data/skin
[ -d "$SKIN/res" ] && "$AAPT" package -f -M "$SKIN/AndroidManifest.xml" -I "$FRAMEWORK_RES" -S "$SKIN/res" -F "$TARGET/android/skin.zip"

# 3. Robolectric (binary resources mode) reads this from the test class path.
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$MERGED
PROPS
echo "android-prepare: $(ls "$X"/main | wc -l) main AARs, $(ls "$X"/test 2>/dev/null | wc -l) test AARs, R for ${#PKGS[@]} packages, $APK"

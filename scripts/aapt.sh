#!/bin/bash
# Usage: aapt.sh <basedir> <app-package>
# Unpacks the AARs that Maven copied to target/aar-files (their classes into target/classes), runs Debian's aapt (v1)
# over src/main/res and the AARs' res, and writes R.java (app and libraries) to target/generated-sources/aapt,
# target/resources.ap_, and the test_config.properties through which Robolectric finds the manifest and resources.
set -euo pipefail
B="$1"; APP_PKG="$2"; EXCL=""
T="$B/target"
GEN="$T/generated-sources/aapt"
rm -rf "$GEN" "$T/aar" "$T/generated-res"
mkdir -p "$GEN" "$T/aar" "$T/classes" "$T/test-classes/com/android/tools"
# 1. each AAR into target/aar/<name>/, its classes.jar and libs/*.jar into target/classes
for f in "$T"/aar-files/*.aar; do
  [ -e "$f" ] || continue
  n=$(basename "$f" .aar); mkdir -p "$T/aar/$n"
  (cd "$T/aar/$n" && jar xf "$f")
  for j in "$T/aar/$n/classes.jar" "$T/aar/$n"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && jar xf "$j" && rm -f META-INF/MANIFEST.MF)
  done
done
# 2. make the AARs' res readable by aapt v1 (framework-res.apk is API 29)
#    <id name="x"/> -> <item type="id" name="x"/>; no format= on framework attrs; "@id/" -> "@+id/" outside values
perl -0pi -e 's{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g; s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
  s{(<attr)\s+format="[^"]*"(\s+name="android:[^"]+")}{$1$2}g; s{(<attr\s+name="android:[^"]+")\s+format="[^"]*"}{$1}g' \
  $(find "$T"/aar/*/res -path '*/values*' -name '*.xml' 2>/dev/null)
find "$T"/aar/*/res -name '*.xml' -not -path '*/values*' -print0 2>/dev/null | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
S_ARGS=()
# 3. library R.java committed in the tree keep their ids (pinned with <public>, all but attr) and are not generated again
STAGED="$T/staged-java"
COMMITTED_R=$(cd "$STAGED" && find androidx com -name R.java 2>/dev/null | grep -v "^${APP_PKG//.//}/R.java$" || true)
if [ -n "$COMMITTED_R" ]; then
  (cd "$STAGED" && SKIP_TYPES=attr bash "$B/scripts/public-xml.sh" "$T/generated-res/values/public.xml" $COMMITTED_R)
  for r in $COMMITTED_R; do EXCL="$EXCL:$(dirname "$r" | tr / .)"; done
  S_ARGS+=(-S "$T/generated-res")
fi
[ -d "$B/src/main/res" ] && S_ARGS+=(-S "$B/src/main/res")
PKGS=()
for d in "$T"/aar/*/; do
  d="${d%/}"
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then
    case "$EXCL:" in *":$pkg:"*) ;; *) PKGS+=("$pkg");; esac
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
A_ARGS=()
[ -d "$B/src/main/assets" ] && A_ARGS+=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS

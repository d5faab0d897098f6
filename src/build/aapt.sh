#!/bin/bash
# Extracts the AARs copied by maven-dependency-plugin, runs Debian's aapt (v1) over app + library resources,
# writes R.java for the app and every library package, a resource apk for Robolectric, and puts every
# AAR's classes.jar (and libs/*.jar) content into target/classes.
set -euo pipefail
B=$(cd "${1:-.}" && pwd)
T=$B/target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes"
RES_ARGS=(-S "$B/src/main/res")
PKGS=()
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # framework-res is API 29: drop resource dirs qualified -v30 and above (they reference API 30+ framework resources)
    find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    # aapt2-era AAR values that aapt v1 rejects: <id name=../> and re-declared formats of android: attrs
    find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s{<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
      s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
      s{<attr\b([^>]*?)\s+format="[^"]*"([^>]*?\bname="android:[^"]+")}{<attr$1$2}g;
      s{<attr\b([^>]*?\bname="android:[^"]+"[^>]*?)\s+format="[^"]*"}{<attr$1}g;'
    RES_ARGS+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
# aapt v1 rejects a forward reference "@id/x" to an id that is only created later ("@+id/x") in the same file;
# declare every referenced id up front in an extra resource dir.
IDS=$T/aapt-ids/res/values; mkdir -p "$IDS"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for ((i=1; i<${#RES_ARGS[@]}; i+=2)); do grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "${RES_ARGS[$i]}" --include='*.xml' || true; done \
    | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS/aapt_ids.xml"
RES_ARGS+=(-S "$T/aapt-ids/res")
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"
echo "aapt: $(( ${#RES_ARGS[@]} / 2 )) res dirs, extra packages: $EXTRA"

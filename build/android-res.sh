#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and makes R.java and resources.ap_ with Debian's aapt.
# Usage: android-res.sh PROJECT_DIR TARGET_DIR
set -euo pipefail; BASE="$1"; OUT="$2"; FW=/usr/share/android-framework-res/framework-res.apk
extract() {  # each AAR into its own folder; classes.jar + libs/*.jar unzipped into class folder $2
  mkdir -p "$2"; for aar in "$1"/*.aar; do [ -e "$aar" ] || continue; d="${aar%.aar}"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] || continue  # a class stubs/ stands in for is left out
      mapfile -t skip < <(unzip -Z1 "$j" | grep -F -x -f "$stubbed" || true)
      unzip -q -o "$j" -d "$2" ${skip[@]:+-x "${skip[@]}"}; done
  done; return 0; }
stubbed="$OUT/stubbed-classes.txt"; mkdir -p "$OUT"
(cd "$BASE/stubs" && find . -name '*.java' | sed 's|^\./||; s|\.java$|.class|') > "$stubbed"
extract "$OUT/aar/main" "$OUT/classes"
extract "$OUT/aar/test" "$OUT/test-classes"
args=(-S "$BASE/src/main/res"); pkgs=()
for d in "$OUT"/aar/main/*/; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && args+=(-S "${d}res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
[ ${#pkgs[@]} -gt 0 ] && args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
gen="${GEN_DIR:-$OUT/android/r-new}"; rdir="${R_DIR:-$OUT/generated-sources/r}"; rm -rf "$gen"; mkdir -p "$gen" "$rdir"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${args[@]}" \
  -A "$BASE/src/main/assets" -I "$FW" -J "$gen" -F "${APK_OUT:-$OUT/android/resources.ap_}"
(cd "$gen" && find . -name R.java) | while read -r f; do
  mkdir -p "$(dirname "$rdir/$f")"; cmp -s "$gen/$f" "$rdir/$f" || cp "$gen/$f" "$rdir/$f"; done

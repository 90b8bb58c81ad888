#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with Debian's aapt (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r
unpack() { # aar, classes dir
  local dir=$T/aars/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
    # aapt2's resource forms, written for Debian's aapt
    find "$dir/res" -path '*/values*' -name '*.xml' 2>/dev/null | xargs -r sed -i -E \
      -e 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[^/]*/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' || true
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || true
  done
  echo "$dir"
}
IFS=: read -r -a AARS < $T/aars.txt || true
IFS=: read -r -a TEST_AARS < $T/test-aars.txt || true
RES=() PKGS=()
for aar in "${AARS[@]}"; do
  dir=$(unpack "$aar" $T/classes)
  [ -d "$dir/res" ] && RES+=(-S "$dir/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in "${TEST_AARS[@]}"; do
  [[ " ${AARS[*]} " == *" $aar "* ]] || unpack "$aar" $T/test-classes >/dev/null
done
# R classes that the AARs' own code refers to
USED=$(grep -rhoaE '([a-z0-9_]+/)+R\$' $T/classes | sort -u | sed 's#/R\$##; s#/#.#g' || true)
EXTRA=com.calravel.commons
for p in "${PKGS[@]}"; do grep -qx "$p" <<<"$USED" && EXTRA+=":$p"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${RES[@]}" -A src/main/assets \
  --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_

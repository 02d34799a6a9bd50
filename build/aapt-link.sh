#!/bin/bash
# Links the resources with Debian's aapt: R sources for the manifest's package and every AAR's package,
# and the resource apk that Robolectric reads.
# usage: aapt-link.sh <aars-dir> <manifest> <out-dir> <res-dir>... [-- <extra aapt options>]
set -euo pipefail
AARS=$1; MANIFEST=$2; OUT=$3; shift 3
FW=${FW:-/usr/share/android-framework-res/framework-res.apk}
args=(); pkgs=(top.elvimex.utils.base_ext)
while [ $# -gt 0 ] && [ "$1" != "--" ]; do [ -d "$1" ] && args+=(-S "$1"); shift; done
[ $# -gt 0 ] && shift
for d in "$AARS"/*/; do
  d=${d%/}
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$OUT"; mkdir -p "$OUT/gen"
aapt package -f -m --auto-add-overlay --no-version-vectors "$@" \
  -M "$MANIFEST" "${args[@]}" \
  -I "$FW" -J "$OUT/gen" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"

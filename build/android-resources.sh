#!/usr/bin/env bash
# Unpacks every AAR that Maven resolved (target/aar/files): its classes go into target/classes,
# its resources are handed to aapt beside src/main/res. aapt writes R for the app and for
# each AAR's package, and the resource apk that Robolectric loads (target/app.ap_).
# Usage: android-resources.sh <target dir> <framework-res.apk> <generated R dir>
set -euo pipefail
target=$1 framework=$2 gen=$3
base=$(cd "$(dirname "$0")/.." && pwd)
classes=$target/classes
mkdir -p "$classes" "$gen"
res_args=() packages=()
for aar in "$target"/aar/files/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know <id name="..."/> in values files.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -J "$gen" \
    -F "$target/app.ap_" \
    --extra-packages "$extra"

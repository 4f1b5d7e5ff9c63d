#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AndroidX AARs' classes into the class folder, packages the
# app's manifest, resources and assets with aapt into resources.ap_ (read by Robolectric), and writes
# the R classes of the AndroidX packages (the app's own R classes are hand-written in the tree).
set -euo pipefail
out=$(realpath -m "$1"); framework=$2; root=$(pwd)
mkdir -p "$out/classes" "$out/aar-res" "$out/generated-sources/r" "$out/r-all"
res=(-S "$root/src/main/res"); pkgs=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar); dir="$out/aar-res/$name"
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$out/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    case "$pkg" in androidx.customview|androidx.drawerlayout|"") ;; *) pkgs+=("$pkg") ;; esac
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
done
for aar in "$out"/test-aars/*.aar; do
    tmp=$(mktemp -d); (cd "$tmp" && jar xf "$aar" classes.jar); mv "$tmp/classes.jar" "$out/test-aars/monitor-classes.jar"; rm -rf "$tmp"
done
rm -f "$out/resources.ap_"; rm -rf "$out/r-all"/*
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -A "$root/src/main/assets" -I "$framework" \
    -F "$out/resources.ap_" -m -J "$out/r-all" --auto-add-overlay --non-constant-id ${extra:+--extra-packages "$extra"}
[ -f "$out/resources.ap_" ] || { echo "aapt wrote no $out/resources.ap_" >&2; exit 1; }
rm -rf "$out/generated-sources/r"/*
for pkg in "${pkgs[@]}"; do
    p=${pkg//.//}; mkdir -p "$out/generated-sources/r/$p"; cp "$out/r-all/$p/R.java" "$out/generated-sources/r/$p/"
done

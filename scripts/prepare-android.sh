#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven resolved (target/aar-*.txt), puts their
# classes on the main and test class paths, and runs Debian's aapt to make R and the resource package
# that Robolectric reads (target/faby.ap_, named in test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
rm -rf "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native"

n=0
extract() { unzip -qq -o "$1" -d "$2"; }
res_dirs=()
packages=()
unpack() { # $1: list of AAR paths, $2: class folder, $3: "skip" for AARs already unpacked
    local list=$1 dest=$2 aar dir
    IFS=: read -r -a aars < "$list" || true
    for aar in "${aars[@]}"; do
        [ -n "$aar" ] || continue
        if [ "${3:-}" = skip ] && grep -qxF "$aar" "$target/aar/done.txt"; then continue; fi
        n=$((n + 1)); dir=$target/aar/$n
        unzip -q -o "$aar" -d "$dir"
        echo "$aar" >> "$target/aar/done.txt"
        if [ -f "$dir/classes.jar" ]; then extract "$dir/classes.jar" "$dest"; fi
        for jar in "$dir"/libs/*.jar; do if [ -f "$jar" ]; then extract "$jar" "$dest"; fi; done
        if [ -d "$dir/res" ]; then res_dirs+=(-S "$dir/res"); fi
        # R for a library package only where its classes use it
        local pkg
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] && { unzip -p "$dir/classes.jar" || true; } | grep -aqF "${pkg//.//}/R\$"; then
            packages+=("$pkg")
        fi
    done
}
touch "$target/aar/done.txt"
unpack "$target/aar-main.txt" "$target/classes"
unpack "$target/aar-test.txt" "$target/test-classes" skip
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/faby.ap_" ${extra:+--extra-packages "$extra"}

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/faby.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.valtatec
EOF

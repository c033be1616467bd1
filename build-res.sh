#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and compiles the app's and the AARs' resources with
# Debian's aapt into R (one per package) and target/resources.ap_, which Robolectric reads.
set -euo pipefail
out=$1
here=$(cd "$(dirname "$0")" && pwd)
work=$out/aar
rm -rf "$work" "$out/generated-sources/r"
mkdir -p "$work" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
main=$(cat "$out/aar-main.txt"; echo)
unpack() { # aar, class folder
    local d=$work/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    true
}
# Patches a res folder for aapt1 (API 29 framework) into $2
patch_res() {
    cp -r "$1" "$2"
    find "$2" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
    find "$2" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' {} +
    find "$2" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}
args=() pkgs=()
IFS=':' read -ra aars <<< "$main"
for a in "${aars[@]}"; do
    [ -n "$a" ] || continue
    unpack "$a" "$out/classes"
    d=$work/$(basename "$a" .aar)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        patch_res "$d/res" "$d/res-patched"
        args+=(-S "$d/res-patched")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
# AARs that only the tests use (androidx.test monitor and the like)
IFS=':' read -ra taars <<< "$(cat "$out/aar-test.txt"; echo)"
for a in "${taars[@]}"; do
    [ -n "$a" ] && [[ ":$main:" != *":$a:"* ]] && unpack "$a" "$out/test-classes"
done
patch_res "$here/src/main/res" "$work/app-res"
aapt package -f -m --auto-add-overlay -M "$here/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$work/app-res" "${args[@]}" \
    -A "$here/src/main/assets" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.abc.alarma
PROPS

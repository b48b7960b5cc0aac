#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to TARGET/aars, compiles the resources with aapt (writing R for the app
# and every library package) and tells Robolectric where the compiled resources are.
# Usage: bash build/prepare.sh TARGET   (run by Maven in generate-sources)
set -euo pipefail
cd "$(dirname "$0")/.."
T=$1
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"

res=(); pkgs=()
for a in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$a" .aar)"
    if [ ! -d "$d" ]; then
        mkdir -p "$d"; unzip -q -o "$a" -d "$d"
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*'
        done
    fi
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)

if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
        -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
        -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/traveltoolbox.ap_" > "$T/aapt.log" 2>&1; then
    cat "$T/aapt.log" >&2
    exit 1
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/traveltoolbox.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.evtania.traveltoolbox
PROPS

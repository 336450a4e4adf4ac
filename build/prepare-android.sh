#!/usr/bin/env bash
# Android steps Maven lacks (run in generate-sources): unpack the AARs onto the class path,
# make R.java and the resource apk with Debian's aapt, and tell Robolectric where they are.
# Usage: prepare-android.sh <build dir> <project dir>
set -euo pipefail
B=$1
P=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r" "$B/aar-res"

unpack() { # $1 = folder of .aar files, $2 = classes folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$B/aar-x/$name"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
        if [ -d "$dir/res" ] && [ -f "$dir/AndroidManifest.xml" ]; then
            # aapt v1 rejects the <id name="x"/> shorthand
            find "$dir/res" -path '*/values*' -name '*.xml' \
                -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
            echo "$dir"
        fi
    done
}

RES_DIRS=$(unpack "$B/aars" "$B/classes")
unpack "$B/test-aars" "$B/test-classes" > /dev/null

ARGS=(-S "$P/src/main/res")
PKGS=()
for dir in $RES_DIRS; do
    ARGS+=(-S "$dir/res")
    PKGS+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$P/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${ARGS[@]}" \
    --extra-packages "$EXTRA" -J "$B/generated-sources/r" -F "$B/resources.ap_"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_custom_package=com.dradevo.find
PROPS

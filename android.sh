#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied to
# target/aar (main) and target/test-aar (test), puts their classes on the class paths, links the
# app's, Capacitor's and the AARs' resources with Debian's aapt, and tells Robolectric where the
# result is. Argument: Capacitor's src/main folder.
set -euo pipefail
cd "$(dirname "$0")"
capacitor=$1
out=target

unpack() { # unpack AAR_DIR CLASSES_DIR
    for aar in "$out/$1"/*.aar; do
        dir="$out/unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" "$out/$2"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out/$2"
        done
        if [ "$2" = classes ] && [ -d "$dir/res" ]; then
            # aapt rejects <id name="x"/> as a values entry
            find "$dir/res" -name '*.xml' -path '*values*' \
                -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
            resources+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
}

resources=(-S src/main/res -S "$capacitor/res")
packages=()
unpack aar classes
unpack test-aar test-classes

mkdir -p "$out/generated-sources/aapt"
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    "${resources[@]}" -A src/main/assets -A "$capacitor/assets" \
    -J "$out/generated-sources/aapt" --custom-package com.getcapacitor.android \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$out/resources.apk"

config="$out/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.apk
android_custom_package=com.gallalin.app
EOF

#!/bin/bash
# Called by Maven in generate-sources: unpacks the AARs that Maven copied to target/aar (their classes
# into target/classes, test-only ones into target/test-classes), makes R and the resource APK with aapt,
# and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar/x generated-sources/r && mkdir -p aar/x classes test-classes/com/android/tools generated-sources/r
res=() pkgs=()
for aar in aar/test/*.aar; do
    name=$(basename "$aar" .aar) && dir=aar/x/$name
    unzip -qo "$aar" -d "$dir"
    if [ -f "aar/main/$name.aar" ]; then out=classes; else out=test-classes; fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    if [ "$out" = classes ]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/resources.ap_
android_custom_package=org.welveto.simpletapmetronome
EOF

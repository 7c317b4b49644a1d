#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after copy-dependencies has put the AARs in
# target/aars: unpacks their classes into target/classes, then links the app's and the libraries'
# resources with Debian's aapt into R classes (target/generated-sources/r) and target/resources.apk,
# which Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/aar" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$t"/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
    done
    if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
        # aapt 10 knows neither <id name=".."/> nor the API 31 attribute android:lStar.
        find "$d/res" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.apk"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$t/resources.apk" \
    > "$t/test-classes/com/android/tools/test_config.properties"

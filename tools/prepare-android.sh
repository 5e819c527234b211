#!/bin/bash
# Does for the Maven build what it can't do itself: unpacks the support library AARs and the
# viewpagerindicator apklib, runs aapt for hu.km30.R and the resource package, and writes the
# config through which Robolectric finds the app. Argument: the project directory.
set -e
base="$1"
t="$base/target"
gen="$t/generated-sources"
rm -rf "$t/aar" "$gen/aapt" "$gen/vpi"
mkdir -p "$t/aar" "$t/classes" "$t/test-libs" "$t/test-classes/com/android/tools" "$gen/aapt" "$gen/vpi/com/viewpagerindicator"

# Only the classes of each AAR go on the class path; of their resources only appcompat has any.
unpack() {
    local dir="$t/aar/$(basename "$1" .aar)"
    unzip -q -o "$1" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
}
for f in "$t"/deps/*.aar; do unpack "$f" "$t/classes"; done
for f in "$t"/test-deps/*.aar; do unpack "$f" "$t/test-libs"; done

# Of the indicator library only these two sources are needed (the others don't compile here).
unzip -q -o "$t"/deps/library-*.apklib -d "$t/aar/vpi"
cp "$t/aar/vpi/src/com/viewpagerindicator/PageIndicator.java" \
   "$t/aar/vpi/src/com/viewpagerindicator/TitlePageIndicator.java" "$gen/vpi/com/viewpagerindicator/"

aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    -S "$t"/aar/appcompat-v7-*/res -S "$t/aar/vpi/res" -A "$base/src/main/assets" --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:com.viewpagerindicator \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen/aapt" -F "$t/resources.ap_"
# hu.km30.Manifest is part of the sources already.
rm -f "$gen/aapt/hu/km30/Manifest.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=hu.km30
EOF

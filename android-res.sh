#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies
# put every AAR (compile and test scope) into target/aar/.
set -e
cd "$(dirname "$0")"
T=target; FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="" PKGS=""
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  # 1. AAR code: classes.jar and libs/*.jar go into target/classes (compile + test classpath)
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  # 2. AAR resources: one -S each; an R class for each AAR package that has resources (R.txt)
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  [ -s "$d/R.txt" ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
PKGS=$(echo "${PKGS#:}" | tr ':' '\n' | sort -u | paste -sd: -)
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
# 3. R.java (final ids; app package + --extra-packages) and the binary resources apk
aapt package -f --auto-add-overlay -I $FW -M src/main/AndroidManifest.xml \
  -S src/main/res $RES $ASSETS --extra-packages "$PKGS" \
  -m -J $T/generated-sources/r -F $T/resources.ap_
# 4. Tell Robolectric where they are (as AGP's includeAndroidResources does)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP_PKG
PROPS

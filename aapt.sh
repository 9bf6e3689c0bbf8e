#!/bin/bash
# Called by Maven (generate-sources) with the project's .aar files, colon-separated, in Maven's order.
# 1. unpacks each AAR under target/aar/ and its classes.jar (+ libs/*.jar) into target/classes,
# 2. makes the AARs' res/ digestible for aapt v1 (it predates these aapt2-era spellings),
# 3. runs Debian's aapt over src/main/res + all AAR res/: R.java for the app and for every
#    package whose R the AAR classes use, and target/resources.ap_ (the resource APK),
# 4. writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -n1)

rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=()
IFS=: read -ra aars <<< "${1:-}"
for aar in "${aars[@]}"; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
# AAR classes.jar files hold no R classes: make one for each package whose R the AAR classes use
extra=$(for aar in "${aars[@]}"; do d=$T/aar/$(basename "$aar" .aar); [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar"; done |
  LC_ALL=C grep -aoE '[A-Za-z0-9_/]+/R[$][a-z]+' | sed 's#/R[$].*##; s#/#.#g' | grep -vx android | sort -u | paste -sd:) || true

# <id name=x/> -> <item type="id" .../>; no format= on android: attrs; forward @id/ refs -> @+id/
find $T/aar -path '*/res/*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#="@id/#="@+id/#g' {} +

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-crunch \
  -M $MANIFEST -S src/main/res "${res[@]}" "${assets[@]}" \
  -I $FRAMEWORK ${extra:+--extra-packages "$extra"} \
  -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$pkg
PROPS

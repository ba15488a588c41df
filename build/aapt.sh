#!/bin/bash
# Makes R.java and the resource package that Robolectric loads, from src/main/res and the AARs' res,
# and the assets folder: src/main/assets plus the script package src/main/dxf zipped as dxplatform/dxf.zip.
set -e
T=$(realpath -m ${1:-target}); G=$T/generated-sources/r; A=$T/assets
mkdir -p $G $T/classes $T/test-classes/com/android/tools $A/dxplatform
S=(-S src/main/res); P=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; mkdir -p $d; unzip -qo $a -d $d
  (cd $T/classes && unzip -qo $d/classes.jar -x 'META-INF/*')
  if [ -d $d/res ]; then
    S+=(-S $d/res)
    P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
X=$(IFS=:; echo "${P[*]}")
[ -d src/main/assets ] && cp -r src/main/assets/. $A/
rm -f $A/dxplatform/dxf.zip
[ -d src/main/dxf ] && (cd src/main/dxf && zip -qrX $A/dxplatform/dxf.zip .)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $G --extra-packages "$X" -F $T/resources.ap_ -A $A
printf "android_resource_apk=%s\nandroid_custom_package=com.seldabex.most\nandroid_merged_manifest=%s\n" "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties

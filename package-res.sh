#!/bin/sh
# Run by Maven from target/ (generate-sources): unpacks the androidx aars that Maven copied into aar/ and
# test-aar/, puts their classes beside the app's and the tests', and has Debian's aapt package the manifest
# with the app's and the aars' resources into app.apk, the apk that Robolectric loads.
set -e
S= P=
for a in aar/*.aar test-aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  case $a in aar/*) c=classes;; *) c=test-classes;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $c; done
  if [ $c = classes ] && [ -d "$d/res" ]; then
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
# aapt 1 is older than the aars: it knows no <id name=> and no android:lStar.
sed -i -e 's/<id name=/<item type="id" name=/' -e 's#<attr name="android:lStar"/>##' aar/*/res/values*/*.xml
# Debian's framework-res is Android 10's and lacks android:dataExtractionRules (API 31): a tiny apk declares
# it under its platform id.
mkdir -p attr/res/values
echo '<manifest package="android"/>' > attr/AndroidManifest.xml
echo '<resources><attr name="dataExtractionRules" format="reference"/><public type="attr"
  name="dataExtractionRules" id="0x0101063e"/></resources>' > attr/res/values/attr.xml
aapt package -f -x -M attr/AndroidManifest.xml -S attr/res -F attr.apk
rm -rf r && mkdir r
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -I attr.apk -S ../src/main/res $S \
  --extra-packages "${P#:}" -F app.apk -m -J r 2>&1 | grep -v 'ResourceType\|#0101063e' || true
[ -f app.apk ]
# The aars' R classes, needed at run time; the committed R.java stays the app's only R.
javac -nowarn -d classes $(find r -name R.java ! -path 'r/com/example/testandroidapp02/*')
mkdir -p test-classes/com/android/tools
echo "android_resource_apk=$PWD/app.apk" > test-classes/com/android/tools/test_config.properties

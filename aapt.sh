#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies (classes into
# target/classes, res for aapt), merges the assets with jQuery, makes R with Debian's aapt and
# writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"; T=target
mkdir -p $T/classes $T/generated-sources/r $T/aarx
S=""
for a in $T/aar/*.aar; do n=$(basename $a .aar); rm -rf $T/aarx/$n; mkdir -p $T/aarx/$n; unzip -q -o $a -d $T/aarx/$n
	[ -f $T/aarx/$n/classes.jar ] && unzip -q -o $T/aarx/$n/classes.jar -d $T/classes -x 'META-INF/*'
	[ -d $T/aarx/$n/res ] && S="$S -S $T/aarx/$n/res"; done
rm -rf $T/assets; cp -r src/main/assets $T/assets
cp $(find $T/webjars -name jquery.min.js | head -1) $T/assets/jquery.min.js
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S -A $T/assets \
	-I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
	--extra-packages androidx.appcompat:com.github.rahatarmanahmed.cpv -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<E2
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.zenrefen.de
E2

#!/bin/bash
# Puts each AAR's classes into target/classes and links the app's resources with the AARs' through
# Debian's aapt into R classes (app and libraries) and the resource file Robolectric loads.
set -e
T=target
rm -rf $T/aar $T/gen && mkdir -p $T/aar $T/gen $T/classes/com/android/tools
RES=(-S src/main/res)
PACKAGES=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename $aar .aar)
    unzip -qo $aar -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
    if [ -d $d/res ]; then
        # aapt v1 can't read these newer forms
        find $d/res -name '*.xml' -exec sed -i -E -e 's/<id name=/<item type="id" name=/g' -e 's/"@id\//"@+id\//g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
        RES+=(-S $d/res)
    fi
    PACKAGES+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages $(IFS=:; echo "${PACKAGES[*]}") -J $T/gen -F $T/app.ap_
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
echo "android_resource_apk=$T/app.ap_" > $T/classes/com/android/tools/test_config.properties

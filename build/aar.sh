#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-main and target/aar-test, puts their
# classes on the class path (target/classes, test-only ones in target/test-classes), makes every R with
# Debian's aapt and writes the file through which Robolectric finds the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r

res=() paketler=()
ac() { # ac AAR CLASS_FOLDER: unpacks AAR and its classes
    local ad; ad=$(basename "$1" .aar)
    [ -d $T/aar/$ad ] && return 1
    mkdir -p $T/aar/$ad && unzip -qo "$1" -d $T/aar/$ad
    [ -f $T/aar/$ad/classes.jar ] && unzip -qo $T/aar/$ad/classes.jar -d "$2" -x 'META-INF/*'
    for j in $T/aar/$ad/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
    echo $T/aar/$ad
}
for a in $(find $T/aar-main -name '*.aar' | sort); do
    d=$(ac "$a" $T/classes) || continue
    if [ -d $d/res ]; then
        # What Android 10's aapt rejects in these resources.
        find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
        find $d/res -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res+=(-S $d/res)
    fi
    if [ -s $d/R.txt ]; then
        paketler+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
    fi
done
for a in $(find $T/aar-test -name '*.aar' | sort); do
    ac "$a" $T/test-classes >/dev/null || true
done

ekstra=$(IFS=:; echo "${paketler[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" --extra-packages "$ekstra" \
    -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.miralix.android.divvydrive
EOF

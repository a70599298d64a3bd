#!/bin/bash
# Unpacks the AndroidX/Material AARs that Maven copied to target/aars, puts their classes on the
# class path, links their resources and the app's with Debian's aapt (R for every package) and
# tells Robolectric where the linked resources are.
set -e
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
    apt-get install -y aapt android-framework-res >/dev/null
fi
T=$PWD/target
X=$T/aar-x
rm -rf $X $T/generated-sources/r
mkdir -p $X $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=()
pkgs=()
for aar in $T/aars/*.aar; do
    n=$(basename $aar .aar)
    d=$X/$n
    unzip -qo $aar -d $d
    dest=$T/classes
    case $n in androidx.test*) dest=$T/test-classes ;; esac
    for j in $d/classes.jar $d/libs/*.jar; do
        [ -f $j ] && unzip -qo $j -d $dest
    done
    if [ -d $d/res ]; then
        # Fixes that aapt 10 needs on library resources.
        find $d/res -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        find $d/res -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        find $d/res -path '*/values*' -name '*.xml' -exec sed -i -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" \(name="android:\)/<attr \1/g' {} +
        res+=(-S $d/res)
    fi
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I $FW -J $T/generated-sources/r --extra-packages "$extra" \
    -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.onevms.app
END

#!/bin/bash
# Compile app + stand-in (stubs/res) + AAR resources with Debian's aapt1 (API-29 framework-res.apk).
# usage: aapt-res.sh <basedir> <builddir>
# outputs: <builddir>/generated-sources/r/**/R.java (app R from aapt; trimmed library R classes from lib_r.py),
#          <builddir>/resources.ap_ (resource APK for Robolectric),
#          <builddir>/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BASE=$1; OUT=$2
AAR=$OUT/aar; W=$OUT/aapt; GEN=$OUT/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
S=()
# 1. patched copies of the AAR res dirs (only redone when the set of AARs changes)
stamp=$(ls $AAR | md5sum | cut -d' ' -f1)
if [ ! -f $W/stamp ] || [ "$(cat $W/stamp)" != "$stamp" ]; then
  rm -rf $W/libs; mkdir -p $W/libs
  for d in $AAR/*/; do
    n=$(basename $d)
    [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] || continue
    cp -r $d/res $W/libs/$n
  done
  # aapt1 + API-29 framework-res: android:lStar (API 31) unknown
  grep -rl 'android:lStar' $W/libs | xargs -r sed -i '/<attr name="android:lStar"\/>/d; s/ android:lStar="[^"]*"//g'
  python3 $BASE/tools/expand_macros.py $W/libs
  python3 $BASE/tools/stub_v30plus.py $W/libs
  python3 $BASE/tools/fix_aapt1.py $W/libs
  echo $stamp > $W/stamp
fi
S+=(-S $W/libs/zz-v30plus-stubs)
for d in $AAR/*/; do
  n=$(basename $d)
  [ -d $W/libs/$n ] || continue
  S+=(-S $W/libs/$n)
done
rm -rf $GEN; mkdir -p $GEN
# 2. one aapt1 run: the app R.java and the resource APK. (aapt's --extra-packages would write the FULL R, ~2.5 MB,
#    for each of the 33 library packages; tools/lib_r.py below writes trimmed library R classes instead)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $BASE/src/main/AndroidManifest.xml -I $FW \
  -S $BASE/src/main/res -S $BASE/stubs/res "${S[@]}" \
  -J $GEN -F $OUT/resources.ap_ $( [ -d $BASE/src/main/assets ] && echo -A $BASE/src/main/assets )
# core reads R.styleable.ColorStateListItem_android_lStar; android:lStar (API 31) had to be removed from the
# styleable, so alias it to the app-namespace lStar attr of the same styleable
for f in $(grep -rl 'int ColorStateListItem_lStar = ' $GEN); do
  sed -i 's/^\( *\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' $f
done
python3 $BASE/tools/lib_r.py $GEN/com/evvavel/rds/R.java $AAR $GEN
# 3. Robolectric "build system API" config (read by RobolectricTestRunner / DefaultManifestFactory)
mkdir -p $OUT/test-classes/com/android/tools
cat > $OUT/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.evvavel.rds
PROPS
echo "aapt: $(find $GEN -name R.java | wc -l) R.java files, $(stat -c %s $OUT/resources.ap_) bytes resources.ap_"

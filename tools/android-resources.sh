#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven resolved into
# target/aars, puts their classes on the class path (androidx.test's on the test one), makes R
# and the binary resource apk with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar
res=()
for aar in $t/aars/*.aar; do
  n=$(basename "$aar" .aar)
  d=$t/aar/$n
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  case $n in
    monitor|espresso-idling-resource) out=$t/test-classes ;;
    *) out=$t/classes ;;
  esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
pkgs=androidx.appcompat:androidx.core:androidx.coordinatorlayout:androidx.fragment:androidx.legacy.coreui
pkgs=$pkgs:androidx.legacy.coreutils:androidx.loader:androidx.customview:androidx.viewpager
pkgs=$pkgs:androidx.drawerlayout:androidx.slidingpanelayout:androidx.swiperefreshlayout
pkgs=$pkgs:androidx.asynclayoutinflater:androidx.vectordrawable
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=co.kr.renvidor
PROPS

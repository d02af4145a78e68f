#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class path (target/classes, or target/test-classes for test-only
# AARs), and runs Debian's aapt over src/main/res and every AAR's res/ to make R.java for the app
# and each library package, plus the resource apk and test_config.properties Robolectric loads.
set -euo pipefail
t=target
res=() packages=()
for aar in $t/aars/test/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar/$name
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  classes=$t/test-classes
  if [ -f "$t/aars/main/$name.aar" ]; then
    classes=$t/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=dkds.vkd.piclab
PROPS

#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the support libraries' AARs on the class paths,
# makes R with Debian's aapt and tells Robolectric where the manifest and resources are.
set -euo pipefail
t=target
pkgs=()
res=()
for scope in main test; do
  classes=$t/classes
  [ $scope = test ] && classes=$t/test-classes
  mkdir -p $classes
  for aar in $t/aar/$scope/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d $classes; fi
    done
    if [ $scope = main ] && [ -s "$dir/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
    if [ $scope = main ] && [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  done
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=net.telderen.oriongroupportal
END

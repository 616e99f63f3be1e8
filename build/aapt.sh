#!/usr/bin/env bash
# Unpacks each AAR's classes into target/classes and makes R for the app and the AARs with aapt.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/aar-unpacked
res_args=(); packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar-unpacked/$name
  if [ ! -f "$dir/.unpacked" ] || [ ! -d $T/classes/android/support/v4 ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then  # unzip exits 11 when nothing matches the exclusion
      unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]
    fi
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -I $FRAMEWORK -F $T/resources.ap_ $( [ -d src/main/assets ] && echo "-A src/main/assets") \
  ${extra:+--extra-packages "$extra"}
printf 'android_resource_apk=%s\nandroid_custom_package=app.media.mp3.com\n' "$(pwd)/$T/resources.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties

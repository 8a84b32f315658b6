#!/usr/bin/env bash
# Run by exec-maven-plugin at generate-sources (args: project folder, build folder), after maven-dependency-plugin copied the AARs to
# target/aars/{main,test} and the runtime jars to target/aars/jars. Puts every AAR's classes.jar
# (+ libs/*.jar) on the class path by unpacking it into target/classes (target/test-classes for
# test-only AARs), generates R.java for the app and for every AAR package that has resources,
# merges assets, builds the resources apk and writes Robolectric's test_config.properties.
set -euo pipefail
B=$(cd "${1:-.}" && pwd); T=${2:-$B/target}
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$B/src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
mkdir -p "$T"
# what a host's manifest merger does: ${applicationId} becomes the package
sed "s/\${applicationId}/$APP_PKG/g" "$MANIFEST" > "$T/AndroidManifest.xml"; MANIFEST=$T/AndroidManifest.xml
rm -rf "$T/aar" "$T/generated-sources/aapt" "$T/merged-assets"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt" "$T/merged-assets"
[ -d "$B/src/main/assets" ] && cp -r "$B/src/main/assets/." "$T/merged-assets/"
res=(); pkgs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for a in "$T/aars/$kind"/*.aar; do
    [ -e "$a" ] || continue
    d=$T/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi; done
    [ -d "$d/assets" ] && cp -rn "$d/assets/." "$T/merged-assets/"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt1 does not know the aapt2 shorthand <id name="x"/>
      find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
# assets/ inside plain jars (SDKs read them through AssetManager)
for j in "$T"/aars/jars/*.jar; do
  [ -e "$j" ] || continue
  if unzip -l "$j" 'assets/*' >/dev/null 2>&1; then
    mkdir -p "$T/jar-assets"; unzip -qo "$j" 'assets/*' -d "$T/jar-assets"; cp -rn "$T/jar-assets/assets/." "$T/merged-assets/"; rm -rf "$T/jar-assets"
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}"):info.myun.webapp.map.amap
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$B/src/main/res" "${res[@]}" -A "$T/merged-assets" \
  -I "$FW" -J "$T/generated-sources/aapt" --extra-packages "$extra" \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
P

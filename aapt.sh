#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build>/aar-files, puts their classes in the output folder (on the
# compile and test class paths), makes R for the app and every library package and packs the resources
# with Debian's aapt. Called by the build (pom.xml, initialize phase): bash aapt.sh target
set -euo pipefail
out=$(readlink -f "$1")
root=$(cd "$(dirname "$0")" && pwd)
res=("-S" "$root/src/main/res")
pkgs=()
rm -rf "$out/aar" "$out/aar-res" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/aar-res" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
for f in "$out"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  mkdir -p "$out/aar/$name"
  (cd "$out/aar/$name" && jar xf "$f")
  for j in "$out/aar/$name"/classes.jar "$out/aar/$name"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out/classes" && jar xf "$j" && rm -f META-INF/*.SF META-INF/*.RSA META-INF/*.DSA)
  done
done
for aar in "$out"/aar/*/; do
  name=$(basename "$aar")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
  cp -r "$aar/res" "$out/aar-res/$name"
  # aapt v1 fixes: forward references in layouts, <id> tags, and formats on redefined android: attrs
  find "$out/aar-res/$name" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  find "$out/aar-res/$name" -path '*/values*/*.xml' -exec perl -0pi -e 's/(<attr[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g; s/(<attr[^>]*?)\s+format="[^"]*"([^>]*name="android:)/$1$2/g; s/<id name=/<item type="id" name=/g' {} +
  res+=("-S" "$out/aar-res/$name")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=("-A" "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
  "${res[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/tingshu.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/tingshu.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.github.dalsania.tingshu
PROPS

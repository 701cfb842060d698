#!/usr/bin/env bash
# Links the app's resources with Debian's aapt: makes com.feres.user.R, each library's R and
# the resource apk, and tells Robolectric where they are (com/android/tools/test_config.properties).
# Arguments: the project's root, the unpacked AARs (aars/target/aars), the app's target folder.
set -euo pipefail
root=$1 aars=$2 out=$3
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aapt-res" "$out/generated-sources/r"
mkdir -p "$out/aapt-res" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
args=() packages=()
for lib in "$aars"/*/; do
  name=$(basename "$lib")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$lib/res" ]; then
    cp -r "$lib/res" "$out/aapt-res/$name"
    # aapt v1 reads no <id name="x"/> in values: write it as an item.
    grep -rl '<id name=' "$out/aapt-res/$name" | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' || true
    args+=(-S "$out/aapt-res/$name")
  fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  "${assets[@]}" -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.feres.user
PROPS

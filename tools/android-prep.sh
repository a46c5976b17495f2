#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each AAR's classes.jar onto the class paths and
# runs Debian's aapt over the project's and the AARs' resources. It writes the R classes of the
# project's packages and of each AAR's package, the resource package (.ap_) and the
# test_config.properties through which Robolectric reads them.
set -euo pipefail
base=$(cd "$1" && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
own_packages=com.jalmevel.magicbox
extra=com.cx.base:com.cx.module.data:com.cx.module.photo:com.yc.cbaselib

# the next build copies the AARs afresh, so none left from an older pom is taken
trap 'rm -rf "$target/aar" "$target/aar-test"' EXIT
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-unpacked"
res_args=()
unpack() {  # unpack <aar dir> <classes dir>
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && { unzip -qq -o "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; }
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$2" = "$target/classes" ]; then
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      extra=$extra:$pkg
    fi
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

assets=$base/src/main/assets
mkdir -p "$assets"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" -A "$assets" \
  -I "$framework" -J "$target/generated-sources/r" --custom-package "$own_packages" \
  --extra-packages "$extra" -F "$target/magicbox.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/magicbox.ap_
android_merged_assets=$assets
android_custom_package=$own_packages
PROPS

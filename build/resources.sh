#!/usr/bin/env bash
# Puts the AARs that Maven unpacked on the class path and makes R and the resource APK (with the merged assets) with aapt.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/aar-res" "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"
packages=()
resdirs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  [ -d "$dir" ] || unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || [ -f "$dir/AndroidManifest.xml" ]
  manifest=$dir/AndroidManifest.xml
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
  if [ ! -e "$target/aar-res/$name.done" ]; then
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    # Support-library resources repeat AndroidX's under the same names: their R is made from those.
    if [ -d "$dir/res" ] && [[ $name != com.android.support.* ]]; then
      rm -rf "$target/aar-res/$name"; cp -r "$dir/res" "$target/aar-res/$name"
      python3 "$base/build/fixres.py" "$target/aar-res/$name"
    fi
    touch "$target/aar-res/$name.done"
  fi
  [ -d "$target/aar-res/$name" ] && resdirs+=(-S "$target/aar-res/$name")
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd: -)
assets=$target/assets
if [ -f "$target/resources.ap_" ] && [ -d "$assets" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/assets" "$base/src/main/AndroidManifest.xml" -newer "$target/resources.ap_" | head -n 1)" ]; then
  exit 0
fi
# The libraries' assets, then the program's over them, merged as an Android build merges them.
rm -rf "$assets"; mkdir -p "$assets"
for aar in "$aars"/*.aar; do unzip -qo "$aar" 'assets/*' -d "$target" 2>/dev/null || [ $? -eq 11 ]; done
cp -r "$base/src/main/assets/." "$assets/"
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" -A "$assets" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
# Each library's R names the app's resources through subclasses of the app's R classes, whose
# static fields the libraries' code finds by inheritance.
app=$target/generated-sources/r/com/solrelix/dorderio/R.java
sed -i 's/public static final class \([a-z]*\) {/public static class \1 {/' "$app"
# fixres.py drops android:lStar, which framework-res 29 lacks; the libraries' code still reads its
# index, so it points at the compat lStar of the same styleable.
sed -i 's/^\( *\)public static final int \([A-Za-z0-9_]*\)_lStar = \([0-9]*\);$/&\n\1public static final int \2_android_lStar = \3;/' "$app"
types=$(sed -n 's/^    public static class \([a-z]*\) {/\1/p' "$app")
for package in ${extra//:/ }; do
  [ "$package" = com.solrelix.dorderio ] && continue
  dir=$target/generated-sources/r/${package//.//}
  mkdir -p "$dir"
  {
    echo "package $package;"
    echo "public final class R {"
    for type in $types; do echo "    public static final class $type extends com.solrelix.dorderio.R.$type {}"; done
    echo "}"
  } > "$dir/R.java"
done
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.solrelix.dorderio
PROPS

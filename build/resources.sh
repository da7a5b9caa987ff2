#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (their classes go on the class paths), links the app's and
# the libraries' resources with Debian's aapt into R.java and target/resources.ap_, and tells
# Robolectric where the manifest, resources and assets are.
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin wrote the AAR lists.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
top=$(pwd)
target=$top/target
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# unpack <aar> <classes dir>: the AAR into target/aars/<name>, its jars into the classes dir
unpack() {
  local name dir
  name=$(basename "$1" .aar)
  dir=$aars/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' || true
    done
    # aapt v1 does not read two forms that newer AARs use
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr [^>]*name="android:/s/ format="[^"]*"//' {} +
    fi
    touch "$dir/.done"
  fi
  echo "$dir"
}

main_list=$(tr ':' '\n' < "$target/aars-main.txt" | sed '/^$/d')
res_args=()
packages=()
for aar in $main_list; do
  dir=$(unpack "$aar" "$target/classes")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in $(tr ':' '\n' < "$target/aars-test.txt" | sed '/^$/d'); do
  grep -qxF "$aar" <<< "$main_list" || unpack "$aar" "$target/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -I "$framework" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.torrolin.postermaker
EOF

#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after dependency:copy-dependencies
# has copied every AAR to target/aars/{compile,runtime,test}/GROUP.ARTIFACT.aar.
#  1. unpacks each AAR to target/aar/NAME/ and its classes.jar (+ libs/*.jar) into
#     target/classes (main AARs) or target/test-classes (test-scoped AARs), which puts
#     them on kotlinc's, javac's and Surefire's class paths;
#  2. runs aapt on src/main/res + every AAR's res/ -> target/generated-sources/r/**/R.java
#     (one R per library package that has resources, except androidx.cardview, whose R is
#     checked in) and target/resources.ap_ (resources.arsc + compiled XML + manifest),
#     then moves attr from type 0x01 to $attr_type (tools/ArscTypeSwap.java + sed on R.java);
#  3. writes com/android/tools/test_config.properties for Robolectric.
# Needs: apt-get install -y aapt android-framework-res (unzip is used when present).
set -euo pipefail
base=$1 out=$2
aars=$out/aars
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
# library packages whose R class is checked in, so aapt must not generate it
own_r_packages=" androidx.cardview "
# the type id that the checked-in R classes give attr (aapt 1 can only make it 0x01)
attr_type=4

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

unzip_to() { # zip dir [entries...]
  local zip=$1 dir=$2; shift 2
  mkdir -p "$dir"
  if command -v unzip >/dev/null; then
    unzip -qo "$zip" "$@" -d "$dir" 2>/dev/null || [ $? -eq 11 ]   # 11: no entry matched
  else
    (cd "$dir" && jar xf "$zip")   # slower: one JVM per archive, extracts everything
  fi
}

# nothing to do when no input changed since the last run
stamp=$out/aar/.done
if [ -f "$stamp" ] && [ -z "$(find "$0" "$base/pom.xml" "$base/tools" "$manifest" "$base/src/main/res" "$base/src/main/assets" "$aars" \
      -newer "$stamp" -print -quit 2>/dev/null)" ]; then
  exit 0
fi

rm -rf "$out/aar"
res_args=() packages=()
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")   # first -S wins over the AARs' res
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
for scope in compile runtime test; do
  [ -d "$aars/$scope" ] || continue
  dest=$out/classes; [ $scope = test ] && dest=$out/test-classes
  for aar in "$aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/aar/$name
    unzip_to "$aar" "$dir" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip_to "$jar" "$dest" -x 'META-INF/MANIFEST.MF'
    done
    [ $scope = test ] && continue
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
      [[ -n $pkg && $own_r_packages != *" $pkg "* ]] && packages+=("$pkg")
    fi
  done
done

gen=$out/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
extra=()
[ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" \
  "${res_args[@]}" "${extra[@]}" \
  -J "$gen" -F "$out/resources.ap_"

if [ "$attr_type" != 1 ]; then
  java "$base/tools/ArscTypeSwap.java" "$out/resources.ap_" 1 "$attr_type"
  t=$(printf '%02x' "$attr_type")
  find "$gen" -name R.java -exec sed -i -e 's/0x7f01/0x7fXX/g' -e "s/0x7f$t/0x7f01/g" -e "s/0x7fXX/0x7f$t/g" {} +
fi

cfg=$out/test-classes/com/android/tools
mkdir -p "$cfg"
app_pkg=$(tr '\n' ' ' < "$manifest" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$app_pkg
EOF
touch "$stamp"

#!/usr/bin/env bash
# Runs in generate-sources (see pom.xml): unpacks the AAR libraries into target/classes, copies the app's sources
# (less tools/left-out.txt, or the list that LEFT_OUT names) into target/generated-sources/app, makes R with Debian's aapt, generates the data-binding
# classes from the layouts and writes Robolectric's test config.
set -euo pipefail
root=$(pwd)
t=${1:-$root/target}
main=$root/002_com/src/main
app=$t/generated-sources/app
gen=$t/generated-sources/android
rm -rf "$t/aar" "$app" "$gen"
mkdir -p "$t/aar" "$t/classes" "$app" "$gen"

# 1. AARs: classes into target/classes, res fixed for aapt v1, packages for --extra-packages
res_args=() packages=()
for f in "$t"/aar-files/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
    find "$d/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
    res_args+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

# the refresh layout (io.github.scwang90) is published against the old support library: rename its references
python3 tools/jetify.py "$t/classes" com/scwang

# 2. the app's sources, less what tools/left-out.txt names (a path ending in / is a whole folder)
cd "$root"
mapfile -t left < <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' ${LEFT_OUT:-tools/left-out.txt})
is_left_out() {
  local e
  for e in "${left[@]}"; do [[ $1 == "$e" || ( $e == */ && $1 == "$e"* ) ]] && return 0; done
  return 1
}
for part in 001_com 002_com; do
  while read -r p; do
    is_left_out "$part/src/main/java/$p" && continue
    [ -e "$app/$p" ] && { echo "prepare: $p stands in both parts" >&2; exit 1; }
    mkdir -p "$(dirname "$app/$p")"
    cp "$part/src/main/java/$p" "$app/$p"
  done < <(cd $part/src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort)
done

# 3. R for the app, every library package, and the app's own modules and library names whose R the code imports
packages+=(com.torsavio.library com.qq.e com.simplemobiletools.commons)
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$t/app.ap_" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

# 4. data-binding classes from the layouts
python3 tools/bindings.py "$main/res" "$gen"

# 5. Robolectric's config
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.talvitor.server.ctsquick
CFG

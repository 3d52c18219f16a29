#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by the pom in generate-sources:
# unpacks the AAR dependencies (classes into the class path, res/ for aapt), runs Debian's aapt
# to make R.java and the resource APK that Robolectric reads, and builds the engine stand-in
# (stubs/mood-regulation) into target/native/libmood-regulation.so with gcc.
set -euo pipefail
base=$1; target=$base/target
aars=$target/aar; out=$target/aar-unpacked; gen=$target/generated-sources/aapt
mkdir -p "$out" "$gen" "$target/classes" "$target/test-classes" "$target/native"
res_args=(); packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$out/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  # androidx.test and espresso are Robolectric's own: their classes go to the tests only.
  case $name in androidx.test*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/app.ap_"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
if [ -d "$base/stubs/mood-regulation" ]; then
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$target/native/libmood-regulation.so" "$base"/stubs/mood-regulation/*.c -lpthread
fi

#!/usr/bin/env bash
# Build step run by Maven in generate-sources (pom.xml, exec-maven-plugin): puts the androidx AARs' classes on the
# class path, makes R for the app and every library package with Debian's aapt, makes the resource APK Robolectric
# reads (with src/main/assets, the language dictionaries), writes BuildConfig, and links every source file into
# target/included-sources.
set -euo pipefail
version="$1"
cd "$(dirname "$0")/.."
fw=/usr/share/android-framework-res/framework-res.apk
t=target
mkdir -p $t/classes $t/test-classes $t/aar-x

res_dirs=()
pkgs=()
for scope_dir in $t/aar/*; do
  scope=$(basename "$scope_dir")
  dest=$t/classes; [ "$scope" = test ] && dest=$t/test-classes
  for aar in "$scope_dir"/*.aar; do
    x=$t/aar-x/$(basename "$aar" .aar)
    if [ ! -d "$x" ]; then
      mkdir -p "$x"; unzip -q -o "$aar" -d "$x"
      for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
      done
      if [ -d "$x/res" ]; then
        # aapt1 reads neither aapt2's short <id name=".."/> nor API 31's android:lStar.
        { grep -rlE '<id name=|android:lStar' "$x/res" || true; } | while read -r f; do
          sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"/d' "$f"
        done
      fi
    fi
    if [ -d "$x/res" ]; then res_dirs+=(-S "$x/res"); fi
    if [ -s "$x/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf $t/generated-sources/r; mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay --non-constant-id -I $fw -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_dirs[@]}" --extra-packages "$extra" -J $t/generated-sources/r
javac -nowarn -d $t/classes $(find $t/generated-sources/r -name '*.java')
aapt package -f --auto-add-overlay -I $fw -M src/test/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -A src/main/assets -F $t/test-resources.ap_

# Sources in the build: all of src/main/java, plus BuildConfig.
src=$t/included-sources
rm -rf $src; mkdir -p $src
pkg=src/main/java/com/norvenor/seunative
(cd $pkg && find . -name '*.kt' | sed 's#^\./##') | while read -r f; do
  mkdir -p "$src/$(dirname "$f")"; ln -s "$PWD/$pkg/$f" "$src/$f"
done
cat > $src/BuildConfig.kt <<KT
/* Made by scripts/android-prep.sh: the build's version name. */
package com.norvenor.seunative

object BuildConfig {
    const val VERSION_NAME = "$version"
}
KT

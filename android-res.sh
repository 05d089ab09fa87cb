#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R and the
# resource APK (target/resources.ap_) with Debian's aapt. Called by Maven in generate-sources.
set -euo pipefail
framework=$1
src=$(cd "$(dirname "$0")" && pwd)/src
mkdir -p "$2" && cd "$2"
mkdir -p classes test-classes generated-sources/r
res=(-S "$src"/main/res)
packages=com.pelnenor.ncheck_personal
unpack() { # aar file, where its classes go
  local dir=aar/unpacked/$(basename "$1" .aar)
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$2" -x "META-INF/*"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
}
for aar in aar/main/*.aar; do unpack "$aar" classes; done
for aar in aar/test/*.aar; do unpack "$aar" test-classes; done
aapt package -f -m --auto-add-overlay -M "$src"/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J generated-sources/r -F resources.ap_ --extra-packages "$packages"

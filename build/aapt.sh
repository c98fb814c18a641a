#!/usr/bin/env bash
# Unpacks the support-library AARs (their classes go into the class output, their res into aapt)
# and runs aapt once to make both R classes and the resource package Robolectric loads.
# Args: aar folder, R source folder, classes folder, target folder, framework-res.apk
set -euo pipefail
aars=$1 gen=$2 classes=$3 target=$4 framework=$5
cd "$(dirname "$0")/.."
res=() pkgs=com.zennedex.therappylib
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I "$framework" \
  --custom-package com.zennedex.namingtherappy --extra-packages "$pkgs" \
  -F "$target/resources.ap_"

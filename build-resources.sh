#!/bin/bash
# Does for Maven what it can't do with AARs: puts each AAR's classes into target/classes, and has
# Debian's aapt make R for the app and for each library, and the resource package Robolectric reads.
set -e
cd target
res=() packages=()
for aar in aar/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d classes
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    # support-compat's font attributes clash with androidx.core's; its R is still made.
    [[ -d $dir/res && $aar != */support-compat-* ]] && res+=(-S "$dir/res")
done
mkdir -p r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

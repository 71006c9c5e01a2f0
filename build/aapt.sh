#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar and packages the app's
# resources with theirs through Debian's aapt, which also writes R for the app and each library.
set -euo pipefail
T=target
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=() assets=() pkgs=()
for aar in "$T"/aar/main/*.aar; do
    d="$T/aar/x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'; fi
    done
    if [ -d "$d/res" ]; then
        # aapt v1 takes no <id name="x"/> in library values
        grep -rlZ '<id name=' "$d/res" | xargs -0r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' || true
        res+=(-S "$d/res")
    fi
    if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$T"/aar/test/*.aar; do
    if [ -f "$T/aar/main/$(basename "$aar")" ]; then continue; fi
    d="$T/aar/x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    unzip -qo "$d/classes.jar" -d "$T/test-classes" -x 'META-INF/*'
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

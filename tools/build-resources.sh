#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aar and target/test-aar,
# puts the main AARs' classes.jar into target/classes and the test AARs' into target/test-aar/*-classes
# (a test resource folder), and links src/main/res plus each AAR's res/
# with Debian's aapt into R.java (target/generated-sources/r) and the resource package that
# Robolectric loads (target/res/resources.ap_).
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
cd "$top"
t=$top/target
framework=/usr/share/android-framework-res/framework-res.apk
# R packages the project's own code imports beside the manifest's.
own_r_packages="com.teltarix:com.kakao.game.sdk:com.callalin.pub.bar"

mkdir -p "$t/generated-sources/r" "$t/res" "$t/classes"

for aar in "$t"/aar/*.aar "$t"/test-aar/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        touch "$dir"
    fi
done

for dir in "$t"/test-aar/*/; do
    [ -f "$dir/classes.jar" ] || continue
    classes=${dir%/}-classes
    if [ ! -d "$classes" ] || [ "$dir/classes.jar" -nt "$classes" ]; then
        rm -rf "$classes" && mkdir -p "$classes"
        (cd "$classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
done

res_args=(-S src/main/res)
packages=$own_r_packages
for dir in "$t"/aar/*/; do
    [ -d "$dir" ] || continue
    if [ -f "$dir/classes.jar" ]; then
        (cd "$t/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # androidx.core's res/ is support-compat's twin (same names): only its package is named.
        [ "$(basename "$dir")" = androidx.core.core ] || res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$package"
    fi
done

# src/main/assets goes into the resource package, where Robolectric reads the app's assets.
asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" "${asset_args[@]}" \
    -I "$framework" \
    --extra-packages "$packages" \
    -J "$t/generated-sources/r" \
    -F "$t/res/resources.ap_"

#!/usr/bin/env bash
# Unpacks every AAR in target/aar and links src/main/res with their res into one resources apk,
# writes every R, and lists the AARs' jars for the class path. Run by the Maven build.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)

sources=(-S "$base/src/main/res")
packages=()
jars=()
rm -rf "$target/aar-classes"
mkdir -p "$target/aar-classes" "$target/generated-sources/r"
for aar in "$target"/aar/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        jars+=("$jar")
        unzip -qo "$jar" -d "$target/aar-classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        sources+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${sources[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"

(IFS=:; printf '%s' "${jars[*]}") > "$target/aar.classpath"

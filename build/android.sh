#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs onto the class path and makes R and the
# resource APK with Debian's aapt, then tells Robolectric where that APK is.
# Usage: android.sh <project dir> <build dir>
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk

# Unzips each AAR beside itself and its classes.jar and libs/*.jar into a class folder.
unpack() {
    mkdir -p "$2"
    find "$1" -name '*.aar' | sort | while read -r aar; do
        dir=${aar%.aar}
        [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack "$out/aar/main" "$out/classes"
unpack "$out/aar/test" "$out/test-classes"

# The first -S wins: the app, then libraries before the libraries they depend on.
resources=(-S "$base/src/main/res")
packages=()
seen=" "
add() {
    local dir=$1
    case "$seen" in *" $dir "*) return 0 ;; esac
    seen="$seen$dir "
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || return 0
    resources+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
}
for name in design appcompat-v7 recyclerview-v7 cardview-v7 coordinatorlayout transition support-compat glide circleimageview; do
    for aar in $(find "$out/aar/main" -path "*/$name/*" -name '*.aar' | sort); do add "${aar%.aar}"; done
done
for aar in $(find "$out/aar/main" -name '*.aar' | sort); do add "${aar%.aar}"; done

mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${resources[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

config="$out/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<CONFIG
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.alvorio.capil
CONFIG

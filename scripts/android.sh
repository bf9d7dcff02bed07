#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin at generate-sources): unpacks the AARs
# that Maven copied to target/aars, puts their classes on the class paths, and has Debian's aapt
# make R for the app and every library package, plus the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/classes" "$out/test-aar-classes" "$out/generated-sources/r"
res=()
packages=()
for aar in $(find "$out/aars" -name '*.aar' | sort); do
	dir="${aar%.aar}"
	[ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
	case "$aar" in
		"$out"/aars/androidx/test/*) classes="$out/test-aar-classes" ;;
		*) classes="$out/classes" ;;
	esac
	unzip -qo "$dir/classes.jar" -d "$classes"
	if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
		res+=(-S "$dir/res")
	fi
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"

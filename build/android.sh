#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs and puts their classes on the class path, runs
# aapt (R.java for each package, the resource APK for Robolectric) and makes the HTTPS keystore.
set -euo pipefail
t=$(pwd)/target
unpack() { # $1: folder of AARs, $2: where their classes go
  mkdir -p "$2"
  for aar in "$t"/aars/"$1"/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    (cd "$2" && jar xf "$dir/classes.jar" && rm -rf META-INF)
  done
}
unpack compile "$t/classes"
unpack test "$t/test-classes"

res=(-S src/main/res)
packages=()
for aar in "$t"/aars/compile/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.apk"

if [ ! -f "$t/standin.p12" ]; then
  keytool -genkeypair -keystore "$t/standin.p12" -storepass changeit -alias standin -keyalg RSA \
    -dname CN=control.example -ext san=dns:control.example,dns:api.example -validity 3650
  keytool -exportcert -keystore "$t/standin.p12" -storepass changeit -alias standin -file "$t/standin.crt"
  keytool -importcert -noprompt -keystore "$t/standin.p12" -storepass changeit -alias trusted -file "$t/standin.crt"
fi

#!/usr/bin/env bash
# Run by Maven at generate-sources, after the AARs are copied to target/aar/{main,test}:
# unpacks their classes onto the class path (test-only AARs into test-classes), makes R for the app
# and every library package with Debian's aapt, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/classes" "$T/test-classes" "$T/aar/x" "$T/gen" "$T/assets"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar/x" "$T/gen" "$T/assets"
pkgs=() res=()
for aar in "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar) x="$T/aar/x/$name"
  out="$T/test-classes"; [ -f "$T/aar/main/$name.aar" ] && out="$T/classes"
  unzip -q -o "$aar" -d "$x"
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$out"; done
  if [ -d "$x/res" ]; then
    # aapt v1 reads neither <id name="x"/> nor API 30's android:lStar.
    find "$x/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res+=(-S "$x/res")
  fi
  if [ -s "$x/R.txt" ]; then pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2)"); fi
done
# Robolectric reads the manifest from the .ap_, so it holds ui-test-manifest's activity as well.
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true"/>\n    </application>#' \
  src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$T/AndroidManifest.xml" -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -A "$T/assets" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name '*.java')
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$T/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.example
CONF

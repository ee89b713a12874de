#!/usr/bin/env bash
# Compiles src/main/res (+ the libraries' res, rewritten for aapt v1) into target/resources.ap_ for Robolectric,
# generates R for com.mivatra and each library package, and writes Robolectric's test_config.properties.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd) top=$(cd "$app/.." && pwd) out=$app/target
fw=/usr/share/android-framework-res/framework-res.apk
python3 "$app/rewrite-res.py" "$top/deps/target/aars-res.txt" "$out" "$fw"
args=() pkgs=""
while read -r dir pkg; do args+=(-S "$dir"); pkgs="$pkgs:$pkg"; done < "$out/aar-res.txt"
pkgs="$pkgs:com.valvilio.tech.mobile.push"  # R of the push module (its resources are in src/main/res)
# R packages that the code imports besides the libraries' own
pkgs="$pkgs:jp.co.cyterix.movieplayer.webmov.bitm:jp.co.valvilio.sdtd.user:jp.co.valvilio.sdtd.discover:com.mivatra.main:androidx.emoji:androidx.legacy.v4:com.example.admin.myapplication"
assets=() && [ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${args[@]}" -S "$out/compat-res" "${assets[@]}" -I "$fw" \
  --extra-packages "${pkgs#:}" -J "$out/generated-sources/r" -F "$out/resources.ap_" 2>&1 \
  | grep -v -e 'no default translation' -e '^ *Warning: ' -e '^    ' || true
[ -f "$out/generated-sources/r/com/mivatra/R.java" ]
# Library R classes: the same ids as com.mivatra.R, so each nested class just extends the app's one.
python3 - "$out/generated-sources/r" <<'PY'
import os, re, sys
root = sys.argv[1]
app = os.path.join(root, "com", "mivatra", "R.java")
s = open(app).read()
s = re.sub(r"/\*\*.*?\*/", "", s, flags=re.S)
s = re.sub(r"public static final class (\w+)", r"public static class \1", s)
open(app, "w").write(s)
kinds = re.findall(r"public static class (\w+)", s)
for d, _, files in os.walk(root):
    for f in files:
        p = os.path.join(d, f)
        if f == "R.java" and p != app:
            pkg = re.search(r"package ([\w.]+);", open(p).read()).group(1)
            open(p, "w").write("package %s;\n\npublic final class R {\n%s}\n" % (pkg, "".join(
                "    public static final class %s extends com.mivatra.R.%s {}\n" % (k, k) for k in kinds)))
PY
mkdir -p "$out/test-config/com/android/tools"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_custom_package=com.mivatra
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
PROPS

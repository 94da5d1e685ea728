#!/usr/bin/env bash
# Compiles the app's and the AARs' resources with Debian's aapt (Android 10)
# against framework-res.apk (API 29):
#   target/aapt/resources.ap_        resources apk Robolectric loads (binary mode)
#   target/generated-sources/aapt/   R.java for every AAR package that has resources
# The app's own R classes are hand-written and committed; their ids are pinned with
# a public.xml generated from them (target/public-res), and aapt's copies of R for
# those packages are deleted.
# usage: aapt.sh BASEDIR TARGETDIR APP_PACKAGE FRAMEWORK_RES_APK
set -euo pipefail
base=$1 target=$2 app_pkg=$3 framework=$4

files=$target/aar-files     # AARs copied there by maven-dependency-plugin
aars=$target/aars            # each unpacked into aars/<groupId>.<artifactId>-<version>/
res=$target/aar-res          # sanitized copies of the AARs' res/ folders
out=$target/aapt
gen=$target/generated-sources/aapt
stamp=$out/inputs.sha1

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

# Unpack each AAR once (an .aar is a zip: classes.jar, res/, R.txt, AndroidManifest.xml ...)
mkdir -p "$aars"
for d in "$aars"/*/; do      # drop AARs no longer among the dependencies
  [ -d "$d" ] || continue
  if [ ! -f "$files/$(basename "$d").aar" ]; then
    rm -rf "$d"
    echo "aapt.sh: $(basename "$d") is no longer a dependency; run 'mvn clean' to drop its classes from target/classes" >&2
  fi
done
for f in "$files"/*.aar; do
  d=$aars/$(basename "$f" .aar)
  [ -f "$d/.unpacked" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -q -o "$f" -d "$d"; else (cd "$d" && jar xf "$f"); fi
  touch "$d/.unpacked"
done

# The committed, hand-written R.java of the app package is the source of truth for the
# app's resource ids (the billing library's R.java names resources that nothing shows).
committed=("$base/src/main/java/${app_pkg//.//}/R.java")

# Skip when nothing changed (the second `mvn test` is then faster).
inputs=$( { find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$base/tools" "${committed[@]}" -type f -printf '%p %s %T@\n';
            ls "$aars"; } | sort | sha1sum | cut -d' ' -f1)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$inputs" ] && [ -f "$out/resources.ap_" ]; then
  echo "aapt: up to date"
  exit 0
fi
rm -rf "$res" "$out" "$gen" "$target/public-res"
mkdir -p "$res" "$out" "$gen" "$target/public-res/values"

# public.xml pinning every committed id (sparse ids are fine for aapt 1; the
# AARs' resources fill the free slots). aapt fails if a pinned resource is missing.
s_args=(-S "$base/src/main/res")   # first -S wins when names clash
if [ ${#committed[@]} -gt 0 ]; then
  bash "$base/tools/gen_public_xml.sh" "$target/public-res/values/public.xml" "${committed[@]}"
  s_args+=(-S "$target/public-res")
fi
pkgs=()
for d in "$aars"/*/; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$res/$name"
    s_args+=(-S "$res/$name")
  fi
  # an R class for each library package whose code refers to resources
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then
    pkgs+=("$pkg")
  fi
done

# Make the AARs' (aapt2-era) resources digestible for aapt 10 + framework API 29:
#  * <id name="x"/> is aapt2 shorthand; aapt 1 wants <item type="id" name="x"/>
#    (activity, core-viewtree, lifecycle-runtime, lifecycle-viewmodel, savedstate).
#  * android:lStar (API 31) is unknown to framework-res 29. androidx.core declares
#    <attr name="android:lStar"/> in declare-styleable ColorStateListItem, and its
#    ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar.
#    Declaring a local float attr "android_lStar" instead keeps that R field (same
#    name), so the code links; it just never sees a framework lStar value.
#    Any android:lStar="..." attribute (none in the versions used) is dropped.
grep -rlE '<id name=|android:lStar' "$res" | xargs -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr format="float" name="android_lStar"/>#g' \
  -e 's/ android:lStar="[^"]*"//g'

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# Manifest compiled into the resources apk (Robolectric's binary mode reads the apk's
# manifest for activities) and given as android_merged_manifest. There is
# no manifest merger here: the app manifest plus the <activity> entries of
# ui-test-manifest (androidx.activity.ComponentActivity, which createComposeRule()
# launches). Other AARs' providers/services/receivers (androidx.startup's
# InitializationProvider, WorkManager's services ...) are deliberately not merged.
awk -v extra="$(for m in "$aars"/androidx.compose.ui.ui-test-manifest-*/AndroidManifest.xml; do
                  [ -f "$m" ] && awk '/<activity/{on=1} on{print} on&&(/\/>[[:space:]]*$/||/<\/activity>/){on=0}' "$m"
                done)" '/<\/application>/ && extra != "" {print extra} {print}' \
  "$base/src/main/AndroidManifest.xml" > "$out/AndroidManifest.xml"


aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
  -M "$out/AndroidManifest.xml" \
  -I "$framework" \
  "${s_args[@]}" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$out/resources.ap_"

# The app's R classes stay the committed, hand-written ones. Check that aapt gave
# every committed id the same value (public.xml pins them), then drop aapt's copy.
app_r=$gen/${app_pkg//.//}/R.java
ids() { awk '/static final class [a-z_]+ /{t=$5} /static (final )?int [A-Za-z0-9_]+ *= *0x/{l=$0; sub(/.*int /,"",l); sub(/;.*/,"",l); gsub(/ /,"",l); print t "/" l}' "$@" | sort -u; }
if [ ${#committed[@]} -gt 0 ]; then
  missing=$(comm -23 <(ids "${committed[@]}") <(ids "$app_r"))
  if [ -n "$missing" ]; then
    echo "aapt: committed R ids that aapt did not reproduce (type/name=id):" >&2
    echo "$missing" | head -20 >&2
    exit 1
  fi
fi
rm -f "$app_r"

for f in "${committed[@]}"; do   # e.g. a vendored library's hand-written R
  p=$(sed -n 's/^package \([A-Za-z0-9_.]*\);.*/\1/p' "$f" | head -n1)
  rm -f "$gen/${p//.//}/R.java"
done
echo "$inputs" > "$stamp"
echo "aapt: $(ls "$res" | wc -l) library res dirs, R for $(echo "$extra" | tr ':' '\n' | wc -l) packages"

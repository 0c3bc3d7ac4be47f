#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (all paths come from the environment).
#  1. unzips every AAR that maven-dependency-plugin copied to $AAR_FILES_DIR/{main,test}
#     into $AAR_DIR/<group.artifact-version>/ (skipped when already up to date)
#  2. puts each main AAR's classes.jar (+ libs/*.jar) into $CLASSES_DIR and each test-only
#     AAR's (androidx.test:monitor, ...) into $TEST_CLASSES_DIR: that is how they reach
#     kotlinc's, javac's and surefire's class paths
#  2b. rewrites freshly unpacked AARs' res/ into what aapt 10 + API 29 accept (SanitizeAarRes.java)
#  3. runs Debian's aapt (Android 10) over src/main/res + every AAR's res/, linked against
#     API 29's framework-res.apk: full R.java for the app and the extra app packages into $R_DIR,
#     binary resources into $BUILD_DIR/aapt/resources.ap_, the symbol table into $BUILD_DIR/aapt/R.txt
#  3b. a small R.java per AAR package from its R.txt, with the app's ids
#  4. writes $TEST_RES_DIR/com/android/tools/test_config.properties for Robolectric
# Env knobs: MIN_SDK, TARGET_SDK (written into the manifest), AAPT_SANITIZE=0 (skip 2b).
set -euo pipefail

: "${BASEDIR:?}" "${BUILD_DIR:?}" "${AAR_FILES_DIR:?}" "${AAR_DIR:?}" "${CLASSES_DIR:?}" \
  "${TEST_CLASSES_DIR:?}" "${R_DIR:?}" "${TEST_RES_DIR:?}" "${APP_PACKAGE:?}"
EXTRA_APP_PACKAGES="${EXTRA_APP_PACKAGES:-}"
MIN_SDK="${MIN_SDK:-21}"
TARGET_SDK="${TARGET_SDK:-34}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAPT="${AAPT:-aapt}"
RES_DIR="$BASEDIR/src/main/res"
ASSETS_DIR="$BASEDIR/src/main/assets"

for tool in "$AAPT" unzip; do
  command -v "$tool" >/dev/null 2>&1 || { echo "$tool missing: run scripts/install-android-tools.sh" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: run scripts/install-android-tools.sh" >&2; exit 1; }

# ---- 1 + 2: unpack AARs, classes.jar onto the class path --------------------------------
OUT="$BUILD_DIR/aapt"
mkdir -p "$OUT" "$AAR_DIR"
unpack() {  # $1 = folder of .aar files, $2 = classes destination; prints the unpacked folders
  local src="$1" dest="$2" aar name dir jar
  mkdir -p "$dest"
  [ -d "$src" ] || return 0
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$AAR_DIR/$name"
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -qq -o "$aar" -d "$dir"
      rm -f "$dir/.sanitized"
      touch "$dir/.unpacked"
    fi
    # -n: never overwrite what is there (the project's own classes win)
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -n "$jar" -d "$dest"; fi
    done
    echo "$dir"
  done
  rm -f "$dest/module-info.class"
}
# When the set of AARs changed (a version moved), classes of the old versions would linger in
# target/classes (unzip -n never overwrites): start both class folders afresh; kotlinc and javac
# recompile the project's own classes after this step anyway.
AAR_SET="$OUT/aar-set.txt"
(ls "$AAR_FILES_DIR"/main "$AAR_FILES_DIR"/test 2>/dev/null || true) | sort > "$AAR_SET.new"
if [ -f "$AAR_SET" ] && ! cmp -s "$AAR_SET" "$AAR_SET.new"; then
  echo "aar: the set of AARs changed: emptying $CLASSES_DIR and $TEST_CLASSES_DIR"
  rm -rf "$CLASSES_DIR" "$TEST_CLASSES_DIR" "$BUILD_DIR"/kotlin-*.stamp
fi
mv "$AAR_SET.new" "$AAR_SET"
# drop unpacked folders of AARs no longer used
for dir in "$AAR_DIR"/*/; do
  [ -d "$dir" ] || continue
  name=$(basename "$dir")
  [ -f "$AAR_FILES_DIR/main/$name.aar" ] || [ -f "$AAR_FILES_DIR/test/$name.aar" ] || rm -rf "$dir"
done
mapfile -t MAIN_AARS < <(unpack "$AAR_FILES_DIR/main" "$CLASSES_DIR")
mapfile -t TEST_AARS < <(unpack "$AAR_FILES_DIR/test" "$TEST_CLASSES_DIR")
echo "aar: ${#MAIN_AARS[@]} main AARs -> $CLASSES_DIR, ${#TEST_AARS[@]} test AARs -> $TEST_CLASSES_DIR"

# ---- 2b: make the AARs' res/ digestible for aapt 10 + API 29 (see SanitizeAarRes.java) --
PUBLIC_NAMES="$OUT/framework-public.txt"
if [ ! -s "$PUBLIC_NAMES" ] || [ "$FRAMEWORK_RES" -nt "$PUBLIC_NAMES" ]; then
  "$AAPT" dump resources "$FRAMEWORK_RES" \
    | awk '$1=="spec" && $2=="resource" && $NF ~ /^flags=0x[4567]/ { n=$4; sub(/^android:/,"",n); sub(/:$/,"",n); print n }' \
    > "$PUBLIC_NAMES"
fi
TO_SANITIZE=()
for dir in "${MAIN_AARS[@]}"; do [ -f "$dir/.sanitized" ] || TO_SANITIZE+=("$dir"); done
# AAPT_SANITIZE=0 skips this step (to see whether a set of AARs links as it is)
if [ "${AAPT_SANITIZE:-1}" = 0 ]; then TO_SANITIZE=(); fi
if [ ${#TO_SANITIZE[@]} -gt 0 ]; then
  java "$BASEDIR/scripts/SanitizeAarRes.java" "$PUBLIC_NAMES" "${TO_SANITIZE[@]}"
  for dir in "${TO_SANITIZE[@]}"; do touch "$dir/.sanitized"; done
fi
# one definition for every stand-in attr (android_lStar ...) the AARs' styleables now name
COMPAT_RES="$OUT/compat-res"
mkdir -p "$COMPAT_RES/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for dir in "${MAIN_AARS[@]}"; do if [ -f "$dir/aapt-standins.txt" ]; then cat "$dir/aapt-standins.txt"; fi; done \
    | sort -u | while read -r a; do
        if [ -n "$a" ]; then
          echo "    <attr name=\"$a\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"
        fi
      done
  echo '</resources>'
} > "$COMPAT_RES/values/aapt_compat_attrs.xml"

# ---- 3: aapt ---------------------------------------------------------------------------
mkdir -p "$TEST_RES_DIR/com/android/tools"
rm -f "$OUT/r-missing.txt"

# The manifest aapt and Robolectric read: the app's, with <uses-sdk> added if it has none.
MANIFEST="$OUT/AndroidManifest.xml"
if grep -q '<uses-sdk' "$BASEDIR/src/main/AndroidManifest.xml"; then
  cp "$BASEDIR/src/main/AndroidManifest.xml" "$MANIFEST"
else
  awk -v sdk="    <uses-sdk android:minSdkVersion=\"$MIN_SDK\" android:targetSdkVersion=\"$TARGET_SDK\" />" '
    !done && /<manifest/ { inmf=1 }
    { print }
    !done && inmf && />[[:space:]]*$/ { print sdk; done=1 }
  ' "$BASEDIR/src/main/AndroidManifest.xml" > "$MANIFEST"
fi

# -S order = precedence: the app's res first, then the AARs.
RES_ARGS=(-S "$RES_DIR")
LIB_R=()   # "package<TAB>R.txt" of every AAR whose code has an R class
for dir in "${MAIN_AARS[@]}"; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  # an AAR's R.txt lists the R fields its code uses (its own and its dependencies' resources)
  if [ -s "$dir/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$pkg" ]; then LIB_R+=("$pkg"$'\t'"$dir/R.txt"); fi
  fi
done
RES_ARGS+=(-S "$COMPAT_RES")
# the app's other packages that share its res folder get aapt's full R, like the app itself
EXTRA_ARGS=()
if [ -n "$EXTRA_APP_PACKAGES" ]; then EXTRA_ARGS=(--extra-packages "$EXTRA_APP_PACKAGES"); fi
ASSET_ARGS=()
if [ -d "$ASSETS_DIR" ]; then ASSET_ARGS=(-A "$ASSETS_DIR"); fi

# R goes to a new folder first and replaces $R_DIR only when it differs, so that an unchanged
# R.java keeps its time and kotlinc and javac compile nothing again
R_NEW="$R_DIR.new"
rm -rf "$R_NEW" && mkdir -p "$R_NEW"
AAPT_CMD=("$AAPT" package -f -m
  --auto-add-overlay
  --no-version-vectors
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK"
  -M "$MANIFEST"
  -I "$FRAMEWORK_RES"
  "${RES_ARGS[@]}"
  "${ASSET_ARGS[@]}"
  "${EXTRA_ARGS[@]}"
  --output-text-symbols "$OUT"
  -J "$R_NEW"
  -F "$OUT/resources.ap_")
printf '%q ' "${AAPT_CMD[@]}" > "$OUT/aapt-command.txt"; echo >> "$OUT/aapt-command.txt"
"${AAPT_CMD[@]}"

# ---- 3b: a small R class per AAR package: only the fields its R.txt names, with the app's
# final ids from aapt's R.txt (what the Android Gradle plugin does; aapt's --extra-packages
# would copy the whole 2.5 MB R into every package and javac would spend ~10 s on it)
MISSING=0
for entry in "${LIB_R[@]}"; do
  pkg="${entry%%$'\t'*}"; rtxt="${entry#*$'\t'}"
  [ "$pkg" = "$APP_PACKAGE" ] && continue
  out="$R_NEW/${pkg//.//}/R.java"
  mkdir -p "$(dirname "$out")"
  awk 'FNR==NR { v[$2" "$3]=$0; next }
       { k=$2" "$3; if (k in v) print v[k]; else { print FILENAME ": " k > "/dev/stderr" } }' \
      "$OUT/R.txt" "$rtxt" 2>>"$OUT/r-missing.txt" \
    | sort -s -k2,2 \
    | awk -v pkg="$pkg" '
        BEGIN { print "package " pkg ";\n\n/** Generated from the AAR R.txt with the app ids. */\npublic final class R {" }
        $2 != cur { if (cur != "") print "  }"; cur = $2; print "  public static final class " cur " {" }
        $1 == "int[]" { v = $0; sub(/^[^{]*[{]/, "", v); sub(/[}].*$/, "", v); print "    public static final int[] " $3 " = {" v "};"; next }
        { print "    public static final int " $3 " = " $4 ";" }
        END { if (cur != "") print "  }"; print "}" }' > "$out"
done
if [ -s "$OUT/r-missing.txt" ]; then
  # v31+-only resources dropped for aapt 10 (material's dynamic colours), or resources a newer
  # dependency no longer has: code that reads such a field would fail with NoSuchFieldError
  echo "aapt: $(sort -u "$OUT/r-missing.txt" | wc -l) fields named in AAR R.txt files have no resource (list: $OUT/r-missing.txt)"
fi
if diff -rq "$R_NEW" "$R_DIR" >/dev/null 2>&1; then rm -rf "$R_NEW"; else rm -rf "$R_DIR" && mv "$R_NEW" "$R_DIR"; fi

# ---- 4: Robolectric's build-system properties ------------------------------------------
cat > "$TEST_RES_DIR/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
echo "aapt: $(find "$R_DIR" -name R.java | wc -l) R.java files, resources.ap_ $(du -h "$OUT/resources.ap_" | cut -f1)"

#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources), from the project root.
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}: their classes go
# into target/classes (main) or target/test-classes (test only), their res/ to aapt. Builds the
# local contact database assets/ContactsDb from src/main/sql/ContactsDb.sql, then runs Debian's
# aapt to make R (the app's and each library's) and target/resources.ap_ for Robolectric.
set -euo pipefail
FRAMEWORK_RES="$1"
T=target
rm -rf "$T/aar-unpacked" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/assets"

res_args=()
packages=()
unpack() { # $1 aar, $2 classes folder
  local name dir
  name=$(basename "$1" .aar)
  dir="$T/aar-unpacked/$name"
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
  done
  if [ "$2" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    local pkg
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.recyclerview.R stands in src/main/java as written.
    [ "$pkg" != "androidx.recyclerview" ] && packages+=("$pkg")
  fi
  return 0
}
for aar in "$T"/aar/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

# The local database that ContactDatabase and IndustryDatabase copy from the assets.
(cd src/main/sql && sqlite3 "../../../$T/assets/ContactsDb" < ContactsDb.sql)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -S src/main/res "${res_args[@]}" -A "$T/assets" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$extra"

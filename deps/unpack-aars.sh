#!/usr/bin/env bash
# Unpacks each AAR listed (':'-separated, in resolution order) into OUT/aars/NAME, puts its classes.jar and
# libs/*.jar into OUT/classes, and writes OUT/aars-res.txt: "res-dir package" per AAR that has resources.
set -euo pipefail
list=$1 out=$2
mkdir -p "$out/aars" "$out/classes"
: > "$out/aars-res.txt"
IFS=: read -ra aars < "$list" || true
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$out/aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes" -x module-info.class >/dev/null 2>&1 || true
    done
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && echo "$dir/res $pkg" >> "$out/aars-res.txt"
done
true

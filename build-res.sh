#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the classes of each AAR that Maven copied to
# target/aars onto the class path (androidx.test's onto the tests'), then links src/main/res
# with the AARs' resources through Debian's aapt, which writes R and target/resources.ap_.
set -eu
out=target/aar; gen=target/generated-sources/r
rm -rf "$out"; mkdir -p "$out" "$gen" target/classes target/test-classes
res=(); pkgs=()
for aar in target/aars/*.aar; do
  dir=$out/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  case $dir in */androidx.test*) classes=target/test-classes ;; *) classes=target/classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_

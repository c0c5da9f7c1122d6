#!/usr/bin/env bash
# Android resources for a Maven + Robolectric build, with Debian's aapt (v1) instead of an Android SDK.
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin listed the AARs:
#   aapt-build.sh <basedir> <builddir> <local-maven-repo> <android-all.jar>
#  a) unzips every AAR (rewriting aapt2-only syntax); app AARs' classes.jar (+ libs/*.jar) go to
#     <builddir>/classes (javac + tests see them), test-only AARs' to <builddir>/aar/test-classes
#  b) builds <builddir>/aapt/framework-extra.apk: the public framework resources added after API 29
#     (names + IDs from android-all's android.R), so AARs that use e.g. android:lStar still compile
#  c) aapt: app res + every AAR res (overlays, app first) -> R.java of the app, a subclass stub R
#     for each AAR package, and <builddir>/aapt/resources.ap_ (binary resources) for Robolectric
#  d) writes com/android/tools/test_config.properties, which Robolectric reads to find them.
set -euo pipefail
base=$(cd "${1:-.}" && pwd)
out=${2:-$base/target}
repo=${3:-$HOME/.m2/repository}
android_all=${4:-}
pkg=com.qualadex.android
fw=/usr/share/android-framework-res/framework-res.apk   # API 29 framework resources (Debian)
manifest=$base/src/main/AndroidManifest.xml
mkdir -p "$out/aapt"

# Tools (Debian packages). As root, install them if missing.
if ! command -v aapt >/dev/null || [ ! -f "$fw" ] || ! command -v unzip >/dev/null; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get install -y -q aapt android-framework-res unzip >/dev/null 2>&1 ||
      { apt-get update -q >/dev/null && apt-get install -y -q aapt android-framework-res unzip >/dev/null; }
  else
    echo "aapt-build.sh: install the Debian packages aapt android-framework-res unzip" >&2; exit 1
  fi
fi

# AARs are built with aapt2, which accepts syntax that aapt v1 rejects. Rewrite it in each AAR's res/:
#  <id name="x"/>                         -> <item type="id" name="x"/>
#  <attr format="f" name="android:a"/>    -> <attr name="android:a"/>   (styleable reusing a framework attr)
#  "@id/x" outside values/                -> "@+id/x"                   (aapt1: no forward id references)
#  <dimen name="x">30%</dimen>            -> <item type="dimen" format="fraction" ...>
#  <macro name="m">v</macro>, @macro/m    -> v inlined, definition dropped
aapt2_to_aapt1() {
  local res=$1/res
  [ -d "$res" ] || return 0
  find "$res" -path '*/values*' -name '*.xml' -exec perl -pi -e '
    s{<id(\s+name="[^"]*"\s*)/>}{<item type="id"$1/>}g;
    s{<attr\s+format="[^"]*"\s+(name="android:[^"]*")}{<attr $1}g;
    s{<attr\s+(name="android:[^"]*")\s+format="[^"]*"}{<attr $1}g;
    s{<dimen\s+name="([^"]*)">\s*(-?[0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;' {} +
  find "$res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
  if grep -rqs '<macro ' "$res"; then
    find "$res" -name '*.xml' -print0 | xargs -0 perl -0777 -e '
      my (%m, %t);
      for my $f (@ARGV) { open my $h, "<", $f or die $!; local $/; $t{$f} = <$h>;
        $m{$1} = $2 while $t{$f} =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}sg }
      for my $f (@ARGV) { my $s = $t{$f};
        $s =~ s{\s*<macro\s+name="[^"]+"\s*>.*?</macro>}{}sg;
        1 while $s =~ s{\@macro/([\w.]+)}{exists $m{$1} ? $m{$1} : die "undefined macro $1\n"}ge;
        if ($s ne $t{$f}) { open my $w, ">", $f or die $!; print $w $s } }'
  fi
}

# a) AARs, in Maven's order. Sets $dirs to the exploded directory of each.
explode() { # <list file written by dependency:build-classpath> <classes dest>
  dirs=(); mkdir -p "$2/.aar-stamps"
  [ -s "$1" ] || return 0
  local aar rel dir jar list
  IFS=: read -r -a list < "$1" || true   # (the file has no trailing newline)
  for aar in "${list[@]}"; do
    rel=${aar#"$repo"/}; dir=$out/aar/exploded/${rel%/*}
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      aapt2_to_aapt1 "$dir"; touch "$dir/.done"
    fi
    local stamp=$2/.aar-stamps/${rel//\//_}
    if [ ! -f "$stamp" ]; then
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' >/dev/null 2>&1 || [ $? -eq 11 ]   # 11: no manifest
      done
      touch "$stamp"
    fi
    dirs+=("$dir")
  done
}
explode "$out/aar/test.txt" "$out/aar/test-classes"
explode "$out/aar/main.txt" "$out/classes"

# b) framework-extra.apk (package "android", same IDs as the real SDK 35 framework that Robolectric
#    loads at run time; the values are dummies, only names/IDs matter at compile time).
extra_fw=()
if [ -n "$android_all" ] && [ -f "$android_all" ]; then
  fx=$out/aapt/framework-extra
  if [ ! -f "$fx.apk" ]; then
    rm -rf "$fx"; mkdir -p "$fx/res/values"
    aapt dump resources "$fw" 2>/dev/null |
      awk '$1 == "spec" { r = $4; sub(/^android:/, "", r); sub(/:$/, "", r); gsub(/\./, "_", r); print r }' > "$fx/api29.txt"
    classes=$(unzip -Z1 "$android_all" 'android/R$*.class' | grep -v styleable | sed 's|/|.|g; s|\.class$||')
    # shellcheck disable=SC2086
    javap -constants -cp "$android_all" $classes |
      awk '/^public final class android\.R\$/ { t = $4; sub(/.*\$/, "", t) }
           /public static final int .* = / { v = $7; sub(/;/, "", v); printf "%s/%s 0x%08x\n", t, $5, v }' |
      awk 'NR == FNR { have[$1]; next } !($1 in have)' "$fx/api29.txt" - > "$fx/new.txt"
    awk -v pub="$fx/res/values/public.xml" -v defs="$fx/res/values/defs.xml" '
      BEGIN { print "<resources>" > pub; print "<resources>" > defs }
      { split($1, r, "/"); t = r[1]; n = r[2]; d = "" }
      t == "attr" && n == "lStar" { d = "<attr name=\"lStar\" format=\"float\"/>" }
      t == "attr" && d == "" { d = "<attr name=\"" n "\" format=\"reference|color|dimension|float|integer|boolean|string|fraction\"/>" }
      t == "color"    { d = "<color name=\"" n "\">#ff000000</color>" }
      t == "string"   { d = "<string name=\"" n "\"></string>" }
      t == "id"       { d = "<item type=\"id\" name=\"" n "\"/>" }
      t == "bool"     { d = "<bool name=\"" n "\">false</bool>" }
      t == "dimen"    { d = "<dimen name=\"" n "\">0dp</dimen>" }
      t == "integer"  { d = "<integer name=\"" n "\">0</integer>" }
      t == "array"    { d = "<array name=\"" n "\"/>" }
      t == "drawable" { d = "<drawable name=\"" n "\">#00000000</drawable>" }
      d != "" { print "  <public type=\"" t "\" name=\"" n "\" id=\"" $2 "\"/>" > pub; print "  " d > defs }
      END { print "</resources>" > pub; print "</resources>" > defs }' "$fx/new.txt"
    echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$fx/AndroidManifest.xml"
    aapt package -f -x -M "$fx/AndroidManifest.xml" -S "$fx/res" -F "$fx.apk.tmp" && mv "$fx.apk.tmp" "$fx.apk"
  fi
  extra_fw=(-I "$fx.apk")
fi

# c) aapt. -S order = precedence (app, then AARs in dependency order); --auto-add-overlay merges them.
res=(-S "$base/src/main/res")
pkgs=()
for dir in "${dirs[@]}"; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then   # the library's code reads <its package>.R
    p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && [ "$p" != "$pkg" ] && pkgs+=("$p")
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
gen=$out/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen"
# framework-extra.apk shares package id 0x01 with framework-res.apk: aapt warns about that on every
# lookup of one of its IDs ("ResourceType W ...", "Package not found for resource #01..."); the full
# output stays in target/aapt/aapt.log, the rest is shown.
rc=0
aapt package -f -m --auto-add-overlay --custom-package "$pkg" \
  -M "$manifest" -I "$fw" "${extra_fw[@]}" "${res[@]}" "${assets[@]}" \
  -J "$gen" -F "$out/aapt/resources.ap_" > "$out/aapt/aapt.log" 2>&1 || rc=$?
grep -v -e '^ResourceType W ' -e '^warning: Package not found for resource #01' "$out/aapt/aapt.log" >&2 || true
[ "$rc" = 0 ] || { echo "aapt-build.sh: aapt failed ($rc)" >&2; exit "$rc"; }

# One R for everyone: the app's R classes are made non-final, and each library package gets
# `class R { static class attr extends <app>.R.attr {} ... }`: the JVM resolves a library's
# getstatic <lib>/R$attr.x through the superclass. (aapt --extra-packages would write a full copy
# of the app's R.java per package: ~3 MB each, seconds of aapt and javac time.)
appr=$gen/${pkg//.//}/R.java
sed -i 's/public static final class /public static class /' "$appr"
kinds=$(sed -n 's/^    public static class \([a-z_]*\) {$/\1/p' "$appr")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  mkdir -p "$gen/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for k in $kinds; do echo "  public static final class $k extends $pkg.R.$k {}"; done
    echo "}"; } > "$gen/${p//.//}/R.java"
done

# d) Where Robolectric finds manifest and resources (the keys Robolectric 4.18's DefaultManifestFactory reads).
cfg=$out/generated-test-resources/aapt/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$out/aapt/resources.ap_
android_custom_package=$pkg
EOF

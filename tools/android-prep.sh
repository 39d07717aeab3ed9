#!/usr/bin/env bash
# Android side of the Maven build (run by exec-maven-plugin at generate-sources):
#  1. target/src-main: a tree of links to src/main/java without the paths that pom.xml's build.excluded lists;
#     the npm package jmespath's script into target/generated-resources/npm (a resource folder of pom.xml);
#  2. the AARs fetched into target/aars/{main,test}: unzipped to target/aar/<name>, their classes onto the class paths;
#  3. their resources mended for Debian's aapt v1 (fix_res);
#  4. the manifests merged (tools/MergeManifests.java) into target/AndroidManifest.xml;
#  5. a framework stub APK holding the android: resources newer than framework-res.apk (API 29), with their real ids;
#  6. aapt links src/main/res with the AARs' res into target/resources.ap_ and writes the app's R.java;
#  7. an R.java for each library package (from its AAR's R.txt) and for the app's own module packages;
#  8. com/android/tools/test_config.properties, which tells Robolectric where the resources and manifest are.
# Steps 2 to 8 are skipped when neither the AARs nor src/main/res, the manifest or tools/ changed.
set -euo pipefail
pkg=$1
excluded=${2:-}
modules="com.torlanix.module.base com.torlanix.module.coupon com.torlanix.module.login com.torlanix.module.shoppingcart"
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk

# 1. sources
rm -rf "$t/src-main"
mkdir -p "$t/src-main"
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||') | while read -r f; do
  skip=
  for e in $excluded; do
    case "$f" in "$e"|"$e"/*) skip=1; break ;; esac
  done
  [ -n "$skip" ] && continue
  mkdir -p "$t/src-main/$(dirname "$f")"
  ln -s "$root/src/main/java/$f" "$t/src-main/$f"
done

# 1b. the JMESPath library that the DC engine loads (QuasaTraApp.JMESPATH_SCRIPT): the npm package, pinned
jmespath=0.16.0
npmdir=$t/npm/node_modules/jmespath
if ! grep -qs "\"version\": \"$jmespath\"" "$npmdir/package.json"; then
  npm install --prefix "$t/npm" --no-save --no-package-lock --no-audit --no-fund "jmespath@$jmespath" >/dev/null
fi
mkdir -p "$t/generated-resources/npm/morpheus"
cp "$npmdir/jmespath.js" "$t/generated-resources/npm/morpheus/jmespath.js"
cp "$npmdir/LICENSE" "$t/generated-resources/npm/morpheus/jmespath.LICENSE"

stamp=$( { ls -l "$t"/aars/*/*.aar | awk '{print $5, $NF}'; find src/main/res src/main/AndroidManifest.xml tools -type f | sort | xargs md5sum; } )
if [ -f "$t/prep.stamp" ] && [ -f "$t/resources.ap_" ] && [ "$stamp" = "$(cat "$t/prep.stamp")" ]; then
  echo "android-prep: up to date"
  exit 0
fi
rm -rf "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/framework-stub" "$t/prep.stamp"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

# 2. AARs
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-classes
  for aar in "$t"/aars/$kind/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    echo "$kind" > "$d/.kind"
  done
done

# 3. aapt v1 cannot read some aapt2-era resource forms: rewrite them in the unzipped copies.
fix_res() {
  local res=$1
  find "$res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -pi -e '
    s#<id name="([^"]*)"\s*/>#<item name="$1" type="id"/>#g;
    s#<id name="([^"]*)"\s*>\s*</id>#<item name="$1" type="id"/>#g;
    s#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g;
    s#<attr format="[^"]*" (name="android:[^"]*")#<attr $1#g;
    s#<dimen name="([^"]*)">(-?[0-9.]+%)</dimen>#<item name="$1" type="dimen" format="fraction">$2</item>#g;'
  find "$res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's#"\@id/#"\@+id/#g'
}
macros=$t/macros.txt
: > "$macros"
for res in "$t"/aar/*/res; do
  [ -d "$res" ] || continue
  fix_res "$res"
  { grep -rhoP '<macro name="[^"]*">[^<]*</macro>' "$res" || true; } | perl -ne 'print "$1\t$2\n" if /<macro name="([^"]*)">([^<]*)<\/macro>/' >> "$macros"
done
if [ -s "$macros" ]; then
  for res in "$t"/aar/*/res; do
    [ -d "$res" ] || continue
    { grep -rlE '@macro/|<macro ' "$res" || true; } | xargs -r perl -pi -e '
      BEGIN { open(M, "<", "'"$macros"'"); while (<M>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
      for my $i (1..3) { s#\@macro/([A-Za-z0-9_.]+)#exists $m{$1} ? $m{$1} : "\@macro/$1"#ge }
      $_ = "" if /<macro /;'
  done
fi

# 4. manifests
manifests=()
for d in "$t"/aar/*; do [ -f "$d/AndroidManifest.xml" ] && manifests+=("$d/AndroidManifest.xml"); done
java "$root/tools/MergeManifests.java" "$pkg" src/main/AndroidManifest.xml "$t/AndroidManifest.xml" "${manifests[@]}"

# 5. framework stub
resdirs=(src/main/res)
for res in "$t"/aar/*/res; do [ -d "$res" ] && resdirs+=("$res"); done
android_all=$(find ~/.m2/repository/org/robolectric/android-all -name 'android-all-*.jar' | head -n 1)
aapt dump resources "$framework" | perl -ne 'print "$1\n" if /spec resource 0x\w+ android:(\w+\/\w+):/' | sort -u > "$t/framework-names.txt"
{ grep -rhoP '(?<![\w.])android:\w+(?=\s*=)' "$t/AndroidManifest.xml" "${resdirs[@]}" | sed 's|android:|attr/|'
  grep -rhoP '<(item|attr) name="android:\w+"' "${resdirs[@]}" | sed -E 's|.*android:(\w+)"|attr/\1|'
  grep -rhoP '\?android:(attr/)?\w+' "${resdirs[@]}" | sed -E 's|\?android:(attr/)?|attr/|'
  grep -rhoP '@android:\w+/\w+' "${resdirs[@]}" | sed 's|@android:||'
} | sort -u | comm -23 - "$t/framework-names.txt" > "$t/framework-missing.txt"
stub=$t/framework-stub
mkdir -p "$stub/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$stub/AndroidManifest.xml"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for type in $(cut -d/ -f1 "$t/framework-missing.txt" | sort -u); do
    consts=$(javap -constants -cp "$android_all" "android.R\$$type" 2>/dev/null || true)
    for name in $(grep "^$type/" "$t/framework-missing.txt" | cut -d/ -f2); do
      id=$(echo "$consts" | perl -ne 'printf("0x%08x", $1) if /\s'"$name"' = (-?\d+);/')
      [ -n "$id" ] || continue
      case $type in
        attr) echo "  <attr name=\"$name\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>" ;;
        color) echo "  <color name=\"$name\">#ff000000</color>" ;;
        dimen) echo "  <dimen name=\"$name\">0dp</dimen>" ;;
        style) echo "  <style name=\"$name\"/>" ;;
        *) echo "  <item type=\"$type\" name=\"$name\">0</item>" ;;
      esac
      echo "  <public type=\"$type\" name=\"$name\" id=\"$id\"/>"
    done
  done
  echo '</resources>'
} > "$stub/res/values/values.xml"
aapt package -f -x -M "$stub/AndroidManifest.xml" -S "$stub/res" -F "$stub/framework-stub.apk"

# 6. link
sargs=()
for res in "${resdirs[@]}"; do sargs+=(-S "$res"); done
aargs=()
[ -d src/main/assets ] && aargs=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M "$t/AndroidManifest.xml" "${sargs[@]}" "${aargs[@]}" \
  -I "$framework" -I "$stub/framework-stub.apk" -J "$t/generated-sources/r" --output-text-symbols "$t" \
  -F "$t/resources.ap_" 2>&1 | { grep -v 'ResTable_typeSpec entry count inconsistent\|Package not found for resource #0101\|^ResourceType W' || true; }
[ -f "$t/resources.ap_" ] || { echo "android-prep: aapt failed" >&2; exit 1; }

# 7. library and module R classes: the symbols each package names, with the values of the app's table
write_r() { # package, file of "type name" keys (empty: all), "final" for the app's own modules
  local p=$1 keys=$2 fin=${3:-} out=$t/generated-sources/r/${1//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v p="$p" -v keys="$keys" -v fin="$fin" '
    BEGIN { if (keys != "") while ((getline l < keys) > 0) want[l] = 1 }
    { k = $2 " " $3; if (keys != "" && !(k in want)) next
      v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      decl = ($1 == "int[]") ? "int[]" : (fin == "" ? "int" : "final int")
      body[$2] = body[$2] "    public static " decl " " $3 " = " v ";\n" }
    END { print "package " p ";\n\npublic final class R {"
          for (c in body) printf "  public static final class %s {\n%s  }\n", c, body[c]
          print "}" }' "$t/R.txt" > "$out"
}
declare -A libkeys
for d in "$t"/aar/*; do
  [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] || continue
  p=$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")
  [ -n "$p" ] || continue
  awk '{print $2 " " $3}' "$d/R.txt" >> "$t/aar/keys-$p.txt"
  libkeys[$p]=1
done
for p in "${!libkeys[@]}"; do sort -u -o "$t/aar/keys-$p.txt" "$t/aar/keys-$p.txt"; write_r "$p" "$t/aar/keys-$p.txt"; done
for p in $modules; do write_r "$p" "" final; done

# 8. Robolectric's pointer to the compiled resources
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$t/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=$pkg
EOF
echo "$stamp" > "$t/prep.stamp"
echo "android-prep: done"

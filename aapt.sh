#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-files (classes into target/classes,
# res/ to aapt), then runs Debian's aapt: R.java with final ids for the app's package and every R package
# the code imports, and target/resources.ap_, the resource APK that Robolectric loads.
set -e
cd "$(dirname "$0")"
S=""; X=""
for f in target/aar-files/*.aar; do
  n=$(basename $f .aar); d=target/aar/$n
  if [ ! -d $d ]; then mkdir -p $d; unzip -q -o $f -d $d; [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d target/classes -x 'META-INF/*'
    [ -d $d/res ] && find $d/res -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' {} +; fi
  [ -d $d/res ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); X="$X:$p"
done
# R packages that the project's own files import
X="$X:com.fenlerel.office.common:com.fenlerel.office.resources:com.fenlerel.libfilemng:com.fenlerel.office.res:com.fenlerel.connect.client:com.fenlerel.office:com.fenlerel.networking:com.box.sdk.android:com.facebook:admost.sdk"
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r --extra-packages ${X#:} -F target/resources.ap_
printf 'android_resource_apk=%s\nandroid_custom_package=com.fenlerel.filemano\n' "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
# kotlinc (pom.xml, process-sources) compiles target/kotlin-src: every Java file, for its declarations only,
# and the Kotlin files less the .kt <exclude> lines of pom.xml (a folder's pattern leaves out its Java files only).
rm -rf target/kotlin-src; mkdir -p target/kotlin-src
{ echo '//'; sed -n 's#.*<exclude>\(.*\.kt\)</exclude>.*#\1#p' pom.xml; } > target/excludes.txt
for r in src/main/java stubs target/generated-sources/r; do
  [ -d $r ] || continue
  (cd $r && find . \( -name '*.java' -o -name '*.kt' \) ! -name '*.2.java' | sed 's#^\./##' \
    | awk 'NR==FNR { p[NR]=$0; n=NR; next } /\.kt$/ { for (i = 1; i <= n; i++) if (index($0, p[i]) == 1) next } { print }' "$OLDPWD/target/excludes.txt" - \
    | xargs -r cp --parents -t "$OLDPWD/target/kotlin-src")
done

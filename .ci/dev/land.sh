#!/usr/bin/env bash
# land.sh DIR: in DIR (a copy of the tree), recomputes pom.xml's excludes from a clean target/classes:
# Java fixpoint without Kotlin, then the Kotlin files that compile, then Java again with them, then Kotlin
# again (a second pass lets in the Java files that need Kotlin classes, and the Kotlin files that need those).
set -u

HERE=$(cd "$(dirname "$0")" && pwd)
export KT_EXCL=/tmp/kt_excl.$$
cd "$1"
rm -rf target/classes target/aar target/maven-status
mvn -B -q -o generate-sources >/dev/null 2>&1 || mvn -B -q generate-sources >/dev/null
[ -f /tmp/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=/tmp/cp.txt >/dev/null
find src/main/java -name '*.kt' | sed 's#src/main/java/##' > $KT_EXCL
# Kotlin classes first (with every Java file's declarations), so the first Java fixpoint already sees them
R=~/.m2/repository/org/jetbrains
KCP=$(ls $R/kotlin/kotlin-compiler-embeddable/2.2.21/*.jar $R/kotlin/kotlin-stdlib/2.2.21/kotlin-stdlib-2.2.21.jar $R/kotlin/kotlin-script-runtime/2.2.21/*.jar $R/kotlin/kotlin-reflect/*/kotlin-reflect-*.jar $R/kotlin/kotlin-daemon-embeddable/2.2.21/*.jar $R/intellij/deps/trove4j/*/*.jar $R/kotlinx/kotlinx-coroutines-core-jvm/1.8.1/*.jar $R/annotations/13.0/*.jar 2>/dev/null | tr '\n' ':')
if [ -n "$KCP" ]; then
  { find src/main/java stubs target/generated-sources/r -name '*.java' ! -name '*.2.java'; find src/main/java -name '*.kt'; } > /tmp/ktargs.$$
  java -Xmx4g -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -jvm-target 17 -no-stdlib -nowarn -d target/classes -classpath "$(cat /tmp/cp.txt):target/classes" @/tmp/ktargs.$$ > /tmp/ktpre.$$ 2>&1 && echo "kotlin first: ok" || echo "kotlin first: failed"
fi
python3 "$HERE"/fixpoint.py /tmp/excl.$$ 2>/dev/null
python3 "$HERE"/mkexcl.py /tmp/excl.$$
for pass in 1 2; do
  # drop all kt excludes, let kotlinc decide
  sed -i '/<exclude>[^<]*\.kt<\/exclude>/d' pom.xml
  for round in 1 2 3 4 5 6 7 8 9 10 11 12; do
    mvn -B -o compile > /tmp/land_c.$$ 2>&1
    grep -q 'BUILD SUCCESS' /tmp/land_c.$$ && break
    bad=$(grep -E '\.kt:[0-9]+:[0-9]+: error' /tmp/land_c.$$ | grep -oE 'kotlin-src/[^:]+\.kt' | sed 's#kotlin-src/##' | sort -u)
    if [ -n "$bad" ]; then
      for b in $bad; do sed -i "s#          </excludes>#            <exclude>$b</exclude>\n          </excludes>#" pom.xml; done
    else
      # javac errors: recompute the Java fixpoint with the Kotlin classes that compiled
      grep -oE '<exclude>[^<]*\.kt</exclude>' pom.xml | sed 's#</\?exclude>##g' > $KT_EXCL
      python3 "$HERE"/fixpoint.py /tmp/excl.$$ 2>/dev/null
      python3 "$HERE"/mkexcl.py /tmp/excl.$$
    fi
  done
  grep -q 'BUILD SUCCESS' /tmp/land_c.$$ || break
  [ $pass = 2 ] && break
  # second pass: the Java files that compile now that the Kotlin classes exist
  grep -oE '<exclude>[^<]*\.kt</exclude>' pom.xml | sed 's#</\?exclude>##g' > $KT_EXCL
  python3 "$HERE"/fixpoint.py /tmp/excl.$$ 2>/dev/null
  python3 "$HERE"/mkexcl.py /tmp/excl.$$
done
grep -q 'BUILD SUCCESS' /tmp/land_c.$$ || { echo "land: build still fails"; grep -E 'ERROR|error:' /tmp/land_c.$$ | head -20; exit 1; }
grep -c '<exclude>' pom.xml

#!/usr/bin/env bash
# land.sh DIR: in DIR (a copy of the tree with target/ from a build), recomputes pom.xml's excludes:
# Java fixpoint without Kotlin, then Kotlin files that compile, then Java again with them.
set -u
HERE=$(cd "$(dirname "$0")" && pwd)
export KT_EXCL=/tmp/kt_excl.$$
cd "$1"
mvn -B -q -o generate-sources >/dev/null 2>&1 || mvn -B -q generate-sources >/dev/null
[ -f /tmp/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=/tmp/cp.txt >/dev/null
find src/main/java -name '*.kt' | sed 's#src/main/java/##' > $KT_EXCL


python3 "$HERE"/fixpoint.py /tmp/excl.$$ 2>/dev/null
python3 "$HERE"/mkexcl.py /tmp/excl.$$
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
grep -q 'BUILD SUCCESS' /tmp/land_c.$$ || { echo "land: build still fails"; grep -E 'ERROR|error:' /tmp/land_c.$$ | head -20; exit 1; }
grep -c '<exclude>' pom.xml

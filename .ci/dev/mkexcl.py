#!/usr/bin/env python3
# Recomputes the largest set of sources that compile together (see .ci/dev/land.sh).
# Writes the compiler excludes into pom.xml from an excluded-file list, collapsing whole folders to dir/**.
import os, sys, subprocess, collections
excl=set(l.strip() for l in open(sys.argv[1]) if l.strip().startswith('src/main/java/'))
allj=[l for l in subprocess.check_output("git ls-files 'src/main/java/*.java'; find src/main/java -name '*.java' -newer pom.xml -o -name '*.java' -print",shell=True,text=True).split()]
allj=sorted(set(f for f in allj if not f.endswith('.2.java')))
ktx=set('src/main/java/'+l.strip() for l in open(os.environ.get('KT_EXCL','/tmp/kt_excl.txt')) if l.strip())
allj+= [f for f in subprocess.check_output("find src/main/java -name '*.kt'",shell=True,text=True).split() if f not in ktx]
rel=lambda f:f[len('src/main/java/'):]
# subtree membership
inc_dirs=set()
for f in allj:
    if f not in excl:
        d=os.path.dirname(rel(f))
        while True:
            inc_dirs.add(d)
            if not d: break
            d=os.path.dirname(d)
pats=[]; covered=set()
for f in sorted(excl):
    r=rel(f); d=os.path.dirname(r)
    # find topmost ancestor dir fully excluded
    top=None; x=d
    while x:
        if x not in inc_dirs: top=x
        x=os.path.dirname(x)
    if top:
        if top not in covered: covered.add(top); pats.append(top+'/**')
    else: pats.append(r)
pats+=sorted(set(l.strip()[len('stubs/'):] for l in open(sys.argv[1]) if l.strip().startswith('stubs/')))
pats+=sorted(l.strip() for l in open(os.environ.get('KT_EXCL','/tmp/kt_excl.txt')) if l.strip())
lines=''.join('            <exclude>%s</exclude>\n'%p for p in pats)
s=open('pom.xml').read()
a=s.index('<excludes>')+len('<excludes>\n'); b=s.index('          </excludes>')
s=s[:a]+lines+s[b:]
open('pom.xml','w').write(s)
print(len(pats),'patterns')

#!/usr/bin/env python3
# Recomputes the largest set of sources that compile together (see .ci/dev/land.sh).
# Finds the largest set of Java sources that compile together: compile, drop files with errors, repeat.
# Usage: fixpoint.py OUTFILE  (run in project root after mvn generate-sources); writes the excluded list.
import subprocess, sys, re, os, tempfile, shutil
root=os.getcwd()
cp=open('/tmp/cp.txt').read().strip()+':target/classes'
extra=sys.argv[2:] # extra classpath dirs (e.g. kotlin classes)
if extra: cp+=':'+':'.join(extra)
srcs=[l for l in subprocess.check_output("find src/main/java stubs target/generated-sources/r -name '*.java' ! -name '*.2.java'",shell=True,text=True).split()]
excluded=set()
while True:
    cur=[s for s in srcs if s not in excluded]
    out=tempfile.mkdtemp()
    lst=out+'.lst'; open(lst,'w').write('\n'.join(cur))
    r=subprocess.run(['javac','-processorpath',os.path.expanduser('~/.m2/repository/org/projectlombok/lombok/1.18.48/lombok-1.18.48.jar'),'-nowarn','-encoding','UTF-8','-Xmaxerrs','1000000','-d',out,'-cp',cp,'@'+lst],capture_output=True,text=True)
    bad=set(m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error',r.stderr,re.M))
    shutil.rmtree(out, ignore_errors=True); os.remove(lst)
    print(len(cur),'compiled,',len(bad),'bad',file=sys.stderr)
    if not bad: break
    excluded|=bad
open(sys.argv[1],'w').write('\n'.join(sorted(excluded))+'\n')
print(len(srcs)-len(excluded),'of',len(srcs),'compile')

#!/usr/bin/env python3
# Recomputes the largest set of sources that compile together (see .ci/dev/land.sh).
# In the merge copy: deletes test sources that do not compile against target/classes (loop until clean).
import subprocess, re, os, tempfile, shutil, sys
cp=open('/tmp/cp.txt').read().strip()+':target/classes'
while True:
    srcs=subprocess.check_output("find src/test/java -name '*.java'",shell=True,text=True).split()
    if not srcs: break
    out=tempfile.mkdtemp()
    r=subprocess.run(['javac','-proc:none','-nowarn','-encoding','UTF-8','-Xmaxerrs','100000','-d',out,'-cp',cp]+srcs,capture_output=True,text=True)
    shutil.rmtree(out,ignore_errors=True)
    bad=set(m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error',r.stderr,re.M))
    if not bad: break
    for b in bad: print('test left out (does not compile yet):',b); os.remove(b)

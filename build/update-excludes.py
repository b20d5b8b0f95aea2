#!/usr/bin/env python3
"""Rewrites pom.xml's exclude list: the files under src/main/java that compile with all the others that do.
Starts from every file, drops each file javac reports an error in, and repeats until the rest compiles.
Usage: python3 build/update-excludes.py   (after `bash build/compile-all.sh` has made target/classpath.txt)"""
import glob, os, re, subprocess, sys, tempfile
base = os.path.dirname(os.path.dirname(os.path.abspath(__file__))); os.chdir(base)
t = 'target'; cp = open(t + '/classpath.txt').read().strip()
cp += ''.join(':' + j for j in glob.glob(t + '/aar/main/*/classes.jar') + glob.glob(t + '/aar/main/*/libs/*.jar'))
lombok = next(p for p in cp.split(':') if '/lombok-' in p)
work = tempfile.mkdtemp()
env = dict(os.environ, GEN_DIR=work + '/gen', R_DIR=work + '/r', APK_OUT=work + '/res.ap_')
subprocess.run(['bash', 'build/android-res.sh', base, t], env=env, check=True, capture_output=True)
extra = glob.glob('stubs/**/*.java', recursive=True) + glob.glob(work + '/r/**/*.java', recursive=True)
files = sorted(glob.glob('src/main/java/**/*.java', recursive=True))
while True:
    with open(work + '/files', 'w') as f: f.write('\n'.join(files + extra))
    r = subprocess.run(['javac', '--release', '17', '-encoding', 'UTF-8', '-nowarn', '-Xmaxerrs', '1000000',
                        '-XDshould-stop.ifError=FLOW', '-implicit:none', '-sourcepath', work + '/none',
                        '-processorpath', lombok, '-cp', cp, '-d', work + '/classes', '@' + work + '/files'],
                       capture_output=True, text=True)
    bad = set(re.findall(r'^(\S+\.java):\d+: error:', r.stdout + r.stderr, re.M))
    if not bad: break
    if bad - set(files):
        sys.exit('errors outside src/main/java:\n' + '\n'.join(sorted(bad - set(files))))
    files = [f for f in files if f not in bad]
    print('%d files still in' % len(files), flush=True)
excluded = sorted(set(glob.glob('src/main/java/**/*.java', recursive=True)) - set(files))
pom = open('pom.xml').read()
lines = ''.join('            <exclude>%s</exclude>\n' % f[len('src/main/java/'):] for f in excluded)
pom = re.sub(r'(<!--EXCLUDES-BEGIN-->\n).*?(\s*<!--EXCLUDES-END-->)', lambda m: m.group(1) + lines.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print('%d files in the build, %d excluded' % (len(files), len(excluded)))

#!/usr/bin/env bash
# Compiles every file under src/main/java and stubs/ (the exclude list ignored) and prints all errors,
# grouped by file. Usage: bash build/compile-all.sh [OUT_FILE]   (default target/all-errors.txt)
# Needs one `mvn generate-sources` first (dependencies, AARs). Safe to run several at once.
set -uo pipefail
BASE="$(cd "$(dirname "$0")/.." && pwd)"; T="$BASE/target"; OUT="${1:-$T/all-errors.txt}"
cd "$BASE"
if [ ! -s "$T/classpath.txt" ]; then
  mvn -B -q dependency:build-classpath -Dmdep.outputFile="$T/classpath.txt" -Dmdep.includeScope=test >/dev/null
fi
[ -d "$T/aar/main" ] || mvn -B -q generate-sources >/dev/null
work="$(mktemp -d)"; trap 'cp "$work/javac.log" "$T/javac-all.log" 2>/dev/null; rm -rf "$work"' EXIT
GEN_DIR="$work/gen" R_DIR="$work/r" APK_OUT="$work/res.ap_" bash build/android-res.sh "$BASE" "$T" > "$work/aapt.log" 2>&1 \
  && ok=1 || { ok=0; echo "aapt failed (using the last R that built):"; cat "$work/aapt.log"; rm -rf "$work/r"; cp -r "$T/r-last-good" "$work/r" 2>/dev/null; }
[ "$ok" = 0 ] || { rm -rf "$T/r-last-good.$$"; cp -r "$work/r" "$T/r-last-good.$$" && rm -rf "$T/r-last-good" && mv "$T/r-last-good.$$" "$T/r-last-good"; }
cp="$(cat "$T/classpath.txt")"
for j in "$T"/aar/main/*/classes.jar "$T"/aar/main/*/libs/*.jar; do [ -f "$j" ] && cp="$cp:$j"; done
lombok="$(tr ':' '\n' < "$T/classpath.txt" | grep '/lombok-' | head -1)"
{ find src/main/java stubs -name '*.java'; find "$work/r" -name '*.java'; } > "$work/files"
javac --release 17 -encoding UTF-8 -nowarn -Xmaxerrs 1000000 -Xmaxwarns 0 -XDshould-stop.ifError=FLOW \
  -implicit:none -processorpath "$lombok" -cp "$cp" -d "$work/classes" @"$work/files" > "$work/javac.log" 2>&1
python3 - "$work/javac.log" "$OUT" "$BASE" <<'PY'
import re, sys, collections
log, out, base = sys.argv[1], sys.argv[2], sys.argv[3] + '/'
by = collections.OrderedDict(); cur = None
for line in open(log, encoding='utf-8', errors='replace'):
    m = re.match(r'^(\S+\.java):\d+: error:', line)
    if m:
        cur = m.group(1).replace(base, ''); by.setdefault(cur, []).append(line.replace(base, ''))
    elif cur and not re.match(r'^\d+ errors?$', line):
        by[cur][-1] += line
with open(out, 'w') as f:
    for k in sorted(by):
        f.write('=== %s (%d)\n' % (k, len(by[k]))); f.writelines(by[k])
total = sum(len(v) for v in by.values())
print('%d errors in %d files; details in %s' % (total, len(by), out))
PY

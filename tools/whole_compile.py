#!/usr/bin/env python3
"""Compiles the whole main version, whether in the build yet or not, and prints the compile errors
counted per file, with the total. The main version is every file under src/main/java but those
that tools/older-files.txt names, with stubs/ and the generated R classes.
With --all it compiles every file under src/main/java, in the build or not, and then lists each file
that tools/older-files.txt leaves out with its error count and the reason README gives for it.
Run from the project's root: python3 tools/whole_compile.py [--all] [-v]   (-v also prints the errors)"""
import collections, os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
subprocess.run(['mvn', '-q', '-B', 'generate-sources', 'dependency:build-classpath', '-Dmdep.includeScope=compile',
                '-Dmdep.outputFile=target/classpath.txt'], check=True)
older = [l.strip() for l in open('tools/older-files.txt') if l.strip() and not l.startswith('#')]


def is_older(rel):
    return rel in older or os.path.dirname(rel) + '/' in older


sources = []
for base in ['src/main/java', 'stubs/src/main/java', 'target/generated-sources/r']:
    for d, _, files in os.walk(base):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), base)
            if f.endswith('.java') and ('--all' in sys.argv or not (base == 'src/main/java' and is_older(rel))):
                sources.append(os.path.join(d, f))
os.makedirs('target/whole', exist_ok=True)
with open('target/whole/sources.txt', 'w') as f:
    f.write('\n'.join(sources))
classpath = 'target/classes' + os.pathsep + open('target/classpath.txt').read().strip()
out = subprocess.run(['javac', '-d', 'target/whole/classes', '-cp', classpath, '-encoding', 'UTF-8', '-nowarn',
                      '-proc:none', '-Xmaxerrs', '100000', '-Xlint:none', '@target/whole/sources.txt'],
                     capture_output=True, text=True).stderr
counts = collections.Counter()
for line in out.splitlines():
    m = re.match(r'(\S+\.java):\d+: error:', line)
    if m:
        counts[re.sub(r'^(src/main/java|stubs/src/main/java|target/generated-sources/r)/', '', m.group(1))] += 1
if '-v' in sys.argv:
    print(out)
for name, n in sorted(counts.items(), key=lambda kv: (-kv[1], kv[0])):
    print('%6d  %s' % (n, name))
print('%6d  errors in %d files (%d files compiled)' % (sum(counts.values()), len(counts), len(sources)))
if '--all' in sys.argv:
    readme = open('README.md', encoding='utf-8').read()
    print('\nLeft out of the build (errors, file, README\'s reason):')
    for rel in older:
        m = re.search(r'^- `%s`: (.*)$' % re.escape(rel), readme, re.M)
        print('%6d  %s  %s' % (counts[rel], rel, m.group(1) if m else 'NO REASON IN README'))

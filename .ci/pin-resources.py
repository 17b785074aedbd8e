#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from R.java.

aapt must give each resource the id that R.java names (the code's ids are final constants).
Every resource defined under src/main/res or the pull-to-refresh library's res/ (target/ptr/res,
unpacked by the build) that R.java names is pinned; every id that a layout makes is defined.
Run it after adding or removing a resource: python3 .ci/pin-resources.py
"""
import os
import re
import sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
r_java = os.path.join(root, 'src/main/java/com/syvevex/yuediao/R.java')
res_dirs = [os.path.join(root, 'src/main/res'), os.path.join(root, 'target/ptr/res')]
out = os.path.join(root, 'src/main/res/values')

ids = {}
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+) \{', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-f]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

defined = set()
real = {}
made_ids = set()
for res in res_dirs:
    if not os.path.isdir(res):
        if res == res_dirs[1]:
            sys.exit('target/ptr/res is missing: run the build once (mvn generate-sources) first')
        continue
    for folder in sorted(os.listdir(res)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            text = open(path, encoding='utf-8', errors='ignore').read() if name.endswith('.xml') else ''
            made_ids.update(re.findall(r'@\+id/(\w+)', text))
            if kind != 'values':
                defined.add((kind, name.split('.')[0]))
            elif name not in ('public.xml', 'ids.xml'):
                for tag, attrs in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|attr|item|bool|integer|plurals)\b([^>]*)>', text):
                    n = re.search(r'name="([^"]+)"', attrs)
                    if not n:
                        continue
                    t = re.search(r'type="(\w+)"', attrs)
                    if tag == 'item':
                        if not t:
                            continue
                        tag = t.group(1)
                    elif tag.endswith('array'):
                        tag = 'array'
                    if tag == 'attr' and ':' in n.group(1):
                        continue
                    real[(tag, n.group(1).replace('.', '_'))] = n.group(1)
                    defined.add((tag, n.group(1).replace('.', '_')))
defined |= {('id', i) for i in made_ids}

pins = sorted((ids[k], k) for k in defined if k in ids)
with open(os.path.join(out, 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by .ci/pin-resources.py: the ids of R.java -->\n<resources>\n')
    for value, (kind, name) in pins:
        f.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, real.get((kind, name), name), value))
    f.write('</resources>\n')
with open(os.path.join(out, 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by .ci/pin-resources.py: ids that layouts make -->\n<resources>\n')
    for name in sorted(i for i in made_ids if ('id', i) in ids):
        f.write('    <item type="id" name="%s"/>\n' % name)
    f.write('</resources>\n')
missing = sorted('%s/%s' % k for k in defined if k not in ids and k[0] != 'id')
if missing:
    print('not in R.java (left unpinned):', ' '.join(missing))
print('pinned', len(pins))

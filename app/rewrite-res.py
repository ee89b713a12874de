#!/usr/bin/env python3
"""Copies each library's res/ so that Debian's aapt v1 (against the API 29 framework-res) links it.

Usage: rewrite-res.py AARS_RES_LIST OUT_DIR FRAMEWORK_APK
Writes OUT_DIR/aar-res/N (one per library, in order), OUT_DIR/aar-res.txt ("dir package" lines) and
OUT_DIR/compat-res (local stand-ins for framework attributes that API 29 lacks). Only the copies change.
"""
import os, re, shutil, subprocess, sys

lst, out, apk = sys.argv[1:4]
dump = subprocess.run(["aapt", "dump", "resources", apk], capture_output=True, text=True).stdout
known = set(re.findall(r"spec resource 0x0101[0-9a-f]{4} android:attr/(\w+)", dump))
missing = set()

macros = {}

def inline(s):
    return re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], s)

def fix_values(s):
    s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", s)
    s = re.sub(r"<id (name=\"[^\"]+\")\s*/>", r'<item type="id" \1/>', s)
    s = re.sub(r'<dimen (name="[^"]+")>(-?[\d.]+%p?)</dimen>', r'<item type="dimen" format="fraction" \1>\2</item>', s)
    def attr(m):
        n, rest = m.group(2), re.sub(r'\s*format="[^"]*"', "", m.group(1) + m.group(3))
        if n not in known:
            missing.add(n)
        return '<attr name="android%s%s"%s' % (":" if n in known else "_", n, rest and " " + rest.strip())
    s = re.sub(r'<attr ([^>]*?)name="android:(\w+)"([^>]*?)(?=/?>)', attr, s)
    s = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>', lambda m: m.group(0) if m.group(1) in known else "", s)
    return s

def fix_xml(s):
    s = inline(s)
    s = s.replace('"@id/', '"@+id/')
    return re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known else "", s)

def api(d):
    m = re.search(r"-v(\d+)(?:-|$)", d)
    return int(m.group(1)) if m else 0

os.makedirs(out, exist_ok=True)
shutil.rmtree(os.path.join(out, "aar-res"), ignore_errors=True)
rows = []
for line in open(lst).read().split("\n"):
    if line.strip():
        src = line.split()[0]
        for vd in (d for d in os.listdir(src) if d.startswith("values")):
            for f in os.listdir(os.path.join(src, vd)):
                for n, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(os.path.join(src, vd, f), encoding="utf-8").read()):
                    macros[n] = v.strip()
for i, line in enumerate(open(lst).read().split("\n")):
    if not line.strip():
        continue
    src, pkg = line.split()
    dst = os.path.join(out, "aar-res", "%02d-%s" % (i, os.path.basename(os.path.dirname(src))))
    for d in os.listdir(src):
        if api(d) >= 30:
            continue
        os.makedirs(os.path.join(dst, d), exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            p, q = os.path.join(src, d, f), os.path.join(dst, d, f)
            if not f.endswith(".xml"):
                shutil.copyfile(p, q)
                continue
            s = open(p, encoding="utf-8").read()
            s = inline(fix_values(s)) if d.startswith("values") else fix_xml(s)
            open(q, "w", encoding="utf-8").write(s)
    rows.append(dst + " " + pkg)
open(os.path.join(out, "aar-res.txt"), "w").write("\n".join(rows) + "\n")
os.makedirs(os.path.join(out, "compat-res", "values"), exist_ok=True)
with open(os.path.join(out, "compat-res", "values", "attrs.xml"), "w") as f:
    f.write("<resources>\n" + "".join('  <attr name="android_%s" format="reference|color|dimension|float|integer|string|boolean"/>\n' % n for n in sorted(missing)) + "</resources>\n")

#!/usr/bin/env python3
"""Writes the flat dependency list of deps/pom.xml from a few root artifacts.

Maven cannot resolve the AndroidX/Google poms transitively (untyped aar deps, strict ranges),
so this walks the poms itself, keeps the highest version of each artifact (as Gradle does),
applies the pins below, and prints <dependency> entries with every transitive dep excluded.
Usage: tools/resolve-deps.py > /tmp/deps.xml   (then paste between the markers in deps/pom.xml)
"""
import re, sys, urllib.request, xml.etree.ElementTree as ET
from functools import lru_cache

REPO = "https://repo.maven.apache.org/maven2"
ROOTS = """
androidx.appcompat:appcompat:1.6.1
androidx.core:core-ktx:1.9.0
androidx.fragment:fragment-ktx:1.5.6
androidx.activity:activity-ktx:1.5.1
androidx.lifecycle:lifecycle-viewmodel-ktx:2.5.1
androidx.lifecycle:lifecycle-runtime-ktx:2.5.1
androidx.recyclerview:recyclerview:1.3.0
androidx.viewpager2:viewpager2:1.0.0
androidx.viewpager:viewpager:1.0.0
androidx.constraintlayout:constraintlayout:2.1.4
androidx.cardview:cardview:1.0.0
androidx.swiperefreshlayout:swiperefreshlayout:1.1.0
androidx.biometric:biometric:1.1.0
androidx.multidex:multidex:2.0.1
androidx.localbroadcastmanager:localbroadcastmanager:1.1.0
androidx.databinding:databinding-runtime:9.0.0
androidx.databinding:viewbinding:9.0.0
androidx.databinding:databinding-adapters:9.0.0
com.google.android.material:material:1.9.0
com.google.firebase:firebase-messaging:22.0.0
com.google.firebase:firebase-iid:21.1.0
com.google.android.gms:play-services-ads-identifier:18.0.1
com.google.firebase:firebase-dynamic-links:18.0.0
com.google.android.play:review:2.0.1
com.google.android.gms:play-services-auth:20.7.0
com.android.volley:volley:1.2.1
com.google.code.gson:gson:2.10.1
com.squareup.moshi:moshi:1.15.0
com.squareup.moshi:moshi-kotlin:1.15.0
com.squareup.retrofit2:retrofit:2.9.0
com.squareup.retrofit2:converter-moshi:2.9.0
com.squareup.retrofit2:converter-gson:2.9.0
com.squareup.okhttp3:okhttp:4.12.0
com.squareup.okhttp3:okhttp-urlconnection:4.12.0
com.squareup.picasso:picasso:2.8
com.github.bumptech.glide:glide:4.16.0
com.google.zxing:core:3.5.2
com.airbnb.android:lottie:5.2.0
org.jsoup:jsoup:1.17.2
org.threeten:threetenbp:1.6.8
com.google.android.exoplayer:exoplayer-core:2.14.2
com.google.android.exoplayer:exoplayer-hls:2.14.2
org.jetbrains.kotlinx:kotlinx-coroutines-android:1.6.4
org.jetbrains.kotlin:kotlin-stdlib:2.0.21
com.github.spotbugs:spotbugs-annotations:4.8.3
"""
# versions the code's API needs, whatever a library asks for
PINS = {"androidx.lifecycle:*": "2.5.1", "org.jetbrains.kotlin:kotlin-stdlib": "2.0.21", "org.jetbrains.kotlin:kotlin-reflect": "2.0.21",
        "org.jetbrains.kotlinx:kotlinx-coroutines-core": "1.6.4", "org.jetbrains.kotlinx:kotlinx-coroutines-core-jvm": "1.6.4",
        "org.jetbrains.kotlinx:kotlinx-coroutines-android": "1.6.4"}
DROP = {"org.jetbrains.kotlin:kotlin-stdlib-common", "org.jetbrains.kotlin:kotlin-stdlib-jdk7",
        "org.jetbrains.kotlin:kotlin-stdlib-jdk8", "org.jetbrains.kotlinx:kotlinx-coroutines-bom",
        "com.google.auto.value:auto-value-annotations", "com.google.errorprone:error_prone_annotations"}

def pin(ga, v):
    g = ga.split(":")[0]
    return PINS.get(ga) or PINS.get(g + ":*") or v

@lru_cache(None)
def served(g, a):
    with urllib.request.urlopen(f"{REPO}/{g.replace('.', '/')}/{a}/maven-metadata.xml") as r:
        return re.findall(r"<version>([^<]+)</version>", r.read().decode())

def available(g, a, v):
    """v if the registry serves it, else the nearest served version above it (or the newest below)."""
    vs = sorted((x for x in served(g, a) if not re.search(r"[a-z]", x.split("-", 1)[-1]) or x == v), key=key)
    if v in vs:
        return v
    up = [x for x in vs if key(x) > key(v)]
    return up[0] if up else vs[-1]

@lru_cache(None)
def fetch(g, a, v):
    url = f"{REPO}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"
    try:
        with urllib.request.urlopen(url) as r:
            data = r.read()
    except Exception as e:
        sys.exit(f"{url}: {e}")
    return ET.fromstring(re.sub(rb'\sxmlns="[^"]+"', b"", data, count=1))

def text(e, path, default=None):
    x = e.find(path)
    return x.text.strip() if x is not None and x.text else default

@lru_cache(None)
def model(g, a, v):
    """(props, managed, deps, packaging) of one pom with its parents."""
    p = fetch(g, a, v)
    props, managed = {}, {}
    par = p.find("parent")
    if par is not None:
        pp, pm, _, _ = model(text(par, "groupId"), text(par, "artifactId"), text(par, "version"))
        props.update(pp); managed.update(pm)
    props.update({"project.version": v, "version": v, "project.groupId": g, "pom.version": v,
                  "project.parent.version": text(par, "version") if par is not None else v})
    for e in p.find("properties") or []:
        props[e.tag] = (e.text or "").strip()
    def sub(s):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s
    for d in p.findall("dependencyManagement/dependencies/dependency"):
        dg, da, dv = sub(text(d, "groupId")), sub(text(d, "artifactId")), sub(text(d, "version", ""))
        if text(d, "scope") == "import" and text(d, "type") == "pom":
            managed.update(model(dg, da, dv)[1])
        else:
            managed[dg + ":" + da] = dv
    deps = []
    for d in p.findall("dependencies/dependency"):
        if text(d, "scope", "compile") not in ("compile", "runtime") or text(d, "optional") == "true":
            continue
        dg, da = sub(text(d, "groupId")), sub(text(d, "artifactId"))
        dv = sub(text(d, "version", "") or managed.get(dg + ":" + da, ""))
        deps.append((dg, da, dv))
    return props, managed, deps, text(p, "packaging", "jar")

def plain(v):
    m = re.match(r"[\[(]([^,\])]*)", v)
    return m.group(1) if m else v

def key(v):
    return [int(x) if x.isdigit() else -1 for x in re.split(r"[.\-]", v)]

best, order = {}, []
todo = [tuple(r.split(":")) for r in ROOTS.split()]
while todo:
    g, a, v = todo.pop(0)
    ga = g + ":" + a
    if ga in DROP:
        continue
    v = available(g, a, pin(ga, plain(v)))
    if not v or (ga in best and key(best[ga]) >= key(v)):
        continue
    if ga not in best:
        order.append(ga)
    best[ga] = v
    todo.extend(model(g, a, v)[2])

for ga in order:
    g, a = ga.split(":")
    pk = model(g, a, best[ga])[3]
    if pk == "pom":
        continue
    t = "aar" if pk == "aar" else "jar"
    print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{best[ga]}</version>"
          + (f"<type>{t}</type>" if t == "aar" else "")
          + "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
print(f"<!-- {len(order)} artifacts -->", file=sys.stderr)

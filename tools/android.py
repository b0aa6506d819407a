#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for, run in generate-sources.

Unpacks the AARs that maven-dependency-plugin copied (classes into target/classes, test AARs into
target/test-classes), merges the library manifests and assets into the app's, builds the dua
database from its SQL, runs Debian's aapt (R for the app, target/app-res.apk for Robolectric),
writes one R class per library package and BuildConfig.
usage: android.py <project dir>
"""
import glob, os, re, shutil, sqlite3, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

APP = "com.veltenia.hisnulmuslimbn"
ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# BuildConfig fields: (name, Java value, constant). Constants are folded into their callers; the
# other fields are settings that the tests and the start point at this machine before use.
BUILD_CONFIG = [
    ("LANGUAGE", '"bn"', True),
    ("ANNOUNCEMENT_BASE_URL", '"http://127.0.0.1:8089/"', False),
    ("AUDIO_FILES_URL", '"https://static.audio-files.example"', False),
    ("AUDIO_CDN_URL", '"https://static.audio-cdn.example"', False),
]

base = os.path.abspath(sys.argv[1])
target = os.path.join(base, "target")
gen = os.path.join(target, "generated-sources", "android")
ET.register_namespace("android", ANDROID)
ET.register_namespace("tools", TOOLS)


def unpack(kind, classes):
    libs = []
    for aar in sorted(glob.glob(os.path.join(target, "aar", kind, "*.aar"))):
        out = os.path.join(target, "aar-unpacked", os.path.basename(aar)[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes)
        libs.append(out)
    return libs


def name(el):
    return el.get("{%s}name" % ANDROID)


def drop_tools(el):
    for e in el.iter():
        for k in [k for k in e.attrib if k.startswith("{%s}" % TOOLS)]:
            del e.attrib[k]


def merge_manifests(libs):
    app = ET.parse(os.path.join(base, "src", "main", "AndroidManifest.xml")).getroot()
    application = app.find("application")
    perms = {name(p) for p in app.findall("uses-permission")}
    components = {name(c): c for c in application}
    for lib in libs:
        path = os.path.join(lib, "AndroidManifest.xml")
        if not os.path.exists(path):
            continue
        with open(path, encoding="utf-8") as f:
            root = ET.fromstring(f.read().replace("${applicationId}", APP))
        pkg = root.get("package")
        drop_tools(root)
        for p in root.findall("uses-permission"):
            if name(p) not in perms:
                perms.add(name(p))
                app.insert(list(app).index(application), p)
        for c in root.findall("application/*"):
            n = name(c)
            if n and n.startswith("."):
                n = pkg + n
                c.set("{%s}name" % ANDROID, n)
            if n in components:
                components[n].extend(m for m in c.findall("meta-data")
                                     if name(m) not in {name(x) for x in components[n]})
            else:
                components[n] = c
                application.append(c)
    drop_tools(app)
    out = os.path.join(target, "AndroidManifest.xml")
    ET.ElementTree(app).write(out, encoding="utf-8", xml_declaration=True)
    return out


def merge_assets(libs):
    out = os.path.join(target, "assets")
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    for src in [os.path.join(lib, "assets") for lib in libs] + [os.path.join(base, "src", "main", "assets")]:
        if os.path.isdir(src):
            shutil.copytree(src, out, dirs_exist_ok=True)
    # The dua database that SQLiteAssetHelper copies from assets/databases/, built from its SQL.
    os.makedirs(os.path.join(out, "databases"))
    with open(os.path.join(base, "src", "main", "database", "duas.sql"), encoding="utf-8") as f:
        database = sqlite3.connect(os.path.join(out, "databases", "duas.db"))
        database.executescript(f.read())
        database.close()
    return out


def symbols(path):
    table = {}
    with open(path) as f:
        for line in f:
            kind, cls, sym, value = line.rstrip("\n").split(" ", 3)
            table[(cls, sym)] = (kind, value)
    return table


def library_r(libs, app_symbols):
    per_package = {}
    for lib in libs:
        r_txt, manifest = os.path.join(lib, "R.txt"), os.path.join(lib, "AndroidManifest.xml")
        if not (os.path.exists(r_txt) and os.path.exists(manifest)):
            continue
        pkg = ET.parse(manifest).getroot().get("package")
        if pkg != APP:
            per_package.setdefault(pkg, set()).update(symbols(r_txt))
    for pkg, keys in per_package.items():
        classes = {}
        for cls, sym in sorted(keys):
            if (cls, sym) in app_symbols:
                kind, value = app_symbols[(cls, sym)]
                classes.setdefault(cls, []).append(
                    "    public static final %s %s = %s;" % (kind, sym, value.replace("{", "new int[] {")))
        body = "".join("  public static final class %s {\n%s\n  }\n" % (c, "\n".join(v)) for c, v in classes.items())
        write(pkg, "R", "public final class R {\n%s}\n" % body)


def write(pkg, cls, body):
    folder = os.path.join(gen, *pkg.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, cls + ".java"), "w") as f:
        f.write("package %s;\n\n%s" % (pkg, body))


main_libs = unpack("main", os.path.join(target, "classes"))
unpack("test", os.path.join(target, "test-classes"))
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
manifest = merge_manifests(main_libs)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch", "-M", manifest, "-I", FRAMEWORK,
           "-S", os.path.join(base, "src", "main", "res")]
command += [a for lib in main_libs if os.path.isdir(os.path.join(lib, "res")) for a in ("-S", os.path.join(lib, "res"))]
command += ["-A", merge_assets(main_libs), "-J", gen, "--output-text-symbols", target,
            "-F", os.path.join(target, "app-res.apk")]
subprocess.run(command, check=True)
library_r(main_libs, symbols(os.path.join(target, "R.txt")))
write(APP, "BuildConfig", "public final class BuildConfig {\n%s}\n" % "".join(
    "  public static %sString %s = %s;\n" % ("final " if constant else "", name, value) for name, value, constant in BUILD_CONFIG))

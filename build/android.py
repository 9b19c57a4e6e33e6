#!/usr/bin/env python3
"""The Android part of the Maven build (generate-sources), run by build/android.sh.

1. Unpacks every aar on the classpath: classes.jar and libs/*.jar into target/classes
   (each META-INF/*.kotlin_module kept under its own name, META-INF/services files merged),
   res/ into target/aars/.
2. Compiles the aars' and the app's resources with Debian's aapt2 and links them against
   Debian's framework-res.apk (API 29) plus a small shim apk that declares the public framework
   symbols of API 35 that API 29 lacks, at their API-35 ids.
3. Writes R for de.hr.hrradio and de.hr.appcommonslibrary, and for each library package an R
   with just the symbols of its own R.txt; compiles them into target/classes.
   androidx.recyclerview keeps its committed R.java: its ids are given to aapt2 as stable ids.
4. Writes Robolectric's test config (binary resources mode).
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.getcwd()
TARGET = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_ALL = sys.argv[1]
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
APP_RES = os.path.join(BASE, "src/main/res")
ASSETS = os.path.join(BASE, "src/main/assets")
R_PACKAGE = "de.hr.hrradio"
EXTRA_R_PACKAGES = ["de.hr.appcommonslibrary"]
COMMITTED_R = {"androidx.recyclerview": os.path.join(BASE, "src/main/java/androidx/recyclerview/R.java")}

AARS = os.path.join(TARGET, "aars")
AAPT = os.path.join(TARGET, "aapt")
CLASSES = os.path.join(TARGET, "classes")
GEN_R = os.path.join(TARGET, "generated-sources/r")


def run(*cmd):
    result = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if result.returncode != 0:
        sys.stdout.write(result.stdout)
        sys.exit("android.py: failed: " + " ".join(cmd[:3]) + " ...")
    return result.stdout


def read(path):
    with open(path, encoding="utf-8") as f:
        return f.read()


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def aar_list():
    text = read(os.path.join(TARGET, "aar-classpath.txt")).strip()
    return [p for p in text.split(os.pathsep) if p]


def unpack_jar(jar, name):
    with zipfile.ZipFile(jar) as z:
        for entry in z.infolist():
            n = entry.filename
            if n.endswith("/"):
                continue
            if n.startswith("META-INF/"):
                if n.endswith(".kotlin_module"):
                    out = os.path.join(CLASSES, "META-INF", name + "-" + os.path.basename(n))
                elif n.startswith("META-INF/services/"):
                    out = os.path.join(CLASSES, n)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    with open(out, "ab") as f:
                        f.write(z.read(n) + b"\n")
                    continue
                else:
                    continue
            else:
                out = os.path.join(CLASSES, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(z.read(n))


def unpack_aars(aars):
    """Unpacks each aar once; returns [(name, dir)] in classpath order (dependencies first)."""
    stamp = os.path.join(CLASSES, ".aars-unpacked")
    fresh = not os.path.exists(stamp) or read(stamp) != "\n".join(aars)
    result = []
    for aar in aars:
        name = os.path.basename(aar)[:-len(".aar")]
        out = os.path.join(AARS, name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            expand_macros(os.path.join(out, "res"))
        if fresh:
            libs = os.path.join(out, "libs")
            jars = [os.path.join(out, "classes.jar")]
            if os.path.isdir(libs):
                jars += sorted(os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar"))
            for jar in jars:
                if os.path.exists(jar):
                    unpack_jar(jar, name + "-" + os.path.basename(jar)[:-4])
        result.append((name, out))
    if fresh:
        write(stamp, "\n".join(aars))
    return result


MACRO = re.compile(r'\s*<macro name="([^"]+)">(.*?)</macro>', re.S)


def expand_macros(res):
    """aapt2 29 knows no <macro>: put each macro's value in place of @macro/name, drop the macros."""
    if not os.path.isdir(res):
        return
    files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith(".xml")]
    macros = {}
    for path in files:
        text = read(path)
        if "<macro" in text:
            macros.update({m.group(1): m.group(2).strip() for m in MACRO.finditer(text)})
            write(path, MACRO.sub("", text))
    if not macros:
        return
    for path in files:
        text = read(path)
        if "@macro/" in text:
            write(path, re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text))


def aapt2_compile(res, out):
    if os.path.isdir(res) and os.listdir(res):
        run("aapt2", "compile", "--dir", res, "-o", out)
        return out
    return None


def shim_apk():
    """The public framework symbols that API 35 has and Debian's API-29 framework-res lacks."""
    out = os.path.join(AAPT, "framework-shim.apk")
    if os.path.exists(out):
        return out
    public = set()
    for line in run("aapt2", "dump", "resources", FRAMEWORK).splitlines():
        parts = line.split()
        if len(parts) >= 4 and parts[0] == "resource" and parts[3] == "PUBLIC":
            public.add(parts[2].replace(".", "_"))
    values, publics = [], []
    for rtype in ["attr", "bool", "color", "dimen", "drawable", "id", "string", "style", "array"]:
        javap = run("javap", "-cp", ANDROID_ALL, "-constants", "android.R$" + rtype)
        for name, value in re.findall(r"public static final int (\w+) = (-?\d+);", javap):
            if rtype + "/" + name in public:
                continue
            if rtype == "style":
                name = name.replace("_", ".")
            publics.append('<public type="%s" name="%s" id="0x%08x"/>' % (rtype, name, int(value)))
            values.append({
                "attr": '<attr name="%s"/>',
                "bool": '<bool name="%s">false</bool>',
                "color": '<color name="%s">#ff000000</color>',
                "dimen": '<dimen name="%s">0dp</dimen>',
                "drawable": '<drawable name="%s">#00000000</drawable>',
                "id": '<item type="id" name="%s"/>',
                "string": '<string name="%s"></string>',
                "style": '<style name="%s" parent=""/>',
                "array": '<array name="%s"/>',
            }[rtype] % name)
    shim = os.path.join(AAPT, "shim")
    shutil.rmtree(shim, ignore_errors=True)
    write(os.path.join(shim, "res/values/values.xml"),
          "<resources>\n" + "\n".join(values) + "\n</resources>\n")
    write(os.path.join(shim, "res/values/public.xml"),
          "<resources>\n" + "\n".join(publics) + "\n</resources>\n")
    write(os.path.join(shim, "AndroidManifest.xml"),
          '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    flat = aapt2_compile(os.path.join(shim, "res"), os.path.join(shim, "res.zip"))
    run("aapt2", "link", "-x", "-o", out, "--manifest", os.path.join(shim, "AndroidManifest.xml"), flat)
    return out


def manifest_package(path):
    m = re.search(r'package="([^"]+)"', read(path))
    return m.group(1) if m else None


def stable_ids():
    """Ids of the committed R classes, pinned for aapt2 under the manifest's package name."""
    package = manifest_package(MANIFEST)
    lines = []
    for path in COMMITTED_R.values():
        rtype = None
        for line in read(path).splitlines():
            m = re.match(r"\s*public static final class (\w+)", line)
            if m:
                rtype = m.group(1)
            m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
            if m and rtype != "styleable":
                lines.append("%s:%s/%s = 0x%08x" % (package, rtype, m.group(1), int(m.group(2))))
    out = os.path.join(AAPT, "stable-ids.txt")
    write(out, "\n".join(lines) + "\n")
    return out


def parse_symbols(path):
    """R.txt: {(type, name): (javatype, value)} in file order."""
    symbols = {}
    for line in read(path).splitlines():
        parts = line.split(" ", 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def write_library_r(package, names, final):
    by_type = {}
    for key in names:
        if key in final:
            by_type.setdefault(key[0], []).append(key)
    body = []
    for rtype in sorted(by_type):
        body.append("    public static final class %s {" % rtype)
        for key in by_type[rtype]:
            javatype, value = final[key]
            if javatype == "int[]":
                value = value.replace("{", "").replace("}", "").strip()
                body.append("        public static final int[] %s = { %s };" % (key[1], value))
            else:
                body.append("        public static final int %s = %s;" % (key[1], value))
        body.append("    }")
    write(os.path.join(GEN_R, package.replace(".", "/"), "R.java"),
          "package %s;\n\npublic final class R {\n%s\n}\n" % (package, "\n".join(body)))


def main():
    os.makedirs(AAPT, exist_ok=True)
    aars = unpack_aars(aar_list())

    flats, libraries = [], {}
    for name, out in aars:
        flat = os.path.join(AAPT, name + ".zip")
        if os.path.exists(flat) or aapt2_compile(os.path.join(out, "res"), flat):
            flats.append(flat)
        rtxt = os.path.join(out, "R.txt")
        package = manifest_package(os.path.join(out, "AndroidManifest.xml"))
        if package and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            libraries.setdefault(package, []).append(rtxt)

    app_flat = os.path.join(AAPT, "app.zip")
    if os.path.exists(app_flat):
        os.remove(app_flat)
    app_flat = aapt2_compile(APP_RES, app_flat)

    shutil.rmtree(GEN_R, ignore_errors=True)
    rtxt = os.path.join(AAPT, "R.txt")
    cmd = ["aapt2", "link", "-o", os.path.join(TARGET, "resources.apk"),
           "-I", FRAMEWORK, "-I", shim_apk(), "--manifest", MANIFEST, "--auto-add-overlay",
           "--java", GEN_R, "--custom-package", R_PACKAGE,
           "--extra-packages", ":".join(EXTRA_R_PACKAGES),
           "--output-text-symbols", rtxt, "--stable-ids", stable_ids()]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    for flat in flats + ([app_flat] if app_flat else []):
        cmd += ["-R", flat]
    run(*cmd)

    final = parse_symbols(rtxt)
    for package, files in sorted(libraries.items()):
        if package in COMMITTED_R or package == R_PACKAGE or package in EXTRA_R_PACKAGES:
            continue
        names = []
        for path in files:
            names += [k for k in parse_symbols(path) if k not in names]
        write_library_r(package, names, final)

    sources = [os.path.join(d, f) for d, _, fs in os.walk(GEN_R) for f in fs if f.endswith(".java")]
    run("javac", "-nowarn", "--release", "17", "-encoding", "UTF-8", "-d", CLASSES, *sources)

    write(os.path.join(TARGET, "test-classes/com/android/tools/test_config.properties"),
          "android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n"
          "android_custom_package=%s\n" % (os.path.join(TARGET, "resources.apk"), MANIFEST,
                                           ASSETS, R_PACKAGE))


if __name__ == "__main__":
    main()

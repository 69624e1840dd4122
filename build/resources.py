#!/usr/bin/env python3
"""Builds the app's resources with Debian's aapt (v1), run by Maven in generate-sources.

Unpacks the AARs in target/aar (their classes into target/classes), turns their aapt2-only syntax into
aapt1's, pins every resource that the R.java files in src name to its number (target/pins/values/public.xml),
packages target/resources.ap_ and writes one R class per library package into target/generated-sources/r.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
APP_RES = os.path.join(ROOT, "src/main/res")
SRC = os.path.join(ROOT, "src/main/java")
PINS = os.path.join(T, "pins")
GEN = os.path.join(T, "generated-sources/r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
FILE_TYPES = ("anim", "animator", "color", "drawable", "font", "interpolator", "layout", "menu", "mipmap", "raw", "xml")


def unpack_aars():
    """Each AAR goes to target/libs/<name>; its jars are unzipped into target/classes."""
    libs = []
    for aar in sorted(glob.glob(os.path.join(T, "aar", "*.aar"))):
        out = os.path.join(T, "libs", os.path.basename(aar)[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(os.path.join(T, "classes"))
        libs.append(out)
    return libs


def api_level(folder):
    m = re.search(r"-v(\d+)(-|$)", folder)
    return int(m.group(1)) if m else 0


def convert_library_res(lib):
    """Copies a library's res/ to target/libres/<name>, in aapt1's syntax, leaving out folders for API 30 and up."""
    src = os.path.join(lib, "res")
    if not os.path.isdir(src):
        return None
    out = os.path.join(T, "libres", os.path.basename(lib))
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    macros = {}
    for path in glob.glob(os.path.join(src, "values*", "*.xml")):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(path, encoding="utf-8").read()):
            macros[name] = value.strip()
    for folder in os.listdir(src):
        if api_level(folder) >= 30:
            continue
        os.makedirs(os.path.join(out, folder))
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, f)
            target = os.path.join(out, folder, f)
            if not f.endswith(".xml"):
                shutil.copyfile(path, target)
                continue
            text = open(path, encoding="utf-8").read()
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
            if folder.startswith("values"):
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
                text = re.sub(r"<id name=", '<item type="id" name=', text)
                text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
                text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
                text = re.sub(r'<attr format="[^"]*" (name="android:)', r"<attr \1", text)
                text = text.replace('<attr name="android:lStar"', '<attr name="android_lStar"')
            else:
                text = text.replace('"@id/', '"@+id/')
                text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
            open(target, "w", encoding="utf-8").write(text)
    return out


def existing_resources(dirs):
    """(type, name) of every resource the res folders define, ids included."""
    found = set()
    for res in dirs:
        for folder in os.listdir(res):
            kind = folder.split("-")[0]
            for f in glob.glob(os.path.join(res, folder, "*")):
                if kind == "values":
                    text = open(f, encoding="utf-8").read()
                    for tag, name in re.findall(r'<(string|color|dimen|style|attr|bool|integer|array|string-array|integer-array|plurals|fraction)\s+name="([^"]+)"', text):
                        found.add(({"string-array": "array", "integer-array": "array"}.get(tag, tag), name))
                    for item_type, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
                        found.add((item_type, name))
                    for name, item_type in re.findall(r'<item\s+name="([^"]+)"\s+type="(\w+)"', text):
                        found.add((item_type, name))
                elif kind in FILE_TYPES:
                    found.add((kind, os.path.basename(f).split(".")[0]))
                if f.endswith(".xml"):
                    for name in re.findall(r'@\+id/([\w.]+)', open(f, encoding="utf-8").read()):
                        found.add(("id", name))
    return found


def pin_ids(found):
    """public.xml pinning every resource of the first commit's R.java files that exists."""
    by_field = {(kind, name.replace(".", "_")): name for kind, name in found}
    pins, used = {}, set()
    for r in sorted(glob.glob(os.path.join(SRC, "**", "R.java"), recursive=True),
                    key=lambda p: not p.endswith("tw/edu/lorvetia/R.java")):
        kind = None
        for line in open(r, encoding="utf-8"):
            m = re.search(r"class (\w+)", line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r"public static int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
            if not m or kind in (None, "styleable"):
                continue
            name = by_field.get((kind, m.group(1)))
            number = int(m.group(2), 0)
            if name and (kind, name) not in pins and number not in used:
                pins[(kind, name)] = number
                used.add(number)
    os.makedirs(os.path.join(PINS, "values"), exist_ok=True)
    with open(os.path.join(PINS, "values", "public.xml"), "w", encoding="utf-8") as out:
        out.write("<resources>\n")
        for (kind, name), number in sorted(pins.items(), key=lambda p: p[1]):
            if kind == "id":
                out.write('    <item type="id" name="%s"/>\n' % name)
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, number))
        out.write('    <attr name="android_lStar" format="float"/>\n')
        out.write("</resources>\n")


def library_r_classes(libs):
    """One R per library package, with aapt's numbers from target/R.txt."""
    symbols = {}
    for line in open(os.path.join(T, "R.txt"), encoding="utf-8"):
        parts = line.split(" ", 3)
        symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    own = {os.path.dirname(os.path.relpath(p, SRC)).replace(os.sep, ".")
           for p in glob.glob(os.path.join(SRC, "**", "R.java"), recursive=True)}
    shutil.rmtree(GEN, ignore_errors=True)
    for lib in libs:
        rtxt, manifest = os.path.join(lib, "R.txt"), os.path.join(lib, "AndroidManifest.xml")
        if not os.path.isfile(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
        if package in own:
            continue
        classes = {}
        for line in open(rtxt, encoding="utf-8"):
            parts = line.split(" ", 3)
            if len(parts) == 4 and (parts[1], parts[2]) in symbols:
                jtype, value = symbols[(parts[1], parts[2])]
                classes.setdefault(parts[1], []).append("        public static %s %s = %s;" % (jtype, parts[2], value))
        path = os.path.join(GEN, package.replace(".", "/"), "R.java")
        if os.path.isfile(path):
            continue
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w", encoding="utf-8") as out:
            out.write("package %s;\n\npublic final class R {\n" % package)
            for kind, fields in sorted(classes.items()):
                out.write("    public static final class %s {\n%s\n    }\n" % (kind, "\n".join(sorted(set(fields)))))
            out.write("}\n")


def main():
    libs = unpack_aars()
    lib_res = [d for d in (convert_library_res(lib) for lib in libs) if d]
    shutil.rmtree(PINS, ignore_errors=True)
    pin_ids(existing_resources([APP_RES] + lib_res))
    command = ["aapt", "package", "-f", "--auto-add-overlay", "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
               "-S", PINS, "-S", APP_RES]
    for res in lib_res:
        command += ["-S", res]
    if os.path.isdir(os.path.join(ROOT, "src/main/assets")):
        command += ["-A", os.path.join(ROOT, "src/main/assets")]
    os.makedirs(os.path.join(T, "aapt-r"), exist_ok=True)
    command += ["-I", FRAMEWORK, "-F", os.path.join(T, "resources.ap_"), "-J", os.path.join(T, "aapt-r"),
                "--output-text-symbols", T]
    if subprocess.call(command) != 0:
        sys.exit(1)
    library_r_classes(libs)


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Does the Android Gradle plugin's part of the build for Maven, from the project folder:
unpacks the AARs copied to target/aars (classes into target/classes) and target/test-aars (into
target/test-classes), makes their resources readable by Debian's aapt v1, runs aapt once over the
app's and the libraries' resources, writes R for the app and for each library package, writes the
view binding classes from the app's layouts, and writes the config Robolectric reads."""
import glob, os, re, subprocess, zipfile
import xml.etree.ElementTree as ET

PACKAGE = "br.com.quanono.fullarm.mobile"
T = os.path.abspath("target")
GEN = f"{T}/generated-sources"
ANDROID = "{http://schemas.android.com/apk/res/android}"


def unpack_classes(archive, dest):
    with zipfile.ZipFile(archive) as z:
        for name in z.namelist():
            if name.endswith((".class", ".kotlin_module")) and not name.endswith("module-info.class"):
                z.extract(name, dest)


def unpack(folder, classes):
    """Unpacks each AAR and jar of folder; returns [(package, res folder, R.txt text)] of the AARs."""
    libs = []
    for archive in sorted(glob.glob(f"{folder}/*")):
        if archive.endswith(".jar"):
            unpack_classes(archive, classes)
            continue
        out = f"{T}/aar/{os.path.basename(archive)[:-4]}"
        with zipfile.ZipFile(archive) as z:
            z.extractall(out)
        for jar in [f"{out}/classes.jar"] + glob.glob(f"{out}/libs/*.jar"):
            if os.path.exists(jar):
                unpack_classes(jar, classes)
        package = ET.parse(f"{out}/AndroidManifest.xml").getroot().get("package")
        symbols = open(f"{out}/R.txt").read() if os.path.exists(f"{out}/R.txt") else ""
        if os.path.isdir(f"{out}/res"):
            fix_resources(f"{out}/res")
            libs.append((package, f"{out}/res", symbols))
        else:
            libs.append((package, None, symbols))
    return libs


def fix_resources(res):
    """Rewrites what aapt v1 (framework API 29) rejects."""
    for folder in glob.glob(f"{res}/*"):
        if re.search(r"-v(3[0-9])\b", os.path.basename(folder)):
            subprocess.run(["rm", "-rf", folder])
            continue
        values = os.path.basename(folder).startswith("values")
        for path in glob.glob(f"{folder}/*.xml"):
            text = original = open(path, encoding="utf-8").read()
            if values:
                text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr (format="[^"]*" )?name="(android:[^"]+)"( format="[^"]*")?', r'<attr name="\2"', text)
            else:
                text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
                text = re.sub(r'"@id/', '"@+id/', text)
            if text != original:
                open(path, "w", encoding="utf-8").write(text)


def r_symbols(text):
    """R.txt lines as {(type, name): (java type, value)}."""
    symbols = {}
    for line in text.splitlines():
        parts = line.split(" ", 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def write_r(package, wanted, ids):
    """Writes package.R with the symbols in wanted, taking their values from the app's ids."""
    classes = {}
    for (kind, name) in wanted:
        if (kind, name) in ids:
            java, value = ids[(kind, name)]
            classes.setdefault(kind, []).append(f"        public static {java} {name} = {value};")
    folder = f"{GEN}/r/{package.replace('.', '/')}"
    os.makedirs(folder, exist_ok=True)
    body = "".join(f"    public static final class {kind} {{\n" + "\n".join(fields) + "\n    }\n"
                   for kind, fields in sorted(classes.items()))
    open(f"{folder}/R.java", "w").write(f"package {package};\n\npublic final class R {{\n{body}}}\n")


def view_class(tag):
    if "." in tag:
        return tag
    if tag in ("View", "ViewStub", "SurfaceView", "TextureView"):
        return "android.view." + tag
    return "android.widget." + tag


def camel(name, upper=False):
    words = name.split("_")
    text = words[0] + "".join(w[:1].upper() + w[1:] for w in words[1:])
    return text[:1].upper() + text[1:] if upper else text


def write_binding(layout):
    """Writes databinding.<Layout>Binding as view binding would: a field per view id, root, inflate and bind."""
    name = os.path.basename(layout)[:-4]
    binding = camel(name, True) + "Binding"
    root = ET.parse(layout).getroot()
    views = [(e.get(ANDROID + "id").split("/")[1], view_class(e.tag)) for e in root.iter()
             if (e.get(ANDROID + "id") or "").startswith("@+id/") and e.tag not in ("include", "merge", "fragment")]
    root_class = view_class(root.tag)
    fields = "".join(f"    public final {cls} {camel(v)};\n" for v, cls in views)
    source = f"""package {PACKAGE}.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import {PACKAGE}.R;

public final class {binding} {{
    private final {root_class} rootView;
{fields}
    private {binding}(View root) {{
        rootView = ({root_class}) root;
{"".join(f"        {camel(v)} = ({cls}) root.findViewById(R.id.{v});{chr(10)}" for v, cls in views)}    }}

    public {root_class} getRoot() {{ return rootView; }}

    public static {binding} inflate(LayoutInflater inflater) {{ return inflate(inflater, null, false); }}

    public static {binding} inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {{
        View root = inflater.inflate(R.layout.{name}, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }}

    public static {binding} bind(View root) {{ return new {binding}(root); }}
}}
"""
    folder = f"{GEN}/binding/{PACKAGE.replace('.', '/')}/databinding"
    os.makedirs(folder, exist_ok=True)
    open(f"{folder}/{binding}.java", "w").write(source)


def main():
    libs = unpack(f"{T}/aars", f"{T}/classes")
    unpack(f"{T}/test-aars", f"{T}/test-classes")
    subprocess.run(["rm", "-rf", f"{GEN}/r", f"{GEN}/binding"])
    os.makedirs(f"{GEN}/r", exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
    for _, res, _ in libs:
        if res:
            command += ["-S", res]
    command += ["--output-text-symbols", T, "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", f"{GEN}/r", "-F", f"{T}/resources.ap_"]
    subprocess.run(command, check=True)
    ids = r_symbols(open(f"{T}/R.txt").read())
    packages = {}
    for package, _, symbols in libs:
        packages.setdefault(package, set()).update(r_symbols(symbols))
    for package, wanted in packages.items():
        if package != PACKAGE:
            write_r(package, wanted, ids)
    for layout in glob.glob("src/main/res/layout/*.xml"):
        write_binding(layout)
    os.makedirs(f"{T}/test-classes/com/android/tools", exist_ok=True)
    open(f"{T}/test-classes/com/android/tools/test_config.properties", "w").write(
        f"android_resource_apk={T}/resources.ap_\n"
        f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
        f"android_custom_package={PACKAGE}\n")


main()

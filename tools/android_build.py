#!/usr/bin/env python3
"""The Android build steps that Maven has no plug-in for; pom.xml runs this in generate-sources.

1. Unpacks each AAR that Maven resolved (target/aars-*.txt) and puts its classes.jar and
   libs/*.jar on the class path (target/classes, or target/test-classes for test AARs).
2. Rewrites the few libraries that still name the old support library to AndroidX names.
3. Copies each AAR's resources into target/, mended for Debian's aapt 1, and links them with the
   app's own resources: R classes for the app and every library, and target/app.ap_.
4. Writes Robolectric's com/android/tools/test_config.properties.
5. Builds the native stand-ins in stubs/native into target/native.

Usage: android_build.py <project dir> [<java home>]
"""
import glob, os, re, shutil, struct, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'org.valrito.noorreader'

# Support-library names that the AARs below still use, and their AndroidX names.
JETIFY = [
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
    ('android/support/v7/widget/LinearLayoutManager', 'androidx/recyclerview/widget/LinearLayoutManager'),
    ('android/support/v7/widget/GridLayoutManager', 'androidx/recyclerview/widget/GridLayoutManager'),
    ('android/support/v7/widget/AppCompat', 'androidx/appcompat/widget/AppCompat'),
    ('android/support/v7/content/res/AppCompatResources', 'androidx/appcompat/content/res/AppCompatResources'),
    ('android/support/v4/util/', 'androidx/collection/'),
    ('android/support/v4/content/res/', 'androidx/core/content/res/'),
    ('android/support/v4/content/', 'androidx/core/content/'),
    ('android/support/v4/graphics/drawable/', 'androidx/core/graphics/drawable/'),
    ('android/support/v4/graphics/', 'androidx/core/graphics/'),
    ('android/support/v4/view/animation/PathInterpolatorCompat', 'androidx/core/view/animation/PathInterpolatorCompat'),
    ('android/support/v4/view/animation/', 'androidx/interpolator/view/animation/'),
    ('android/support/v4/view/', 'androidx/core/view/'),
    ('android/support/v4/widget/ViewDragHelper', 'androidx/customview/widget/ViewDragHelper'),
    ('android/support/v4/widget/', 'androidx/core/widget/'),
    ('android/support/annotation/', 'androidx/annotation/'),
]


def jetify_name(s):
    for old, new in JETIFY:
        s = s.replace(old, new)
    return s


def jetify_class(data):
    """Rewrites the UTF-8 constants of a class file; nothing else in a class names a type."""
    out = bytearray(data[:10])
    count = struct.unpack('>H', data[8:10])[0]
    i, n = 10, 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while n < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack('>H', data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + length].decode('utf-8', 'surrogatepass')
            raw = jetify_name(text).encode('utf-8', 'surrogatepass')
            out += bytes([1]) + struct.pack('>H', len(raw)) + raw
            i += 3 + length
        else:
            size = sizes[tag]
            out += data[i:i + 1 + size]
            i += 1 + size
        n += 2 if tag in (5, 6) else 1
    return bytes(out + data[i:])


def unpack_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for info in z.infolist():
            if info.is_dir() or not info.filename.endswith('.class'):
                continue
            data = z.read(info)
            if b'android/support/' in data:
                data = jetify_class(data)
            path = os.path.join(dest, info.filename)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(data)


def read_list(path):
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p]


def unpack_aars(target):
    main = read_list(os.path.join(target, 'aars-main.txt'))
    test = [p for p in read_list(os.path.join(target, 'aars-test.txt')) if p not in main]
    libs = []
    for aar, classes in [(p, 'classes') for p in main] + [(p, 'test-classes') for p in test]:
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(target, 'aar', name)
        stamp = os.path.join(dest, '.unpacked')
        if not os.path.exists(stamp):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            open(stamp, 'w').close()
        for jar in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')):
            if os.path.exists(jar):
                unpack_jar(jar, os.path.join(target, classes))
        manifest = open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(dest, 'res')
        if classes == 'classes' and os.path.isdir(res) and os.listdir(res):
            libs.append((name, package, res))
    return libs


ATTR = re.compile(r'<attr\b[^>]*?name="([^"]+)"[^>]*?(/>|>(.*?)</attr>)', re.S)


def mend_resources(target, libs, app_res):
    """Copies the libraries' resources, mended where aapt 1 refuses them."""
    out_root = os.path.join(target, 'aar-res')
    shutil.rmtree(out_root, ignore_errors=True)
    defined = set()   # attrs already defined with a format
    ids = set()
    dirs = []

    def scan_ids(text):
        ids.update(re.findall(r'@\+id/([\w.]+)', text))

    for root in [app_res]:
        for path in glob.glob(os.path.join(root, '*', '*.xml')):
            text = open(path, encoding='utf-8').read()
            scan_ids(text)
            for m in ATTR.finditer(text):
                if 'format=' in m.group(0) or (m.group(3) or '').strip():
                    defined.add(m.group(1))
    for name, package, res in libs:
        dest = os.path.join(out_root, name)
        for path in glob.glob(os.path.join(res, '*', '*')):
            rel = os.path.relpath(path, res)
            out = os.path.join(dest, rel)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not path.endswith('.xml'):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            for old, new in JETIFY:
                text = text.replace(old.replace('/', '.'), new.replace('/', '.'))
            scan_ids(text)
            if os.path.basename(os.path.dirname(path)).startswith('values'):
                text = re.sub(r'<id\s+name=', '<item type="id" name=', text)
                text = re.sub(r'(<item type="id" name="[^"]+")\s*>\s*</id>', r'\1/>', text)

                def declare(a, top):
                    """Keeps one definition of each attr: the others refer to it, or go."""
                    name = a.group(1)
                    has_format = 'format=' in a.group(0) or (a.group(3) or '').strip()
                    if name.startswith('android:'):
                        return '<attr name="%s"/>' % name
                    if name in defined:
                        return '' if top else '<attr name="%s"/>' % name
                    if has_format:
                        defined.add(name)
                    return a.group(0)

                def styleable(m):
                    seen = set()

                    def once(a):
                        if a.group(1) in seen:
                            return ''
                        seen.add(a.group(1))
                        return declare(a, False)
                    return ATTR.sub(once, m.group(0))
                parts = re.split(r'(<declare-styleable\b.*?</declare-styleable>)', text, flags=re.S)
                text = ''.join(styleable(re.match(r'.*', p, re.S)) if p.startswith('<declare-styleable')
                               else ATTR.sub(lambda a: declare(a, True), p) for p in parts)
            with open(out, 'w', encoding='utf-8') as f:
                f.write(text)
        dirs.append((package, dest))
    ids_dir = os.path.join(out_root, '_ids', 'values')
    os.makedirs(ids_dir)
    with open(os.path.join(ids_dir, 'ids.xml'), 'w') as f:
        f.write('<resources>\n' + ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)) + '</resources>\n')
    return dirs, os.path.dirname(ids_dir)


def link(base, target, dirs, ids_dir):
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(target, 'app.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK,
           '-S', os.path.join(base, 'src', 'main', 'res')]
    for _, d in dirs:
        cmd += ['-S', d]
    cmd += ['-S', ids_dir, '-J', gen, '-F', apk]
    assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    packages = sorted({p for p, _ in dirs if p != PACKAGE})
    if packages:
        cmd += ['--extra-packages', ':'.join(packages)]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_merged_assets=%s\n' % assets)
        f.write('android_custom_package=%s\n' % PACKAGE)


def build_native(base, target, java_home):
    sources = glob.glob(os.path.join(base, 'stubs', 'native', '*.c'))
    if not sources:
        return
    out = os.path.join(target, 'native')
    os.makedirs(out, exist_ok=True)
    include = os.path.join(java_home, 'include')
    for src in sources:
        lib = os.path.join(out, 'lib%s.so' % os.path.basename(src)[:-2])
        subprocess.run(['gcc', '-shared', '-fPIC', '-O2', '-I', include, '-I', os.path.join(include, 'linux'),
                        '-o', lib, src], check=True)


def main():
    base = os.path.abspath(sys.argv[1])
    java_home = sys.argv[2] if len(sys.argv) > 2 else os.environ.get('JAVA_HOME', '')
    target = os.path.join(base, 'target')
    libs = unpack_aars(target)
    dirs, ids_dir = mend_resources(target, libs, os.path.join(base, 'src', 'main', 'res'))
    link(base, target, dirs, ids_dir)
    if java_home:
        build_native(base, target, java_home)


if __name__ == '__main__':
    main()

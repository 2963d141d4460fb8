"""Compiles the app's resources with Debian's aapt, as Maven's generate-sources step.

usage: resources.py BUILD_DIR LOCAL_MAVEN_REPO

- Each AAR's res/ (unpacked by tools/prepare.groovy) is copied with the rewrites that aapt 1 needs for
  resources written for the newer toolchain (<id>, format= on android: attrs, @id/, <macro>, % dimens).
- Libraries use framework attributes and colours of API 31+, which Debian's framework-res.apk (API 29)
  lacks: a small package 'android' defines them at their API 35 ids, read from the android-all jar.
- aapt links src/main/res and the libraries' res, with src/main/assets as the apk's assets (Robolectric
  reads the app's assets from this apk), into BUILD_DIR/res/resources.apk, writes the R classes
  of the app and of each library (the libraries' code reads them) to BUILD_DIR/generated-sources/r, and
  BUILD_DIR/res/com/android/tools/test_config.properties tells Robolectric where the apk and manifest are.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

build, repo = sys.argv[1], sys.argv[2]
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
framework = '/usr/share/android-framework-res/framework-res.apk'
android_all = os.path.join(repo, 'org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar')
app_package = 'com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker'
work = os.path.join(build, 'aapt')
out = os.path.join(build, 'res')
gen = os.path.join(build, 'generated-sources', 'r')


def run(*cmd):
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode != 0:
        sys.exit('resources: %s failed\n%s%s' % (cmd[0], p.stdout, p.stderr))
    return p.stdout


def rewrite_values(text):
    macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+)%</dimen>', r'<item name="\1" type="dimen" format="fraction">\2%</item>', text)
    return text, macros


def copy_library_res(src, dst, macros):
    for path in glob.glob(os.path.join(src, '**', '*'), recursive=True):
        if os.path.isdir(path):
            continue
        to = os.path.join(dst, os.path.relpath(path, src))
        os.makedirs(os.path.dirname(to), exist_ok=True)
        if not path.endswith('.xml'):
            shutil.copyfile(path, to)
            continue
        text = open(path, encoding='utf-8').read()
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            text, found = rewrite_values(text)
            macros.update(found)
        text = text.replace('"@id/', '"@+id/').replace('>@id/', '>@+id/')
        open(to, 'w', encoding='utf-8').write(text)


def inline_macros(dirs, macros):
    if not macros:
        return
    pattern = re.compile(r'@macro/([A-Za-z0-9_.]+)')
    for d in dirs:
        for path in glob.glob(os.path.join(d, '**', '*.xml'), recursive=True):
            text = open(path, encoding='utf-8').read()
            if '@macro/' in text:
                open(path, 'w', encoding='utf-8').write(pattern.sub(lambda m: macros[m.group(1)], text))


def framework_names():
    names = set()
    for line in run('aapt', 'dump', 'resources', framework).splitlines():
        m = re.search(r'spec resource 0x[0-9a-f]+ android:(\w+)/(\w+):', line)
        if m:
            names.add((m.group(1), m.group(2)))
    return names


def api35_stub(dirs):
    """The package 'android' with what the libraries use of API 30+ and framework-res.apk lacks."""
    used = set()
    for d in dirs:
        for path in glob.glob(os.path.join(d, '**', '*.xml'), recursive=True):
            text = open(path, encoding='utf-8').read()
            used.update(('attr', n) for n in re.findall(r'(?:name="android:|\?android:attr/|\?android:)(\w+)', text))
            used.update(re.findall(r'@android:(\w+)/(\w+)', text))
            used.update(('attr', n) for n in re.findall(r'\bandroid:(\w+)=', text))
    missing = used - framework_names()
    if not missing:
        return None
    ids = {}
    for typ in sorted({t for t, _ in missing}):
        text = run('javap', '-cp', android_all, '-constants', 'android.R$' + typ)
        for n, v in re.findall(r'public static final int (\w+) = (-?\d+);', text):
            ids[(typ, n)] = int(v)
    stub = os.path.join(work, 'android-stub')
    os.makedirs(os.path.join(stub, 'res', 'values'))
    values, public = [], []
    for typ, n in sorted(missing):
        if (typ, n) not in ids:
            continue
        if typ == 'attr':
            values.append('<attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>' % n)
        elif typ == 'color':
            values.append('<color name="%s">#ff000000</color>' % n)
        elif typ == 'dimen':
            values.append('<dimen name="%s">0dp</dimen>' % n)
        else:
            values.append('<item type="%s" name="%s"/>' % (typ, n))
        public.append('<public type="%s" name="%s" id="0x%08x"/>' % (typ, n, ids[(typ, n)]))
    open(os.path.join(stub, 'res', 'values', 'values.xml'), 'w').write(
        '<resources>\n' + '\n'.join(values + public) + '\n</resources>\n')
    open(os.path.join(stub, 'AndroidManifest.xml'), 'w').write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    apk = os.path.join(work, 'android-stub.apk')
    run('aapt', 'package', '-f', '-x', '-M', os.path.join(stub, 'AndroidManifest.xml'),
        '-S', os.path.join(stub, 'res'), '-I', framework, '-F', apk)
    return apk


def main():
    shutil.rmtree(work, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(work)
    os.makedirs(gen)
    os.makedirs(out, exist_ok=True)
    aars = os.path.join(build, 'aars')
    order = [l for l in open(os.path.join(aars, 'order.txt')).read().split() if l]
    lib_dirs, packages, macros = [], [], {}
    for name in order:
        res = os.path.join(aars, name, 'res')
        manifest = os.path.join(aars, name, 'AndroidManifest.xml')
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        dst = os.path.join(work, 'lib', name)
        copy_library_res(res, dst, macros)
        lib_dirs.append(dst)
        m = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read())
        packages.append(m.group(1))
    inline_macros(lib_dirs, macros)
    app_res = os.path.join(root, 'src', 'main', 'res')
    manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')
    stub = api35_stub(lib_dirs + [app_res])
    apk = os.path.join(out, 'resources.apk')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
           '-I', framework]
    if stub:
        cmd += ['-I', stub]
    cmd += ['-S', app_res, '-A', os.path.join(root, 'src', 'main', 'assets')]
    for d in lib_dirs:
        cmd += ['-S', d]
    # The app's own packages whose R class is not checked in, each named by an `import <package>.R`.
    packages += ['com.fenriro.sdk.arcloud', 'com.fenriro.sdk.ve.flow', 'editor', 'resources']
    cmd += ['--extra-packages', ':'.join(sorted(set(packages) - {app_package})), '-J', gen, '-F', apk]
    run(*cmd)
    config = os.path.join(out, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, apk, app_package))


main()

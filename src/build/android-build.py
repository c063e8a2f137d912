#!/usr/bin/env python3
"""Build tool of pom.xml (not app code). Maven puts no AAR on a class path and Debian's aapt (Android 10, API 29)
can't read the res of newer AARs as they are, so, run by exec-maven-plugin in generate-sources:

  android-build.py prepare BASEDIR
    - unpacks every AAR that maven-dependency-plugin listed in target/aar-classpath.txt to target/aar/<name>/
      (classes.jar, libs/, res/, manifest);
    - puts the AARs' classes into target/classes (on the compile and test class paths from there);
    - copies each AAR's res/ into a form aapt 1 links (fixres below);
    - runs aapt: R.java of apollo.hos and of every library package into target/generated-sources/r, the packed
      resources (and compiled manifest) into target/resources.ap_;
    - writes com/android/tools/test_config.properties (manifest, resource apk, assets, package) into
      target/generated-test-resources/robolectric, which is how Robolectric finds the app without Gradle.
  android-build.py ext DIR   (makes DIR/android-ext/android-ext.apk, see framework_extension)
  android-build.py fixres SRC_RES DEST_RES
    - <id>/<macro> tags and % dimens of newer toolchains rewritten, formats given again to framework attrs
      dropped, ids declared where first used, folders for API > 29 and for other languages left out.
      (Framework attrs newer than API 29, e.g. android:lStar, are declared by the 'ext' package instead.)
"""
import os, re, sys, shutil, subprocess, zipfile

FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'apollo.hos'

MAXAPI = 29
# android: attributes newer than API 29 that the served AARs use, with their public ids and formats (android.R.attr
# of android-all 15). aapt links against framework-res (API 29) plus a small package made here that declares them.
NEW_ANDROID_ATTRS = {'lStar': ('0x01010647', 'float')}
LANG = re.compile(r'^[a-z]{2,3}(-r[A-Z]{2})?$|^b\+')

def keep_dir(name):
    parts = name.split('-')[1:]
    for q in parts:
        m = re.match(r'^v(\d+)$', q)
        if m and int(m.group(1)) > MAXAPI:
            return False
    q = '-'.join(parts)
    if parts and (LANG.match(parts[0]) or LANG.match(q)):
        return False
    return True

def fixres(src, dst):
    shutil.rmtree(dst, ignore_errors=True)
    macros = {}
    for d in os.listdir(src):
        if d.startswith('values'):
            for f in os.listdir(os.path.join(src, d)):
                s = open(os.path.join(src, d, f), encoding='utf-8').read()
                for n, v in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', s, re.S):
                    macros[n] = v.strip()
    def unmacro(s):
        for _ in range(5):
            s2 = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
            if s2 == s:
                break
            s = s2
        return s
    for d in sorted(os.listdir(src)):
        if not keep_dir(d):
            continue
        os.makedirs(os.path.join(dst, d), exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            sp, dp = os.path.join(src, d, f), os.path.join(dst, d, f)
            if not f.endswith('.xml'):
                shutil.copyfile(sp, dp)
                continue
            s = open(sp, encoding='utf-8').read()
            s = re.sub(r'<macro name="[^"]+">.*?</macro>\s*', '', s, flags=re.S)
            s = unmacro(s)
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', s)
            # aapt 1 takes a fraction dimen only in the <item> form
            s = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
            # a framework attribute cannot be given a format again (aapt 1: "already defined")
            s = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s)
            s = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', s)
            if d.startswith('layout'):
                # aapt 1 wants an id declared before it is referenced
                s = re.sub(r'"@id/', '"@+id/', s)
            if d.startswith('values') and '<declare-styleable' in s:
                def dedup(m):
                    seen = set()
                    def one(a):
                        n = a.group(1)
                        if n in seen:
                            return ''
                        seen.add(n)
                        return a.group(0)
                    return re.sub(r'\s*<attr name="([^"]+)"(?:\s*/>|[^/]*?>.*?</attr>)', one, m.group(0), flags=re.S)
                s = re.sub(r'<declare-styleable.*?</declare-styleable>', dedup, s, flags=re.S)
            open(dp, 'w', encoding='utf-8').write(s)

def framework_extension(t):
    """A resource package 'android' (aapt -x: ids 0x01......) declaring NEW_ANDROID_ATTRS at their real ids."""
    d = os.path.join(t, 'android-ext')
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(os.path.join(d, 'res', 'values'))
    with open(os.path.join(d, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(d, 'res', 'values', 'attrs.xml'), 'w') as f:
        f.write('<resources>\n')
        for n, (i, fmt) in sorted(NEW_ANDROID_ATTRS.items()):
            f.write('  <attr name="%s" format="%s"/>\n  <public type="attr" name="%s" id="%s"/>\n' % (n, fmt, n, i))
        f.write('</resources>\n')
    apk = os.path.join(d, 'android-ext.apk')
    r = subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(d, 'AndroidManifest.xml'),
                        '-S', os.path.join(d, 'res'), '-F', apk], stdout=subprocess.DEVNULL)
    if r.returncode != 0:
        sys.exit('android-build: aapt failed on the framework extension')
    return apk


def unpack_aar(aar, d):
    os.makedirs(d, exist_ok=True)
    with zipfile.ZipFile(aar) as z:
        for n in z.namelist():
            if n == 'classes.jar' or n == 'AndroidManifest.xml' or n == 'R.txt' or \
               (n.startswith(('res/', 'libs/', 'assets/')) and not n.endswith('/')):
                z.extract(n, d)


def extract_classes(jar, out):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith('/') or n.endswith('module-info.class') or \
               re.match(r'META-INF/.*\.(SF|RSA|DSA|EC)$', n) or n == 'META-INF/MANIFEST.MF':
                continue
            z.extract(n, out)


def prepare(base):
    t = os.path.join(base, 'target')
    aars = os.path.join(t, 'aar')
    classes = os.path.join(t, 'classes')
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], set()
    lst = open(os.path.join(t, 'aar-classpath.txt')).read().strip()
    paths = [x for x in lst.split(os.pathsep) if x.endswith('.aar')]
    names = [os.path.basename(x)[:-4] for x in paths]
    if os.path.isdir(aars):
        for old in os.listdir(aars):
            if old not in names:
                shutil.rmtree(os.path.join(aars, old), ignore_errors=True)
    for src, name in zip(paths, names):
        d = os.path.join(aars, name)
        stamp = os.path.join(d, '.done')
        if not (os.path.exists(stamp) and os.path.getmtime(stamp) >= max(os.path.getmtime(src), os.path.getmtime(__file__))):
            shutil.rmtree(d, ignore_errors=True)
            unpack_aar(src, d)
            if os.path.isdir(os.path.join(d, 'res')):
                fixres(os.path.join(d, 'res'), os.path.join(d, 'res2'))
            open(stamp, 'w').close()
        jars = [os.path.join(d, 'classes.jar')]
        libs = os.path.join(d, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, x) for x in sorted(os.listdir(libs)) if x.endswith('.jar')]
        for j in jars:
            if os.path.exists(j):
                extract_classes(j, classes)
        r2 = os.path.join(d, 'res2')
        if os.path.isdir(r2) and os.listdir(r2):
            res_dirs.append(r2)
        man = os.path.join(d, 'AndroidManifest.xml')
        rtxt = os.path.join(d, 'R.txt')
        if os.path.exists(man) and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            m = re.search(r'package="([^"]+)"', open(man, encoding='utf-8').read())
            if m:
                packages.add(m.group(1))
    main = os.path.join(base, 'src', 'main')
    manifest = os.path.join(main, 'AndroidManifest.xml')
    res = os.path.join(main, 'res')
    assets = os.path.join(main, 'assets')
    if not os.path.exists(manifest):
        sys.exit('android-build: %s is missing' % manifest)
    gen = os.path.join(t, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(t, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-J', gen, '-M', manifest]
    if os.path.isdir(res):
        cmd += ['-S', res]
    for r in res_dirs:
        cmd += ['-S', r]
    packages.discard(APP_PACKAGE)
    if packages:
        cmd += ['--extra-packages', ':'.join(sorted(packages))]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    if not os.path.exists(FRAMEWORK_RES):
        sys.exit('android-build: %s missing: apt-get install -y aapt android-framework-res' % FRAMEWORK_RES)
    cmd += ['-I', FRAMEWORK_RES, '-I', framework_extension(t), '-F', apk]
    r = subprocess.run(cmd, stderr=subprocess.PIPE, text=True)
    # aapt warns about the extension's ids ("entry index ... beyond type entryCount"): expected, not shown
    sys.stderr.write(''.join(l + '\n' for l in r.stderr.splitlines() if 'ResourceType W' not in l))
    if r.returncode != 0:
        sys.exit('android-build: aapt failed')
    props = os.path.join(t, 'generated-test-resources', 'robolectric', 'com', 'android', 'tools')
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_resource_apk=%s\n' % apk)
        if os.path.isdir(assets):
            f.write('android_merged_assets=%s\n' % assets)
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    if sys.argv[1] == 'fixres':
        fixres(sys.argv[2], sys.argv[3])
    elif sys.argv[1] == 'ext':
        print(framework_extension(sys.argv[2]))
    elif sys.argv[1] == 'prepare':
        prepare(sys.argv[2])
    else:
        sys.exit(__doc__)

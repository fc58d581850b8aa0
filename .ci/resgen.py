#!/usr/bin/env python3
"""Developer tool: adds the resources that the built Java files name and res/ lacks.

Run from the project's root after files come into the build: python3 .ci/resgen.py
It never changes a resource that exists, but for the layouts it made itself (they carry its mark):
- layouts: a vertical LinearLayout holding one view for each id the code looks up in it, of the type
  the code casts it to (a Button gets a word); edit them by hand afterwards where a screen needs more;
- drawables: a small solid PNG placeholder, its colour taken from its name;
- ids: values/ids.xml. Strings, colours, dimensions, styles and animations are written by hand.
"""
import glob, hashlib, os, re, struct, sys, zlib

ROOT = os.getcwd()
MAIN = os.path.join(ROOT, '001_com/src/main')
RES = os.path.join(MAIN, 'res')
MARK = '<!-- made by .ci/resgen.py: remove this line before editing by hand -->'
SOURCES = ['001_com/src/main/java', '002_bramevo/src/main/java', 'stubs/src/main/java']


def excluded_patterns():
    pom = open(os.path.join(ROOT, 'pom.xml'), encoding='utf-8').read()
    block = re.search(r'<excludes>(.*?)</excludes>', pom, re.S)
    pats = re.findall(r'<exclude>([^<]+)</exclude>', block.group(1)) if block else []
    out = []
    for p in pats:
        rx = re.escape(p).replace(r'\*\*/', '(.*/)?').replace(r'\*\*', '.*').replace(r'\*', '[^/]*')
        out.append(re.compile('^' + rx + '$'))
    return out


def built_files():
    pats = excluded_patterns()
    for src in SOURCES:
        base = os.path.join(ROOT, src)
        for path in glob.glob(base + '/**/*.java', recursive=True):
            rel = os.path.relpath(path, base)
            if not any(p.match(rel) for p in pats) and '/R.' not in '/' + os.path.basename(path)[:2]:
                yield path


def existing(kind):
    names = set()
    for f in glob.glob(os.path.join(RES, kind + '*', '*')):
        names.add(os.path.splitext(os.path.basename(f))[0].split('.')[0])
    return names


def existing_values(kind):
    names = set()
    for f in glob.glob(os.path.join(RES, 'values', '*.xml')):
        text = open(f, encoding='utf-8').read()
        if kind == 'id':
            names.update(re.findall(r'<item[^>]*type="id"[^>]*name="(\w+)"', text))
            names.update(re.findall(r'<item[^>]*name="(\w+)"[^>]*type="id"', text))
        else:
            names.update(re.findall(r'<%s[^>]*name="(\w+)"' % kind, text))
    return names


ABSTRACT = {'ViewGroup': 'LinearLayout', 'AbsListView': 'ListView', 'AdapterView': 'ListView',
            'CompoundButton': 'CheckBox', 'AbsSeekBar': 'SeekBar', 'FrameLayout': 'FrameLayout'}
FILL = ('ListView', 'GridView', 'ViewPager', 'WebView', 'ScrollView', 'ExpandableListView', 'Gallery')
PLAIN_PACKAGES = ('android.widget.', 'android.webkit.', 'android.view.')


def resolve(cls, text, pkg, src_dirs):
    if '.' in cls:
        return cls
    m = re.search(r'^import\s+([\w.]+\.%s)\s*;' % re.escape(cls), text, re.M)
    if m:
        fq = m.group(1)
    else:
        fq = None
        for d in src_dirs:
            if os.path.exists(os.path.join(d, pkg.replace('.', '/'), cls + '.java')):
                fq = pkg + '.' + cls
        if fq is None:
            for imp in re.findall(r'^import\s+([\w.]+)\.\*\s*;', text, re.M):
                for d in src_dirs:
                    if os.path.exists(os.path.join(d, imp.replace('.', '/'), cls + '.java')):
                        fq = imp + '.' + cls
        if fq is None:
            fq = 'android.widget.' + cls if cls != 'View' else 'android.view.View'
    for p in PLAIN_PACKAGES:
        if fq.startswith(p) and fq.count('.') == 2:
            return ABSTRACT.get(fq[len(p):], fq[len(p):])
    return fq


def png(path, name):
    h = hashlib.md5(name.encode()).digest()
    rgb = bytes([64 + h[0] % 160, 64 + h[1] % 160, 64 + h[2] % 160])
    w = hgt = 32
    raw = b''.join(b'\0' + rgb * w for _ in range(hgt))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, hgt, 8, 2, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'wb').write(data)


def view_xml(cls, vid, first):
    tag = cls
    fill = cls.split('.')[-1] in FILL or cls.endswith('ListView') or cls.endswith('Pager')
    attrs = ['android:id="@+id/%s"' % vid, 'android:layout_width="match_parent"',
             'android:layout_height="%s"' % ('0dp' if fill else 'wrap_content')]
    if fill:
        attrs.append('android:layout_weight="1"')
    simple = cls.split('.')[-1]
    if simple in ('Button', 'TextView', 'CheckBox', 'RadioButton', 'ToggleButton', 'EditText') or simple.endswith('Button'):
        if simple != 'ImageButton':
            word = vid.replace('_', ' ')
            attrs.append('android:text="%s"' % word if simple != 'EditText' else 'android:hint="%s"' % word)
    if simple in ('ImageView', 'ImageButton'):
        attrs[1] = 'android:layout_width="48dp"'
        attrs[2] = 'android:layout_height="48dp"'
    ns = ' xmlns:android="http://schemas.android.com/apk/res/android"' if first else ''
    return '<%s%s\n        %s />' % (tag, ns, '\n        '.join(attrs))


def main():
    global RES
    if len(sys.argv) == 3:  # resgen.py FILE_LIST RES_DIR: for a trial build outside the tree
        RES = sys.argv[2]
        files = open(sys.argv[1]).read().split()
    else:
        files = list(built_files())
    src_dirs = [os.path.join(ROOT, s) for s in SOURCES]
    layouts, ids, drawables = {}, set(), set()
    for path in files:
        text = open(path, encoding='utf-8', errors='replace').read()
        pkg = (re.search(r'^package\s+([\w.]+)\s*;', text, re.M) or [None, ''])[1]
        ids.update(re.findall(r'(?<![\w.])R\.id\.(\w+)', text))
        drawables.update(re.findall(r'(?<![\w.])R\.drawable\.(\w+)', text))
        file_layouts = re.findall(r'(?<![\w.])R\.layout\.(\w+)', text)
        if not file_layouts:
            continue
        var_layout = {}
        for var, lay in re.findall(r'(\w+)\s*=\s*[^;=]*?inflate\(\s*R\.layout\.(\w+)', text):
            var_layout[var] = lay
        content = re.findall(r'setContentView\(\s*R\.layout\.(\w+)', text)
        for lay in file_layouts:
            layouts.setdefault(lay, {})
        for m in re.finditer(r'(?:\(\s*([\w.]+)\s*\)\s*)?(?:(\w+)\s*\.\s*)?findViewById\(\s*R\.id\.(\w+)\s*\)', text):
            cast, var, vid = m.groups()
            cls = resolve(cast, text, pkg, src_dirs) if cast else 'View'
            if var and var in var_layout:
                targets = [var_layout[var]]
            elif not var and content:
                targets = content
            else:
                targets = set(file_layouts)
            for lay in targets:
                old = layouts[lay].get(vid)
                if old is None or old == 'View':
                    layouts[lay][vid] = cls
    for lay, views in sorted(layouts.items()):
        path = os.path.join(RES, 'layout', lay + '.xml')
        if os.path.exists(path) and MARK not in open(path, encoding='utf-8').read():
            continue
        body = [view_xml(cls, vid, False) for vid, cls in sorted(views.items())]
        xml = ('<?xml version="1.0" encoding="utf-8"?>\n' + MARK + '\n'
               '<LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"\n'
               '    android:layout_width="match_parent"\n    android:layout_height="match_parent"\n'
               '    android:orientation="vertical">\n' + ''.join('    %s\n' % v.replace('\n', '\n    ') for v in body)
               + '</LinearLayout>\n')
        os.makedirs(os.path.join(RES, 'layout'), exist_ok=True)
        if not os.path.exists(path) or open(path, encoding='utf-8').read() != xml:
            open(path, 'w', encoding='utf-8').write(xml)
            print('layout', lay, len(views))
    have = existing('drawable')
    for d in sorted(drawables - have):
        png(os.path.join(RES, 'drawable', d + '.png'), d)
        print('drawable', d)
    missing_ids = sorted(ids - existing_values('id'))
    if missing_ids:
        path = os.path.join(RES, 'values', 'ids.xml')
        text = open(path, encoding='utf-8').read() if os.path.exists(path) else \
            '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n</resources>\n'
        add = ''.join('    <item type="id" name="%s" />\n' % i for i in missing_ids)
        text = text.replace('</resources>', add + '</resources>')
        open(path, 'w', encoding='utf-8').write(text)
        print('ids', len(missing_ids))


if __name__ == '__main__':
    main()

"""Writes a public.xml that pins each resource named in the first commit's R$*.java files to the value listed there,
for the names that exist as resources (aapt's R.txt): usage: public_xml.py SRC_DIR R_TXT"""
import pathlib, re, sys

src, symbols = pathlib.Path(sys.argv[1]), sys.argv[2]
exists = {(t, n) for _, t, n, *_ in (l.split() for l in open(symbols)) if t != "styleable"}
pinned = {}
print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
for f in sorted(src.glob("**/R$*.java")):
    kind = f.stem.split("$")[1]
    for name, value in re.findall(r"public static final int (\w+)\s*=\s*(\w+);", f.read_text()):
        if (kind, name) in exists:
            pinned[kind, name] = int(value, 0)
for (kind, name), value in sorted(pinned.items()):
    if kind == "id":  # aapt v1 wants a pinned id defined in values, not only by a layout's @+id
        print(f'  <item type="id" name="{name}"/>')
    print(f'  <public type="{kind}" name="{name}" id="0x{value:08x}"/>')
print("</resources>")

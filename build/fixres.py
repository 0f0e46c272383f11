"""Rewrites the AARs' resources in place into forms that Debian's aapt (API 29) reads."""
import os, re, shutil, sys

for d in os.listdir(sys.argv[1]):  # API 30 and later: the framework here lacks their resources
    m = re.search(r"-v(\d+)$", d)
    if m and int(m.group(1)) > 29:
        shutil.rmtree(os.path.join(sys.argv[1], d))
macro_def = re.compile(r'\s*<macro name="([^"]+)">(.*?)</macro>\s*\n?', re.S)
files = [os.path.join(d, f) for d, _, fs in os.walk(sys.argv[1]) for f in fs if f.endswith(".xml")]
macros, texts = {}, {}
for path in files:
    with open(path, encoding="utf-8") as f:
        text = f.read()
    for name, value in macro_def.findall(text):
        macros[name] = value.strip()
    texts[path] = text
for path, text in texts.items():
    new = macro_def.sub("\n", text)
    new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', new)
    new = re.sub(r'.*android:lStar.*\n', '', new)
    new = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
    if os.path.basename(os.path.dirname(path)).startswith("layout"):
        new = new.replace('"@id/', '"@+id/')  # aapt 1 wants an id defined before its use
    if new != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(new)

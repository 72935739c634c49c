#!/usr/bin/env python3
"""jetify.py CLASSES_DIR PREFIX... : rewrites the Android Support Library names in the .class files under
CLASSES_DIR/PREFIX (e.g. com/scwang) to their AndroidX names, as the Android build's Jetifier does for a library
published against the support library (the constant pool's UTF-8 entries: class names, descriptors, signatures)."""
import os
import struct
import sys

MAP = [  # longest first
    (b'android/support/design/widget/AppBarLayout', b'com/google/android/material/appbar/AppBarLayout'),
    (b'android/support/design/widget/CoordinatorLayout', b'androidx/coordinatorlayout/widget/CoordinatorLayout'),
    (b'android/support/v4/content/ContextCompat', b'androidx/core/content/ContextCompat'),
    (b'android/support/v4/view/ViewPager', b'androidx/viewpager/widget/ViewPager'),
    (b'android/support/v4/widget/NestedScrollView', b'androidx/core/widget/NestedScrollView'),
    (b'android/support/v7/widget/RecyclerView', b'androidx/recyclerview/widget/RecyclerView'),
    (b'android/support/v4/view/', b'androidx/core/view/'),
    (b'android/support/annotation/', b'androidx/annotation/'),
]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def rewrite(data):
    out = bytearray(data[:10])
    count = struct.unpack('>H', data[8:10])[0]
    pos, i, changed = 10, 1, False
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            s = data[pos + 3:pos + 3 + n]
            t = s
            for old, new in MAP:
                t = t.replace(old, new)
            changed |= t != s
            out += bytes([1]) + struct.pack('>H', len(t)) + t
            pos += 3 + n
        else:
            size = SIZES[tag]
            out += data[pos:pos + 1 + size]
            pos += 1 + size
            if tag in (5, 6):
                i += 1
        i += 1
    out += data[pos:]
    return bytes(out) if changed else None


def main():
    root = sys.argv[1]
    for prefix in sys.argv[2:]:
        for d, _, files in os.walk(os.path.join(root, prefix)):
            for f in files:
                if f.endswith('.class'):
                    p = os.path.join(d, f)
                    with open(p, 'rb') as fh:
                        new = rewrite(fh.read())
                    if new is not None:
                        with open(p, 'wb') as fh:
                            fh.write(new)


if __name__ == '__main__':
    main()

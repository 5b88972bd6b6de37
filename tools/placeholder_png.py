#!/usr/bin/env python3
"""Writes a placeholder PNG: one solid circle or square on a transparent background.

Usage: placeholder_png.py OUTPUT SIZE COLOUR SHAPE
  OUTPUT  path of the PNG to write
  SIZE    width and height in pixels, e.g. 48
  COLOUR  hex colour, RRGGBB or AARRGGBB, with or without a leading '#'
  SHAPE   circle | square

Only the standard library (zlib, struct) is used.
"""
import struct
import sys
import zlib


def parse_colour(text):
    text = text.lstrip('#')
    if len(text) == 6:
        a = 0xFF
        r, g, b = (int(text[i:i + 2], 16) for i in (0, 2, 4))
    elif len(text) == 8:
        a, r, g, b = (int(text[i:i + 2], 16) for i in (0, 2, 4, 6))
    else:
        raise ValueError('colour must be RRGGBB or AARRGGBB: ' + text)
    return r, g, b, a


def chunk(kind, data):
    body = kind + data
    return struct.pack('>I', len(data)) + body + struct.pack('>I', zlib.crc32(body) & 0xFFFFFFFF)


def render(size, colour, shape):
    r, g, b, a = colour
    filled = bytes((r, g, b, a))
    empty = bytes((0, 0, 0, 0))
    centre = (size - 1) / 2.0
    radius = size / 2.0
    rows = bytearray()
    for y in range(size):
        rows.append(0)  # filter type: none
        for x in range(size):
            if shape == 'square':
                inside = True
            else:
                dx, dy = x - centre, y - centre
                inside = dx * dx + dy * dy <= radius * radius
            rows += filled if inside else empty
    header = struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0)  # 8-bit RGBA
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', header)
            + chunk(b'IDAT', zlib.compress(bytes(rows), 9))
            + chunk(b'IEND', b''))


def main(argv):
    if len(argv) != 5 or argv[4] not in ('circle', 'square'):
        sys.stderr.write(__doc__)
        return 2
    size = int(argv[2])
    if size <= 0:
        sys.stderr.write('size must be positive\n')
        return 2
    with open(argv[1], 'wb') as out:
        out.write(render(size, parse_colour(argv[3]), argv[4]))
    return 0


if __name__ == '__main__':
    sys.exit(main(sys.argv))

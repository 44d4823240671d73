"""Builds /14 (sine table), /15 (sounds), /logo.png and /u.png (blank placeholders)."""
import math
import os
import struct
import zlib

from pack import write_pack

# /15 entries 0-10: MIDI tunes (program, notes). A note is NAME+OCTAVE, 'R' = rest, '/n' = n eighths.
TUNES = [
    (48, 'A3/2 C4/2 E4/2 A4/2 G4 E4 D4 E4 A3/4'),   # 0 title and menus
    (46, 'D4 F4 A4 F4 D4 E4 F4/2 E4 D4/4'),          # 1 levels 1-3
    (33, 'E3 E3 G3 A3 B3/2 A3 G3 E3/4'),             # 2 levels 4-5
    (49, 'C4/2 D#4/2 G4/2 A#4/2 G4 D#4 C4/4'),       # 3 levels 6-9
    (0, 'C4 E4 G4/2'),                               # 4 unused
    (0, 'G4 E4 C4/2'),                               # 5 unused
    (56, 'C5 E5 G5 C6/4'),                           # 6 results
    (19, 'G4/2 F#4/2 F4/2 E4/6'),                    # 7 death and failure
    (9, 'E5 G5 B5/2'),                               # 8 pickups, cheat
    (0, 'A4 E4/2'),                                  # 9 unused
    (9, 'C5 E5 G5 C6 E6/4'),                         # 10 health upgrade
]

# /15 entries 11-19: WAV beeps (frequency Hz, length ms).
BEEPS = [(880, 100), (660, 100), (220, 250), (1000, 100), (520, 120),
         (1320, 100), (440, 100), (300, 150), (760, 100)]

NOTES = {'C': 0, 'C#': 1, 'D': 2, 'D#': 3, 'E': 4, 'F': 5, 'F#': 6, 'G': 7, 'G#': 8, 'A': 9, 'A#': 10, 'B': 11}


def vlq(n):
    out = [n & 0x7F]
    while n > 127:
        n >>= 7
        out.insert(0, 0x80 | (n & 0x7F))
    return bytes(out)


def midi(program, notes):
    """Type 0 MIDI, 96 ticks per quarter, channel 0, default tempo."""
    ev, wait = bytes([0, 0xC0, program]), 0
    for tok in notes.split():
        name, _, n = tok.partition('/')
        ticks = 48 * int(n or 1)
        if name == 'R':
            wait += ticks
            continue
        key = 12 * (int(name[-1]) + 1) + NOTES[name[:-1]]
        ev += vlq(wait) + bytes([0x90, key, 100]) + vlq(ticks) + bytes([0x80, key, 0])
        wait = 0
    ev += vlq(wait) + b'\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev


def wav(freq, ms, rate=8000):
    """8-bit mono PCM, a fading sine."""
    n = rate * ms // 1000
    data = bytes(128 + int(100 * (1 - i / n) * math.sin(2 * math.pi * freq * i / rate)) for i in range(n))
    fmt = struct.pack('<HHIIHH', 1, 1, rate, rate, 1, 8)
    return (b'RIFF' + struct.pack('<I', 36 + n) + b'WAVE' + b'fmt ' + struct.pack('<I', 16) + fmt
            + b'data' + struct.pack('<I', n) + data)


def png(w, h, rgb):
    """Flat colour RGB PNG."""
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
    rows = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def build(out_dir):
    # the game reads this table through sinAngle/cosAngle with angle 0 pointing down: it holds cosines
    sine = [round(256 * math.cos(2 * math.pi * i / 256)) for i in range(256)]
    write_pack(os.path.join(out_dir, '14'), [struct.pack('<256i', *sine)])
    write_pack(os.path.join(out_dir, '15'), [midi(*t) for t in TUNES] + [wav(*b) for b in BEEPS])
    with open(os.path.join(out_dir, 'logo.png'), 'wb') as f:
        f.write(png(120, 40, (64, 64, 64)))
    with open(os.path.join(out_dir, 'u.png'), 'wb') as f:
        f.write(png(100, 60, (128, 128, 128)))

"""Builds the level packs /3 ... /11 from levels/levelL.txt (L = 0..8, pack 3+L).

A level file has three parts; '#' starts a comment line.

map      rows of tile characters (shorter rows are padded with '.'); letters and
         digits are markers: empty cells that name a position for the actors.
actors   one record per line: MARK[,dx,dy] KIND d4 d5 d6 [d7 ...]
         The record's id (d1) is its line number (the first actor is 1), x, y come
         from the marker: zone kinds 5, 8, 22, 23 take the cell's top-left corner,
         kinds 9, 16, 18, 19 stand 1 px inside the ground row under the cell, the
         others stand on the bottom of the cell. '@M' is the id of the actor at M.
         Fields the constructor reads but the line omits are written as 0.
scenes   cutscene keys: 'scene ID', then lines 'TRACK TIME OP ARGS' where TRACK
         is 'cam' or '@M'; OP is move M|x y, anim N, shake N or event A B.

Tiles: char -> collision value, bottom tile id (mirrored when the id is negative).
Empty cells show backdrop id 0 (8 now and then): on the top layer for level
types 0/1, which the game draws first, or on the bottom layer for type 5.
"""
import os
import struct

from pack import write_pack

SRC = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'levels')
TYPES = [0, 0, 0, 1, 1, 5, 5, 5, 5]  # GameScreen.levelTypes
TILES = {'.': (0, 255), '#': (20, 4), '^': (2, 15), '_': (5, 13), '|': (7, 14), ':': (9, 12),
         ',': (16, 21), '/': (17, 22), '\\': (14, -22), ';': (15, -21), '=': (3, 29), '~': (6, 31), '-': (10, 28),
         '}': (12, -23), '{': (13, 23), '[': (24, -22), '<': (25, -21), '>': (26, 21), ']': (27, 22)}
ZONE, SUNK = (5, 8, 22, 23), (9, 16, 18, 19)
# highest field index each kind's constructor (or scanLevelData) reads
READS = {1: 11, 3: 11, 4: 11, 5: 13, 6: 9, 8: 14, 9: 11, 10: 8, 11: 7, 12: 10,
         16: 8, 17: 11, 22: 14, 23: 10}
OPS = {'move': (12, 21), 'anim': (22, 22), 'shake': (104, 104), 'event': (38, 38)}


def parse(path):
    part, rows, acts, scenes = None, [], [], []
    for line in open(path, encoding='utf-8').read().split('\n'):
        if line.strip() in ('map', 'actors', 'scenes'):
            part = line.strip()
        elif part == 'map' and line:
            rows.append(line)
        elif line.split('#')[0].strip():
            (acts if part == 'actors' else scenes).append(line.split('#')[0].split())
    w = max(len(r) for r in rows)
    return [r.ljust(w, '.') for r in rows], acts, scenes


def build_level(path, ltype):
    rows, acts, scenes = parse(path)
    w, h = len(rows[0]), len(rows)
    marks = {}
    coll, bottom, top, flips = [], [], [], []
    for y, row in enumerate(rows):
        for x, c in enumerate(row):
            if c not in TILES:
                marks[c] = (x, y)
                c = '.'
            v, t = TILES[c]
            if c == '#' and (y == 0 or rows[y - 1][x] not in '#,/\\;'):
                t = 6  # ground surface
            back = 8 if (x * 7 + y * 5) % 23 == 0 else 0
            if t == 255 and ltype == 5:
                t = back
            coll.append(v)
            bottom.append(abs(t))
            flips.append(1 if t < 0 else 0)
            top.append(back)
    ids = {a[0].split(',')[0]: i + 1 for i, a in enumerate(acts)}

    def num(s):
        return ids[s[1:]] if s.startswith('@') else int(s, 0)

    def point(m, kind=0):
        m = m.split(',')
        x, y = marks[m[0]]
        dx, dy = (int(m[1]), int(m[2])) if len(m) > 1 else (0, 0)
        if kind in ZONE:
            return x * 16 + dx, y * 16 + dy
        return x * 16 + 8 + dx, y * 16 + (17 if kind in SUNK else 15) + dy

    recs = b''
    for i, a in enumerate(acts):
        kind = int(a[1])
        x, y = point(a[0], kind)
        d = [kind, i + 1, x, y] + [num(s) for s in a[2:]]
        d += [0] * (READS.get(kind, 6) + 1 - len(d))
        recs += struct.pack('<b%dh' % len(d), len(d), *d)

    # cutscenes: id -> track -> time -> ops
    anims, cur = [], None
    for s in scenes:
        if s[0] == 'scene':
            cur = {}
            anims.append((int(s[1]), cur))
            continue
        track, t, op, args = s[0], int(s[1]), s[2], s[3:]
        code = OPS[op][0 if track == 'cam' else 1]
        if op == 'move':
            args = point(args[0]) if len(args) == 1 else [int(v) for v in args]
            arg = struct.pack('<hh', *args)
        elif op == 'anim':
            arg = bytes([int(args[0])])
        else:
            arg = struct.pack('<%dh' % len(args), *[int(v) for v in args])
        cur.setdefault(track, {}).setdefault(t, []).append(bytes([code]) + arg)
    scr = bytes([len(anims)])
    for aid, tracks in anims:
        scr += struct.pack('<HB2x', aid, len(tracks))
        for track, keys in tracks.items():
            scr += bytes([1, 0]) if track == 'cam' else struct.pack('<BBH', 2, 0, num(track))
            scr += struct.pack('<H', len(keys))
            for t in sorted(keys):
                scr += struct.pack('<HB', t, len(keys[t])) + b''.join(keys[t])

    def flags(f):
        f = f + [0] * (-len(f) % 4)
        return bytes(f[i] << 6 | f[i + 1] << 4 | f[i + 2] << 2 | f[i + 3] for i in range(0, len(f), 4))

    dims = struct.pack('<HH', w, h)
    entries = [recs, bytes(coll), dims, None, bytes(bottom), dims, flags(flips), scr]
    if ltype != 5:
        entries += [bytes(top), dims, flags([0] * (w * h))]
    return entries


def build(out_dir):
    for L in range(9):
        entries = build_level(os.path.join(SRC, 'level%d.txt' % L), TYPES[L])
        write_pack(os.path.join(out_dir, str(3 + L)), entries)

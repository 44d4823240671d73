"""Writes the game's resource packs (the format read by GameScreen.openResource / readResourceBytes).

A pack is one file: u16 LE entry count, u16 LE chunk count (1), u16 LE chunk start (0), then
int32 LE absolute offsets (count + 1) and the entries, each a 0 prefix byte and its payload.
An entry of None is absent (readResourceBytes returns null).
"""
import os
import struct


def write_pack(path, entries):
    n = len(entries)
    head = 6 + 4 * (n + 1)
    offsets, body = [], b''
    for e in entries:
        offsets.append(head + len(body))
        if e is not None:
            body += b'\0' + bytes(e)
    offsets.append(head + len(body))
    data = struct.pack('<HHH', n, 1, 0) + struct.pack('<%di' % (n + 1), *offsets) + body
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def text_table(strings):
    """A text table: 6 ignored bytes, s16 BE count, then each string as readUTF."""
    out = b'\0' * 6 + struct.pack('>h', len(strings))
    for s in strings:
        b = s.encode('utf-8')
        out += struct.pack('>H', len(b)) + b
    return out

"""Builds /12, the text pack: entry 0 = text/ui.txt, 1 = text/dialogue.txt, 2+L = text/levelL.txt.

One string per line, line k = entry k; '^' breaks lines. Dialogue lines start with the speaker digit 1/2/3.
"""
import os

from pack import write_pack, text_table

SRC = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'text')


def read_lines(name):
    with open(os.path.join(SRC, name), encoding='utf-8') as f:
        lines = f.read().split('\n')
    if lines[-1] == '':
        lines.pop()
    return lines


def build(out_dir):
    tables = [read_lines('ui.txt'), read_lines('dialogue.txt')]
    tables += [read_lines('level%d.txt' % L) for L in range(9)]
    assert len(tables[0]) == 91 and len(tables[1]) == 58 and len(tables[8]) >= 3
    assert all(s[:1] in ('1', '2', '3') for s in tables[1])
    write_pack(os.path.join(out_dir, '12'), [text_table(t) for t in tables])

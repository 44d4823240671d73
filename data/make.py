"""Makes every binary resource under src/main/resources from the readable sources in this folder.

Run from the project root: python3 data/make.py
"""
import os
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')

import levels
import media
import sprites
import texts

for module in (sprites, texts, media, levels):
    module.build(OUT)

"""Makes every binary resource under src/main/resources from the readable sources in this folder.

Run from the project root: python3 data/make.py
"""
import os
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

import importlib

for name in ('sprites', 'texts', 'media', 'levels'):
    if os.path.exists(os.path.join(os.path.dirname(os.path.abspath(__file__)), name + '.py')):
        importlib.import_module(name).build(OUT)

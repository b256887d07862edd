#!/usr/bin/env python3
"""Remakes the shipped SQLite databases src/main/res/raw/{prayersdata,z1_prayerstimes}.db from
the SQL files beside this script: python3 build/databases/make.py"""
import os, sqlite3
here = os.path.dirname(os.path.abspath(__file__))
raw = os.path.join(here, '..', '..', 'src', 'main', 'res', 'raw')
for name in ('prayersdata', 'z1_prayerstimes'):
    out = os.path.join(raw, name + '.db')
    if os.path.exists(out):
        os.remove(out)
    db = sqlite3.connect(out)
    db.executescript(open(os.path.join(here, name + '.sql'), encoding='utf-8').read())
    db.close()
    print(out, os.path.getsize(out), 'bytes')

"""Sprite packs /1 (font, title), /2 (sprite bank) and /13 (tilesets); the entry format is in Sprite.java.

Placeholder art: every module is a flat rectangle in its palette colour.
"""
import colorsys
import os
import struct

from pack import write_pack

EMPTY = ((), (0,) * 8)


def runs(items):
    out = []
    for it in items:
        if out and out[-1][1] == it and out[-1][0] < 255:
            out[-1][0] += 1
        else:
            out.append([1, it])
    return out


def sprite(modules, palettes, frames=(), anims=(), font=0):
    """modules [(w, h)]; palettes [[rgb per module]]; frames [(parts, rects)], parts (module, set, dx, dy);
    anims [[(frame, ticks)]]."""
    out = struct.pack('<BB', font, len(modules))
    for w, h in modules:
        out += struct.pack('<HH', w, h)
    out += struct.pack('<B', len(palettes))
    for pal in palettes:
        for c in pal:
            out += struct.pack('>I', c)[1:]
    out += struct.pack('<H', len(frames))
    for n, (parts, rects) in runs(frames):
        out += struct.pack('<BB', n, len(parts))
        for p in parts:
            out += struct.pack('<BBhh', *p)
        out += struct.pack('<8h', *rects)
    out += struct.pack('<H', len(anims))
    for n, seq in runs(anims):
        out += struct.pack('<BB', n, len(seq))
        for f, t in seq:
            out += struct.pack('<HB', f, t)
    return out


def rgb(h, s, v):
    r, g, b = colorsys.hsv_to_rgb(h % 1, s, v)
    return int(r * 255) << 16 | int(g * 255) << 8 | int(b * 255)


def shade(c, k):
    r, g, b = (c >> 16 & 255, c >> 8 & 255, c & 255)
    return int(min(255, r * k)) << 16 | int(min(255, g * k)) << 8 | int(min(255, b * k))


# slot: (colour per palette, body box x1, y1, x2, y2 with the origin at the feet, anims)
ACTORS = {
    0: ([0x3070e0], (-6, -30, 6, 0), 170),
    1: ([0xc04040, 0x40a040, 0x8040c0], (-7, -32, 7, 0), 60),
    2: ([0x40c0c0], (-8, -32, 8, 0), 60),
    3: ([0x8a6030], (-16, -32, 16, 0), 60),
    4: ([0x606070], (-8, -48, 8, 0), 70),  # states up to 69
    5: ([0x30a0a0], (-6, -30, 6, 0), 60),
    6: ([0xd0d040, 0xf08020], (-6, -12, 6, 0), 60),
    7: ([0x40e0a0], (-6, -12, 6, 0), 60),
    8: ([0xa03030, 0x306030, 0x404080], (-7, -32, 7, 0), 60),
    9: ([0xa08060], (-8, -16, 8, 0), 60),
    10: ([0xc0a070], (-4, -8, 4, 0), 60),
    11: ([0xf0f0a0], (-10, -20, 10, 0), 60),
    12: ([0xe0e0e0], (-4, -8, 4, 0), 60),
    13: ([0x808040], (-8, -16, 8, 0), 60),
    14: ([0xf08030], (-8, -16, 8, 0), 60),
    16: ([0x803080], (-16, -40, 16, 0), 60),
    17: ([0x507050], (-24, -16, 24, 0), 60),
    18: ([0xb05020], (-8, -34, 8, 0), 60),
    19: ([0x902020], (-12, -40, 12, 0), 60),
    20: ([0x60a0c0], (-8, -16, 8, 0), 60),
    21: ([0x602060], (-16, -48, 16, 0), 60),
}
# attack box reach in front of the feet: a soldier (kind 9) starts his strike from up to 53 px (Actor contact 5); the
# player's sword strikes on the ground reach as far
REACH = {8: 47}
# the states whose animations carry the attack box (rect 1, the arm): those the code reads it in. Player: the melee
# strikes (isSwordStriking 43/74/75/76/93/107), batting a knife back (160) and the hand a throw or the hook starts from
# (45/46 on the bar, 115/116, 122-126, 130, 156); soldier: strikes 9/12/16, charge 35, batting the ball 40; the
# Warden: the hand his rope and shots start from; Vorn: the knife throw 4; Malek: strikes 5-8 and 14
ATTACKS = {0: (43, 45, 46, 74, 75, 76, 93, 107, 115, 116, 122, 123, 124, 125, 126, 130, 156, 160),
           8: (9, 12, 16, 35, 40), 16: (5, 6, 7, 9, 19, 20, 22, 30, 32, 33, 35), 18: (4,), 21: (5, 6, 7, 8, 14)}
# kind 3/4/17 objects: the sets their frames draw from (first set id, count, module size); anim a uses set a % count
SETS = {3: (1, 10, (24, 24)), 4: (11, 9, (12, 40)), 17: (20, 3, (44, 12))}
# kind 3/4 states that are not the slot's box (body box; then the box that kills or is marked solid, if any).
# Kind 4: the crumbling floor 15-17 (one cell high, its top on its own row), the mud patch 26, the knock-back
# block 30, the traps 32-34, the lift 57/58; the spring trap a gate sets 36-38, two cells wide: the combat boss
# stops at the view's middle only after meeting it, so centred there he meets it on his way from either side; the
# crushers, a 32x32 head over the floor: down it kills (tied to a gate: down 47, rising 48, up 49, falling 50/51;
# periodic: up 61, falling 62, on a crate 63/64, down 65, rising 66). Kind 3: the pressure plate 24/25.
DOWN, MID, UP, CRATE = (-16, -32, 16, 0), (-16, -80, 16, -48), (-16, -128, 16, -96), (-16, -64, 16, -32)
TRAP = (-16, -12, 16, 0)
BOXES = {4: {15: (-24, -15, 24, 1), 16: (-24, -15, 24, 1), 17: (-24, -15, 24, 1), 26: (-24, -4, 24, 0),
             30: (-8, -16, 8, 0), 32: (-8, -12, 8, 0), 33: (-8, -12, 8, 0), 34: (-8, -12, 8, 0),
             36: TRAP, 37: TRAP, 38: TRAP,
             57: (-24, -8, 24, 0), 58: (-24, -8, 24, 0),
             47: DOWN + DOWN, 48: MID, 49: UP + UP, 50: MID, 51: DOWN,
             61: UP, 62: DOWN + DOWN, 63: CRATE + CRATE, 64: CRATE + CRATE, 65: DOWN + DOWN, 66: MID + MID},
         3: {24: (-16, -4, 16, 0), 25: (-16, -2, 16, 0)}}


def actor(slot):
    """Modules: body, face (front top), arm (attack box). Pose A body + face, pose B adds the arm.
    Every anim: 8 frames of 2 ticks (2 frames for the bosses); those of ATTACKS alternate the poses, only pose B has an
    attack box; the others hold pose A."""
    cols, (x1, y1, x2, y2), count = ACTORS[slot]
    w, h = x2 - x1, y2 - y1
    ax2, ay1 = max(x2 + max(10, w), REACH.get(slot, 0)), y1 + h // 4
    ay2 = ay1 + max(6, h // 3)
    mods = [(w, h), (4, 4), (ax2 - x2, ay2 - ay1)]
    pals = [[c, shade(c, 1.6), shade(c, 0.6)] for c in cols]
    rects = (x1, y1, x2, y2, x2, ay1, ax2, ay2)
    rects_a = (x1, y1, x2, y2, 0, 0, 0, 0)
    pose_a = ((0, 0, x1, y1), (1, 0, x2 - 5, y1 + 2))
    pose_b = pose_a + ((2, 0, x2, ay1),)
    frames = [(pose_a, rects_a), (pose_b, rects)]
    loop = [(0, 2), (1, 2)] * (1 if slot in (16, 18, 19) else 4)
    idle = [(0, t) for f, t in loop]
    once = [(0, 2)] * 3 + [(1, 2)] + [(0, 2)] * 4  # a strike that shows the arm once
    anims = [loop if a in ATTACKS.get(slot, ()) else idle for a in range(count)]
    if slot == 16:
        anims[14] = idle * 4  # the Warden's landing: a sword hit lands only in it (and in state 1)
    if slot == 6:
        anims[10] = idle[:2]  # a bomb's or the Warden's landing fire (kind 7, state 10) flares 4 ticks: he can be hit after it
    if slot == 8:
        anims[12] = anims[16] = once  # a soldier's strike shows the arm once
        # a soldier's bar states 38-42 hang below his hands, 4 px above the origin (a bar cell's middle); from the bar
        # his arm reaches as far as a hanging player's (REACH is his strike from the ground)
        d = -4 - y1
        frames += [(tuple((m, s, dx, dy + d) for m, s, dx, dy in parts), tuple(
            x2 + max(10, w) if i == 6 and r[6] else v + d * (i % 2) * (i < 4 or any(r[4:]))
            for i, v in enumerate(r))) for parts, r in frames[:2]]
        anims[38:43] = [[(2, 2), (3 if a in ATTACKS[8] else 2, 2)] * 4 for a in range(38, 43)]
    if slot == 5:
        # the tunnel keeper's second posture (states 8, 9) stands tall: a player stomping him rides 45 px up
        frames += [(parts, r[:1] + (-47,) + r[2:]) for parts, r in frames[:2]]
        anims[8] = anims[9] = [(2, 2)] * 8
    if slot == 21:
        for a in ATTACKS[21]:
            anims[a] = once  # so does each of Malek's strikes
    if slot in SETS:
        first, n, (sw, sh) = SETS[slot]
        frames = []
        for k in range(n):
            part = ((0, first + k, x1 + (w - sw) // 2, y1 + (h - sh) // 2),)
            frames += [(pose_a + part, rects_a), (pose_b + part, rects)]
        anims = [[(a % n * 2, 2), (a % n * 2 + 1, 2)] * 4 for a in range(count)]
        if slot == 3:
            # climbable states 14/22: the wall the player climbs spans 4 cells, the origin's and 3 above
            frames += [(parts, r[:1] + (-63,) + r[2:]) for parts, r in frames[:2]]
            anims[14] = anims[22] = [(2 * n, 2), (2 * n + 1, 2)] * 4
            # the grabber's throw (state 7) holds the caught player at its box's top-left (his feet): the box carries
            # him in an arc over its catch box (rect 1 of state 6, 16-48 px ahead) to 60 px ahead and 32 px up, from
            # where the throw drops him 32 px, past the catch box
            frames += [(frames[14][0], (dx, dy, dx + 12, dy + 30) + (0,) * 4)
                       for dx, dy in ((16 + 44 * k // 7, -32 - 2 * k * (7 - k)) for k in range(8))]
            anims[7] = [(2 * n + 2 + k, 2) for k in range(8)]
        if slot == 17:
            # grab states 0/1 hold the player by a hand 12 px wide: the leap off (13-20 px) leaves its box
            frames += [(parts, (-6, y1, 6) + r[3:]) for parts, r in frames[:4]]
            anims[:2] = [[(2 * n + a * 2, 2), (2 * n + a * 2 + 1, 2)] * 4 for a in range(2)]
            # ball states 20-26 roll on a bar through their origin (a bar cell's middle): a ball centred on it, with
            # a smaller core that hurts, so that a strike from the bar reaches it before its touch
            frames += [(tuple((m, s, dx, dy + 8) for m, s, dx, dy in parts), (-16, -8, 16, 8, -2, -2, 2, 2))
                       for parts, r in frames[:2]]
            anims[20:27] = [[(2 * n + 4, 2), (2 * n + 5, 2)] * 4] * 7
    for a, r in BOXES.get(slot, {}).items():
        mods.append((r[2] - r[0], r[3] - r[1]))
        pals = [p + [shade(p[0], 0.8)] for p in pals]
        frames.append((((len(mods) - 1, 0, r[0], r[1]),), r + (0,) * (8 - len(r))))
        anims[a] = [(len(frames) - 1, 2)] * 8
    if slot in (9, 14):
        # a fire and a lit brazier (kind 10 states 3, 0) and a hazard critter (kind 15 state 2) hurt or block
        # with the whole body: their rect 1 is the body box in every tick
        frames.append((pose_a, (x1, y1, x2, y2) * 2))
        for a in ((0, 3) if slot == 9 else (2,)):
            anims[a] = [(len(frames) - 1, 2)] * 8
    if slot == 0:
        # 2-335 repeat pose A; 336-345: swing poses drawn by the grapple code
        frames += [frames[0]] * 334
        frames += [(((0, 0, x1 + (k - 4) * 2, y1), (1, 0, x2 - 5 + (k - 4) * 2, y1 + 2)), rects) for k in range(10)]
        # 346/347: hanging poses, hands 4 px above the origin (a bar cell's middle), for the bar states 41-46; hands to
        # feet is the body and the arms (12 px more): letting go (DOWN) puts the origin at the feet, the head below the bar
        d = -4 - y1
        frames += [(tuple((m, s, dx, dy + d) for m, s, dx, dy in parts), tuple(
            v + d * (i % 2) * (i < 4 or any(r[4:])) + 12 * (i == 3) for i, v in enumerate(r))) for parts, r in frames[:2]]
        anims[41:47] = [[(346, 2), (347 if a in ATTACKS[0] else 346, 2)] * 4 for a in range(41, 47)]
        anims[24] = [(0, 2)] * 3  # a jump rises 6 ticks (velY -3413, +1024 a tick): then the fall (47) measures its height
        # the pole slide tests the ground every tick; the grab (a jump's fall speed carries on in it, with no
        # collision) and the climb over end at once
        anims[49] = anims[51] = anims[59] = [(0, 1)]
        # 348/349: dropping through a floor hatch (state 144 puts the feet at the box's bottom, 48 px lower)
        frames += [(tuple((m, s, dx, dy + 48) for m, s, dx, dy in parts), (x1, y1 + 48, x2, 48) + (0,) * 4)
                   for parts, r in frames[:2]]
        anims[144] = [(348, 2), (349, 2)] * 4
        # 350/351: climbing over a wall one or two cells high (states 163/164 step forward by half the box: from
        # the wall's foot onto its first cell; 165, any taller wall, keeps the narrow box and falls back)
        frames += [(parts, (2 * x1, y1, 2 * x2, y2) + (0,) * 4) for parts, r in frames[:2]]
        anims[163:165] = [[(350, 2), (351, 2)] * 4] * 2
        # 352: crouched (86-88) and crawling (34, 36), the box half as tall: a knife thrown at a standing player's
        # head flies over it, and standing up tests the cell over the box
        frames.append((pose_a, (x1, y1 // 2, x2, y2) + (0,) * 4))
        anims[86] = anims[87] = anims[88] = anims[34] = anims[36] = [(352, 2)] * 8
        # 353: the sword's ground strikes 74-76 reach a soldier where he stands off and strikes (REACH): a strike
        # pushes him back 32 px (his state 8), and the combo's next strike lands on him there
        mods.append((REACH[8] - x2, ay2 - ay1))
        pals = [p + [p[2]] for p in pals]
        frames.append((pose_a + ((len(mods) - 1, 0, x2, ay1),), rects[:6] + (REACH[8], ay2)))
        anims[74:77] = [[(0, 2), (353, 2)] * 4] * 3
    if slot in (10, 12):
        # 0-20: rope, chain and aim line dots (9 = rope anchor), 21/22 the body poses
        mods += [(4, 4), (8, 8), (12, 12)]
        pals = [p + [0xf0f0f0, 0xc0c0c0, 0xf04040] for p in pals]
        dot = (((3, 0, -2, -2),), (-2, -2, 2, 2) + (0,) * 4)
        frames = [dot] * 21 + frames
        frames[9] = (((4, 0, -4, -4),), (-4, -4, 4, 4) + (0,) * 4)
        anims = [[(21, 2), (22, 2)] * 4] * count
        if slot == 12:
            # anim 2: lock-on marker
            frames[3] = (((5, 0, -6, -6),), (-6, -6, 6, 6) + (0,) * 4)
            frames[4] = (((4, 0, -4, -4),), (-4, -4, 4, 4) + (0,) * 4)
            anims[2] = [(3, 2), (4, 2)]
            # a bomb in flight (16) and its blast (15) hit with the box in every tick
            anims[15] = anims[16] = [(22, 2)] * 8
    return sprite(mods, pals, frames, anims)


def sets(first, n, size):
    return [sprite([size], [[rgb(first * 0.13 + k * 0.09, 0.55, 0.85)]]) for k in range(n)]


# HUD/UI sprite (slot 15): module name -> (w, h, colour)
HUD_MODULES = dict(
    icon0=(16, 16, 0x909090), icon1=(16, 16, 0xe04040), icon2=(16, 16, 0x40a0e0), icon3=(16, 16, 0x60c040),
    icon4=(16, 16, 0xe0c040), panel=(64, 64, 0x182848), small=(32, 32, 0x182848), hilite=(20, 20, 0xf0e060),
    face=(20, 16, 0x3070e0), len60=(63, 2, 0x80c0ff), len80=(84, 2, 0x80c0ff), len100=(105, 2, 0x80c0ff),
    skull=(12, 12, 0xc03030), back64=(10, 70, 0x301010), back80=(10, 86, 0x301010), piecebox=(100, 28, 0x202838),
    slot=(16, 16, 0x505860), piece=(16, 16, 0xf0c020), cursor0=(8, 8, 0xf0e060), cursor1=(8, 8, 0xe0a040),
    cursor2=(8, 8, 0xf08040), port1=(14, 18, 0x3070e0), port2=(14, 18, 0x40a040), port3=(14, 18, 0xc04040),
    arrow=(8, 12, 0xf0e060), dot=(6, 6, 0xf0f0f0), ready=(24, 8, 0x60e060), cap=(6, 18, 0xa00010),
    scroll=(12, 6, 0xf0e060), gear=(10, 10, 0xc0c0c0), boss1=(16, 16, 0xa040c0), boss2=(16, 16, 0xc06020),
    barback=(110, 8, 0x303030), new=(20, 10, 0xe02020), key=(10, 8, 0x80c0ff))
NAMES = list(HUD_MODULES)


def hud_frame(parts):
    ps = tuple((NAMES.index(n), 0, dx, dy) for n, dx, dy in parts)
    if not ps:
        return EMPTY
    xs = [dx for n, dx, dy in parts] + [dx + HUD_MODULES[n][0] for n, dx, dy in parts]
    ys = [dy for n, dx, dy in parts] + [dy + HUD_MODULES[n][1] for n, dx, dy in parts]
    return ps, (min(xs), min(ys), max(xs), max(ys), 0, 0, 0, 0)


def hud():
    panel, small = [('panel', -32, -32)], [('small', -16, -16)]
    hilite = [[('hilite', -10, -30)], [('hilite', -30, -10)], [('hilite', -10, 10)], [('hilite', 10, -10)]]

    def meter(n):
        return [('face', 6, 6), (n, 31, 9), (n, 31, 16)]

    def boss(n):
        return [(n, -1, -3 - HUD_MODULES[n][1]), ('skull', -3, -3)]

    def pieces(k):
        return [('piecebox', -50, -14)] + [('piece' if i < k else 'slot', -44 + 24 * i, -8) for i in range(4)]

    anims = {1: [(panel, 0)], 2: [(small, 2), (panel, 2)], 3: [(panel, 2), (small, 2)],
             12: [(meter('len60'), 0)], 13: [(meter('len80'), 0)], 14: [(meter('len100'), 0)],
             27: [(meter('len60'), 3), (meter('len80'), 3)] * 3, 28: [(meter('len80'), 3), (meter('len100'), 3)] * 3,
             18: [(boss('back64'), 0)], 19: [(boss('back64'), 3), (boss('back80'), 3)] * 3, 20: [(boss('back80'), 0)],
             21: [([('piecebox', -50, -14)], 3), (pieces(0), 3)], 22: [(pieces(0), 4), ([], 2)],
             32: [([('port2', -7, -10)], 0)], 33: [([('port3', -7, -10)], 0)], 34: [([('port1', -7, -10)], 0)],
             38: [([('arrow', -10, -6)], 0), ([('arrow', -8, -6)], 0)],
             39: [([('dot', -15 + 8 * k, -14)], 2) for k in range(4)], 40: [([('ready', -12, -14)], 0)],
             41: [([('cap', -61, -9)], 0)],
             42: [([('scroll', -6, -8)], 3), ([('scroll', -6, -10)], 3)],
             43: [([('scroll', -6, 2)], 3), ([('scroll', -6, 4)], 3)]}
    for d in range(4):
        anims[4 + d] = [(panel + hilite[d], 0)]
        anims[8 + d] = [(panel + hilite[d], 2), (panel, 2)] * 2
    for k in range(4):
        anims[23 + k] = [(pieces(k), 3), (pieces(k + 1), 3)] * 3
    for v in range(3):
        anims[29 + v] = [([('cursor%d' % v, -48, -13)], 3), ([('cursor%d' % v, -46, -13)], 3)]
    frames = {0: [('icon0', -8, -8)], 1: [('icon1', -8, -8)], 2: [('icon2', -8, -8)], 3: [('icon3', -8, -8)],
              4: [('icon4', -8, -8)], 8: [('gear', -12, -3)], 49: [('boss1', -8, -8)], 50: [('boss2', -8, -8)],
              76: [('barback', -54, -5)], 77: [('new', 0, 1)], 84: [('key', 0, -10)]}
    table = dict((i, hud_frame(p)) for i, p in frames.items())
    free = (i for i in range(300) if i not in frames)
    seqs = []
    for a in range(44):
        seq = []
        for parts, ticks in anims.get(a, [([], 0)]):
            f = hud_frame(parts)
            i = next((j for j in table if table[j] == f), None)
            if i is None:
                i = next(free)
                table[i] = f
            seq.append((i, ticks))
        seqs.append(seq)
    mods = [HUD_MODULES[n][:2] for n in NAMES]
    frames = [table.get(i, EMPTY) for i in range(max(table) + 1)]
    return sprite(mods, [[HUD_MODULES[n][2] for n in NAMES]], frames, seqs)


def tilesets():
    # 0-2 bottom, 3-4 top; 64 modules of 16x16 each, 8 hues x 8 shades
    return [sprite([(16, 16)] * 64, [[rgb(hue + m // 8 * 0.03, 0.5, 0.3 + 0.1 * (m % 8)) for m in range(64)]])
            for hue in (0.08, 0.0, 0.3, 0.6, 0.75)]


def build(out_dir):
    font = sprite([(290, 14)], [[0xf0f0f0], [0xffd040], [0x60e0ff]], font=1)
    title = sprite([(320, 222)], [[0x203060], [0x302048]])
    logo = sprite([(220, 56)], [[0xd0a030]])
    write_pack(os.path.join(out_dir, '1'), [font, title, logo])
    bank = [actor(s) if s in ACTORS else None for s in range(22)]
    bank[15] = hud()
    for first, n, size in SETS.values():
        bank += sets(first, n, size)
    bank.append(sprite([(304, 190)], [[0x10182c]], [(((0, 0, -152, -86),), (-152, -86, 152, 104, 0, 0, 0, 0))]))
    write_pack(os.path.join(out_dir, '2'), bank)
    write_pack(os.path.join(out_dir, '13'), tilesets())

public final class Actor {
	static final int[] hitCosts = { 5, 8, 10 };
	public static final int[] cooldownTimes = { 80, 60, 40 };
	public static final int[] countValues = { 20, 30, 30 };
	public static int counter;
	private static boolean firstRun = true;
	public static boolean debugMode = false;
	public static boolean cheatMode;
	public int kind, state = -1;
	public int flags;
	public int frameIndex = -1;
	public int posX, posY;
	public int velX, velY;
	public int accelX, accelY;
	public int angle, angleStep;
	public int phase, maxHealth, phase2, health2;
	public int variant;
	public int targetIndex;
	public int partnerIndex;
	public int timer;
	public Actor child, target;
	public int[] bounds, altBounds;
	public boolean facingLeft;
	public int pose, animFrame2;
	public int fixedX = 0, fixedY;
	private int gateIndex;
	
	public static Actor firstActor;
	private int crouchTimer;
	
	private void updateState() {
		switch (state) {
		case 0:
		case 4:
			if ((cheatMode || firstActor != null) && intersects(GameScreen.playerActor.bounds, bounds) && GameScreen.playerActor.pose == 2) {
				if (GameScreen.isKeyDown(16388)) {
					if (targetIndex != -1) {
						if (angleStep == 0) {
							Actor n;
							n = GameScreen.findActorById(targetIndex);
							if (n != null) {
								GameScreen.playerActor.linkActor(n);
							}
						} else {
							GameScreen.nextScreen = 111;
						}
						if (GameScreen.playerActor.state != 6) {
							Actor player1 = GameScreen.playerActor;
							Actor player2 = GameScreen.playerActor;
							Actor player3 = GameScreen.playerActor;
							GameScreen.playerActor.accelY = 0;
							player3.accelX = 0;
							player2.velY = 0;
							player1.velX = 0;
							GameScreen.playerActor.posX = posX;
							GameScreen.playerActor.setState(6);
						}
					}
					GameScreen.clearInput();
				}
				if (targetIndex != -1 && angleStep == 1 && GameScreen.playerActor.state == 6) {
					if (GameScreen.playerActor.animDone()) {
						GameScreen.playerActor.flags |= 0x40;
					}
					Actor n;
					n = GameScreen.findActorById(targetIndex);
					if (n != null) {
						GameScreen.playerActor.linkActor(n);
					}
				}
			}
			if (partnerIndex != -1 && target != null && target.kind == 4 && target.state == 39) {
				setState(18);
			}
			break;
		case 1:
		case 3:
			if (targetIndex != -1 && GameScreen.isKeyPressed(16388) && intersects(GameScreen.playerActor.bounds, bounds)) {
				GameScreen.clearInput();
			}
			if (target == null && partnerIndex != -1) {
				linkActor(GameScreen.findActorById(partnerIndex));
			}
			if (target != null && target.kind == 4 && target.state == 42) {
				setState(5);
			}
			break;
		case 5:
			if (animDone()) {
				setState(4);
			}
			break;
		case 6:
			if (GameScreen.isKeyDown(16388) && intersects(GameScreen.playerActor.bounds, bounds) && posY - GameScreen.playerActor.posY < 4) {
				GameScreen.cameraFocus = this;
				GameScreen.playerActor.enterState(19, state, 0, this);
				GameScreen.clearInput();
			}
			break;
		case 9:
		case 11:
			if (animDone()) {
				flags |= 0x40;
			}
			break;
		case 15:
			if (phase2 == 0 && health2 == 0) {
				computeBounds();
				setBlocking(bounds, false);
			}
			if (GameScreen.getTile(posX / 16, bounds[1] / 16) > 12) {
				bounds[1] -= 16;
			}
			if (intersects(GameScreen.playerActor.bounds, bounds)) {
				setState(16);
				timer = angleStep;
			}
			break;
		case 16:
			--timer;
			if (timer < 0 && animDone()) {
				setState(17);
			}
			break;
		case 17:
			if (phase2 == 1 && health2 == 0) {
				setBlocking(bounds, true);
			}
			if (animDone()) {
				GameScreen.removeActor(this);
			}
			break;
		case 18:
			if (animDone()) {
				setState(3);
			}
			break;
		case 19:
			computeBounds();
			if ((cheatMode || firstActor != null) && intersects(GameScreen.playerActor.bounds, bounds)) {
				if (GameScreen.isKeyDown(65568)) {
					if (child != null) {
						releaseChild();
					}
					setState(20);
					GameScreen.playerActor.setState(136);
					Actor player1 = GameScreen.playerActor;
					Actor player2 = GameScreen.playerActor;
					Actor player3 = GameScreen.playerActor;
					GameScreen.playerActor.accelY = 0;
					player3.velY = 0;
					player2.accelX = 0;
					player1.velX = 0;
					GameScreen.playerActor.posX = posX;
				} else {
					if (child == null) {
						spawnChild(12, 11, 4, 302);
					}
					child.flags &= ~0x80;
					child.posY = bounds[1] - 22;
					child.posX = posX;
					child.facingLeft = false;
				}
			} else {
				if (child != null) {
					child.flags |= 0x80;
				}
			}
			break;
		case 20:
			if (animDone()) {
				counter = 8;
				setState(21);
				GameScreen.playerActor.setState(137);
				GameScreen.playerActor.setEffect(17, 45);
			}
			break;
		case 21:
			if (accumulateCharge(65568)) {
				GameScreen.playerActor.releaseChild();
				GameScreen.playerActor.setState(138);
				setState(22);
			} else if (counter <= 0) {
				GameScreen.playerActor.releaseChild();
				GameScreen.playerActor.recoverPose();
				setState(23);
			}
			break;
		case 22:
			if (animDone()) {
				if (targetIndex != -1) {
					Actor n;
					n = GameScreen.findActorById(targetIndex);
					if (n != null) {
						if (GameScreen.hasAchievement(1)) {
							GameScreen.addAchievement(1);
							GameScreen.playSound(-1);
						}
						n.setState(5);
						n.flags |= 0x10;
					}
				}
				timer = angleStep;
				setState(24);
				flags |= 0x10;
			}
			break;
		case 23:
			if (animDone()) {
				setState(19);
			}
			break;
		case 24:
			--timer;
			if (GameScreen.playerActor.state == 7) {
				timer = 0;
			}
			if (timer <= 0) {
				setState(25);
			}
			break;
		case 25:
			if (animDone()) {
				if (targetIndex != -1) {
					Actor n;
					n = GameScreen.findActorById(targetIndex);
					if (n != null) {
						n.setState(18);
					}
				}
				setState(19);
				timer = 0;
			}
			break;
		case 26:
			if (cheatMode && GameScreen.playerActor.state != 16 && GameScreen.playerActor.state != 17 && intersects(GameScreen.playerActor.bounds, bounds)) {
				GameScreen.playerActor.velX = GameScreen.playerActor.velX * 40 / 100;
			}
			break;
		case 28:
			if (animDone()) {
				finishBreaking();
				setState(29);
			}
			break;
		case 29:
			if (animDone()) {
				GameScreen.removeActor(this);
			}
			break;
		case 30:
			if (phase2 == 0 && health2 == 0) {
				computeBounds();
				setBlocking(bounds, false);
			}
			if ((cheatMode || firstActor != null) && intersects(GameScreen.playerActor.altBounds, bounds)) {
				GameScreen.playerActor.setState(11);
			}
			break;
		case 31:
			if (phase2 == 1 && health2 == 0) {
				computeBounds();
				setBlocking(bounds, true);
			}
			if (animDone()) {
				GameScreen.removeActor(this);
			}
			break;
		case 32:
		case 33:
		case 34:
			if (GameScreen.playerActor.state != 47 && (isHurtState(GameScreen.playerActor.state) || GameScreen.playerActor.state == 37 || GameScreen.playerActor.state == 65 || GameScreen.playerActor.state == 66)) {
				if (intersects(GameScreen.playerActor.bounds, bounds)) {
					GameScreen.playerActor.startBounce(1706);
				}
			}
			if (intersects(GameScreen.playerActor.bounds, bounds) && state != 32) {
				GameScreen.playerActor.enterState(4, 0, 0, this);
			}
			break;
		case 35:
			if (phase2 == 1 && health2 == 0) {
				computeBounds();
				setBlocking(bounds, true);
			}
			if (animDone()) {
				GameScreen.removeActor(this);
			}
			break;
		case 38:
			if (animDone()) {
				setState(36);
			}
			break;
		case 39:
			if (target == null && targetIndex != -1) {
				linkActor(GameScreen.findActorById(targetIndex));
			}
			if (playerCanEngage() && intersects(bounds, GameScreen.playerActor.altBounds)) {
				GameScreen.playerActor.setPauseTimer(2);
				counter = 0;
				counter += 19;
				GameScreen.playSound(15);
				setState(40);
				if (target != null) {
					target.setState(37);
				}
			}
			break;
		case 40:
			if (trackPlayerOverlap()) {
				if (GameScreen.hasAchievement(4)) {
					GameScreen.addAchievement(4);
					GameScreen.playSound(-1);
				}
				counter = 0;
				setState(41);
				if (target != null) {
					target.setState(38);
				}
			} else if (counter <= 0) {
				setState(39);
				if (target != null) {
					target.setState(36);
				}
			}
			break;
		case 41:
			for (int i = 0; i < GameScreen.drawCount; ++i) {
				if (GameScreen.drawQueue[i].kind == 4 && GameScreen.drawQueue[i].state == 55 && intersects(bounds, GameScreen.drawQueue[i].bounds)) {
					setState(53);
					break;
				}
			}
			if (animDone()) {
				crouchTimer = angleStep;
				setState(42);
			}
			break;
		case 42:
			if (angleStep-- <= 0) {
				angleStep = crouchTimer;
				setState(43);
			}
			break;
		case 43:
			for (int i = 0; i < GameScreen.drawCount; ++i) {
				if (GameScreen.drawQueue[i].kind == 3 && GameScreen.drawQueue[i].state == 0 && intersects(bounds, GameScreen.drawQueue[i].bounds)) {
					setState(44);
					break;
				}
			}
			if (animDone()) {
				setState(39);
			}
			break;
		case 44:
			for (int i = 0; i < GameScreen.drawCount; ++i) {
				if (GameScreen.drawQueue[i].kind == 3 && GameScreen.drawQueue[i].state == 0 && !intersects(bounds, GameScreen.drawQueue[i].bounds)) {
					setState(45);
				}
			}
			break;
		case 45:
			if (animDone()) {
				setState(39);
			}
			break;
		case 47:
			if (target == null && targetIndex != -1 && (flags & 0x10) != 0) {
				linkActor(GameScreen.findActorById(targetIndex));
			}
			if (gateIndex == 1) {
				if (target != null && target.kind == 4 && target.state == 39) {
					setState(48);
				}
			} else if (target != null && target.kind == 4 && target.state == 42) {
				setState(48);
			}
			if (intersects(GameScreen.playerActor.bounds, altBounds)) {
				accelY = 0;
				velY = 0;
				GameScreen.playerActor.setState(54);
			}
			break;
		case 48:
			if (animDone()) {
				setState(49);
			}
			break;
		case 49:
			if (gateIndex == 1 && target == null && targetIndex != -1 && (flags & 0x10) != 0) {
				if (gateIndex == 1 && target == null && targetIndex != -1) {
					linkActor(GameScreen.findActorById(targetIndex));
				}
			}
			if (gateIndex == 1) {
				if (target != null && target.kind == 4 && target.state == 42) {
					setState(51);
				}
			} else if (target != null && target.kind == 4 && target.state == 39) {
				setState(50);
			}
			if (intersects(GameScreen.playerActor.bounds, altBounds)) {
				accelY = 0;
				velY = 0;
				GameScreen.playerActor.setState(54);
			}
			break;
		case 50:
			if (animDone()) {
				setState(51);
			}
			break;
		case 51:
			if (animDone()) {
				setState(47);
			}
			for (int i = 0; i < GameScreen.drawCount; ++i) {
				if (GameScreen.drawQueue[i].kind == 6 && GameScreen.drawQueue[i].state != 6 && intersects(bounds, GameScreen.drawQueue[i].bounds)) {
					GameScreen.drawQueue[i].setState(5);
					GameScreen.playSound(16);
					return;
				}
			}
			break;
		case 53:
			for (int i = 0; i < GameScreen.drawCount; ++i) {
				if (GameScreen.drawQueue[i].kind == 4 && GameScreen.drawQueue[i].state == 56 && intersects(bounds, GameScreen.drawQueue[i].bounds)) {
					setState(54);
				}
			}
			break;
		case 54:
			if (animDone()) {
				crouchTimer = angleStep;
				setState(42);
			}
			break;
		case 55:
			break;
		case 56:
			if (animDone()) {
				GameScreen.removeActor(this);
			}
			break;
		case 57:
			velY = 0;
		case 58:
			if (target == null && targetIndex != -1) {
				Actor linked;
				linked = GameScreen.findActorById(targetIndex);
				if (linked != null) {
					linkActor(linked);
					targetIndex = -1;
					posX = target.posX;
					accelY = 0;
					accelX = 0;
					velY = 0;
					velX = 0;
					if (state == 58) {
						velY = angleStep << 8;
						velY *= gateIndex;
						if (velY == 0) {
							setState(57);
						}
					}
				}
			}
			{
				// reverse at the ends of the linked track
				boolean altFlag;
				altFlag = state == 58 && target != null && ((posY
                        + (velY >> 8) > target.bounds[3] && velY > 0)
                        || (posY
                        + (velY >> 8) < target.bounds[1] && velY < 0));
				if (altFlag) {
					velY = -velY;
				}
			}
			computeBounds();
			if (firstActor == null) {
				if (GameScreen.playerActor.velY >= 0 && GameScreen.playerActor.posX > bounds[0] && GameScreen.playerActor.posX < bounds[2] && intersects(GameScreen.playerActor.bounds, bounds)) {
					firstActor = this;
					if (angleStep * gateIndex != 0) {
						if (state == 57) {
							velY = angleStep << 8;
							velY *= gateIndex;
							setState(58);
						}
					}
					GameScreen.playerActor.setState(8);
					GameScreen.playerActor.posY = bounds[1] + 1;
					GameScreen.playerActor.velX = velX;
					GameScreen.playerActor.velY = velY;
					GameScreen.playerActor.accelX = accelX;
					GameScreen.playerActor.accelY = accelY;
					if (GameScreen.isKeyDown(16388) || GameScreen.isKeyPressed(16388)
							|| (GameScreen.playerActor.facingLeft
							&& (GameScreen.isKeyDown(2)
							|| GameScreen.isKeyPressed(2)))
							|| (!GameScreen.playerActor.facingLeft
							&& (GameScreen.isKeyDown(8)
							|| GameScreen.isKeyPressed(8)))) {
						GameScreen.playerActor.setState(24);
					}
				}
			} else if (firstActor == this) {
				if (!intersects(GameScreen.playerActor.bounds, bounds)) {
					firstActor = null;
				} else {
					GameScreen.playerActor.posY = bounds[1] + 1;
					GameScreen.playerActor.velY = velY;
					GameScreen.playerActor.accelY = accelY;
				}
			}
			break;
		case 61:
			animFrame2 = 96 + 6;
			if (target != null && target.kind == 3 && target.state == 24) {
				setState(62);
			}
			if (target == null && animDone()) {
				setState(62);
			}
			break;
		case 62:
			computeBounds();
			if (intersects(GameScreen.playerActor.bounds, altBounds)) {
				accelY = 0;
				velY = 0;
				GameScreen.playerActor.setState(54);
				break;
			}
			if (GameScreen.playerActor.target != null && GameScreen.playerActor.target.kind == 3 && (GameScreen.playerActor.target.state == 0 || GameScreen.playerActor.target.state == 23) && intersects(bounds, GameScreen.playerActor.target.bounds)) {
				setState(63);
				break;
			}
			for (int i = 0; i < GameScreen.drawCount; ++i) {
				if (GameScreen.drawQueue[i].kind != 3)
					continue;
				if (GameScreen.drawQueue[i].state != 0 && GameScreen.drawQueue[i].state != 23)
					continue;
				if (intersects(bounds, GameScreen.drawQueue[i].bounds)) {
					setState(63);
					return;
				}
			}
			if (animDone()) {
				setState(65);
			}
			break;
		case 63: {
			boolean cont;
			cont = true;
			if (intersects(bounds, GameScreen.playerActor.bounds)) {
				GameScreen.playerActor.setState(54);
			}
			if (GameScreen.playerActor.target != null && GameScreen.playerActor.target.kind == 3 && (GameScreen.playerActor.target.state == 23 || GameScreen.playerActor.target.state == 0)) {
				if (intersects(bounds, GameScreen.playerActor.target.bounds)) {
					if (GameScreen.playerActor.state != 35 && GameScreen.playerActor.state != 84) {
						GameScreen.playerActor.releaseChild();
					} else {
						if (GameScreen.playerActor.child == null) {
							GameScreen.playerActor.spawnChild(7, 6, 22, animFrame2 - 1);
						}
						GameScreen.playerActor.child.posX = GameScreen.playerActor.target.posX;
						GameScreen.playerActor.child.posY = GameScreen.playerActor.target.posY;
					}
					cont = false;
				} else {
					GameScreen.playerActor.releaseChild();
				}
			} else {
				GameScreen.playerActor.releaseChild();
			}
			for (int i2 = 0; i2 < GameScreen.drawCount; ++i2) {
				if (GameScreen.drawQueue[i2].kind != 3)
					continue;
				if (GameScreen.drawQueue[i2].state == 23 || GameScreen.drawQueue[i2].state == 0) {
					if (intersects(bounds, GameScreen.drawQueue[i2].bounds)) {
						GameScreen.drawQueue[i2].flags |= 0x10;
						if (GameScreen.drawQueue[i2].state == 23) {
							if (GameScreen.drawQueue[i2].child == null) {
								GameScreen.drawQueue[i2].spawnChild(7, 6, 22, animFrame2 - 1);
							}
							GameScreen.drawQueue[i2].child.posX = GameScreen.drawQueue[i2].posX;
							GameScreen.drawQueue[i2].child.posY = GameScreen.drawQueue[i2].posY;
						} else {
							GameScreen.drawQueue[i2].child = null;
						}
						cont = false;
					} else {
						GameScreen.drawQueue[i2].flags &= ~0x10;
					}
					GameScreen.drawQueue[i2].child = null;
				}
			}
			if (cont) {
				setState(64);
			}
			break;
		}
		case 64:
			computeBounds();
			if (intersects(GameScreen.playerActor.bounds, altBounds)) {
				accelY = 0;
				velY = 0;
				GameScreen.playerActor.setState(54);
				break;
			}
			if (GameScreen.playerActor.target != null && GameScreen.playerActor.target.kind == 3 && (GameScreen.playerActor.target.state == 0 || GameScreen.playerActor.target.state == 23) && intersects(bounds, GameScreen.playerActor.target.bounds)) {
				setState(63);
				break;
			}
			for (int i2 = 0; i2 < GameScreen.drawCount; ++i2) {
				if (GameScreen.drawQueue[i2].kind != 3)
					continue;
				if (GameScreen.drawQueue[i2].state != 0 && GameScreen.drawQueue[i2].state != 23)
					continue;
				if (intersects(bounds, GameScreen.drawQueue[i2].bounds)) {
					setState(63);
					return;
				}
			}
			if (animDone()) {
				setState(66);
			}
			break;
		case 65:
			computeBounds();
			if (partnerIndex != -1 && target == null) {
				linkActor(GameScreen.findActorById(partnerIndex));
			}
			if (target != null && target.kind == 3 && target.state == 25) {
				setState(66);
			}
			if (intersects(GameScreen.playerActor.bounds, altBounds)) {
				accelY = 0;
				velY = 0;
				GameScreen.playerActor.setState(54);
				break;
			}
			for (int i2 = 0; i2 < GameScreen.drawCount; ++i2) {
				if (GameScreen.drawQueue[i2].kind != 3)
					continue;
				if (GameScreen.drawQueue[i2].state != 0 && GameScreen.drawQueue[i2].state != 23)
					continue;
				if (intersects(bounds, GameScreen.drawQueue[i2].bounds)) {
					GameScreen.drawQueue[i2].setState(0);
					GameScreen.drawQueue[i2].velX = GameScreen.playerActor.velX = 0;
					if (GameScreen.drawQueue[i2].posX <= posX) {
						GameScreen.drawQueue[i2].posX += bounds[0] - GameScreen.drawQueue[i2].bounds[2] - 1;
					} else if (GameScreen.drawQueue[i2].posX > posX) {
						GameScreen.drawQueue[i2].posX += bounds[2] - GameScreen.drawQueue[i2].bounds[0] + 1;
					}
					return;
				}
			}
			if (target == null && animDone()) {
				setState(66);
			}
			break;
		case 66:
			computeBounds();
			if (intersects(GameScreen.playerActor.bounds, altBounds)) {
				accelY = 0;
				velY = 0;
				GameScreen.playerActor.setState(54);
				break;
			}
			if (GameScreen.playerActor.target != null && GameScreen.playerActor.target.kind == 3 && (GameScreen.playerActor.target.state == 0 || GameScreen.playerActor.target.state == 23)) {
				if (intersects(bounds, GameScreen.playerActor.target.bounds)) {
					setState(63);
					break;
				}
			}
			for (int i2 = 0; i2 < GameScreen.drawCount; ++i2) {
				if (GameScreen.drawQueue[i2].kind != 3)
					continue;
				if (GameScreen.drawQueue[i2].state != 0 && GameScreen.drawQueue[i2].state != 23)
					continue;
				if (intersects(bounds, GameScreen.drawQueue[i2].bounds)) {
					setState(63);
					return;
				}
			}
			if (animDone()) {
				setState(61);
			}
			break;
		case 68:
			break;
		case 69:
			computeBounds();
			setBlocking(bounds, true);
			if (animDone()) {
				GameScreen.removeActor(this);
			}
			break;
		default:
			break;
		}
	}
	private boolean accumulateCharge(int i) {
		if (GameScreen.playerActor.state != 137 && GameScreen.playerActor.state != 122
				&& GameScreen.playerActor.state != 156) {
			counter = 0;
			return false;
		} else {
			if (GameScreen.isKeyPressed(i)) {
				counter += GameScreen.playerActor.state == 156 && GameScreen.playerActor.target == null ? 5
						: 8;
			} else {
				counter--;
			}
		}
		if (counter < 0) {
			counter = 0;
		}
		if (counter >= 40) {
			return true;
		}
		return false;
	}
	private boolean trackPlayerOverlap() {
		if (intersects(bounds, GameScreen.playerActor.altBounds) && firstRun) {
			GameScreen.playSound(15);
			counter += 19;
			firstRun = false;
		} else {
			counter--;
			if (!intersects(bounds, GameScreen.playerActor.altBounds))
				firstRun = true;
		}
		if (counter < 0) {
			counter = 0;
		}
		if (counter >= 40) {
			return true;
		}
		return false;
	}

	private void linkOwner(int kind, boolean facingLeft, int posX, int posY) {
		if (child == null) {
			spawnChild(7, 6, kind, animFrame2 - 1);
		}
		child.facingLeft = facingLeft;
		child.posX = posX;
		child.posY = posY;
	}
}

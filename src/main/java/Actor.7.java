import javax.microedition.lcdui.Graphics;

public final class Actor {

    public int fixedX;

    public int fixedY;

    public int flags;

    public int frameIndex = -1;

    public int state = -1;

    public int phase2;

    public int elapsed;

    public int[] bounds;

    public int[] altBounds;

    public boolean active;

    public Sprite sprite;

    public Actor child;

    public Actor target;

    public int velX;

    public int velY;

    public int accelX;

    public int accelY;

    public int posX;

    public int posY;

    public int accelX2 = 0;

    public int accelY2 = 0;

    public boolean flagged = false;

    public int animFrame;

    public int distance = 10;

    public boolean facingLeft;

    public int kind;

    public int animFrame2;

    public int phase;

    public int contact;

    private boolean charging = false;

    public int timer;

    private int grabbedIndex;

    public int angle;

    public int angleStep;

    public int variant;

    public int targetIndex;

    public int maxHealth;

    public int entered;

    private int gateIndex;

    public static boolean ready;

    public static int[] cooldowns;

    public static Actor firstActor;

    public static Actor spawned;

    public static Actor activeHost;

    static final int[] hitCosts = {5, 8, 10};

    static final int[] animFrames = {74, 75, 76, 65568, 65568};

    public static boolean cheatMode;

    public static final int[] frameTable = {0, 1, 2, 3, 4, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, -1, -1, -1, -1};

    public static Graphics canvas;

    private int fireCount = 0;

    public static int attackState;

    public static int frameCounter;

    public static boolean blocked = false;
    public static int direction;
    public static int anchorX;
    public static int effectW;
    public static int effectH;
    public static int counter;
    public static boolean debugMode = false;
    public static boolean ballMode = false;
    public static final int[] cooldownTimes = {80, 60, 40};
    public static final int[] countValues = {20, 30, 30};

    private void handleInteraction() {
        if (this.targetIndex == 10 && this.bounds[0] == GameScreen.cameraMinX) {
            GameScreen.cameraMinX = 0;
        }
        if (this.targetIndex == 11 && this.bounds[2] == GameScreen.cameraMaxX) {
            GameScreen.cameraMaxX = 0;
        }
        if (this.targetIndex == 12 && this.bounds[1] == GameScreen.cameraMinY) {
            GameScreen.cameraMinY = 0;
        }
        if (this.targetIndex == 13 && this.bounds[3] == GameScreen.cameraMaxY) {
            GameScreen.cameraMaxY = 0;
        }
        if (!Actor.rectsOverlap(this.bounds, GameScreen.cameraBounds)) {
            return;
        }
        
        Actor playerRef = GameScreen.playerActor;
        if ((GameScreen.playerActor.phase & 0x20) != 0) {
            playerRef = GameScreen.reserveActor;
        }
        if (this.targetIndex == 1 && !Actor.rectsOverlap(playerRef.bounds, this.altBounds)) {
            return;
        }
        switch (this.targetIndex) {
            case 0, 2 -> {
                if (Actor.rectsOverlap(playerRef.bounds, this.bounds)
                    && playerRef.state != 81) {
                    GameScreen.markTriggerArea(this);
                } else if (GameScreen.activeTrigger != null
                    && !Actor.rectsOverlap(playerRef.bounds, GameScreen.activeTrigger.bounds)) {
                    GameScreen.clearInteractTarget();
                }
                if (Actor.rectsOverlap(playerRef.bounds, this.bounds)
                    && GameScreen.activeTrigger != null
                    && GameScreen.findActorById(GameScreen.activeTrigger.maxHealth)
                    != null && this.isSafeLanding(
                    GameScreen.findActorById(GameScreen.activeTrigger.maxHealth))) {
                    GameScreen.clearInteractTarget();
                    GameScreen.removeActor(this);
                    return;
                }
            }
            case 1 -> {
                if (GameScreen.activeTrigger == null
                    && Actor.rectsOverlap(playerRef.bounds, this.altBounds)) {
                    GameScreen.markTriggerArea(this);
                }
                if (GameScreen.activeTrigger != null
                    && this.isSafeLanding(
                    GameScreen.findActorById(GameScreen.activeTrigger.maxHealth))) {
                    GameScreen.clearInteractTarget();
                    GameScreen.removeActor(this);
                    return;
                }
            }
            case 3 -> {
                if (Actor.rectsOverlap(playerRef.bounds, this.bounds)) {
                    if (this.altBounds[2] - this.posX != 0) {
                        GameScreen.targetCameraX = GameScreen.cameraFocus.posX - (this.altBounds[2] - this.posX);
                    }
                    if (this.altBounds[3] - this.posY != 0) {
                        GameScreen.targetCameraY = GameScreen.cameraFocus.posY - (this.altBounds[3] - this.posY);
                    }
                    GameScreen.removeActor(this);
                    return;
                }
            }
            case 10 -> {
                if (Actor.rectsOverlap(this.bounds, GameScreen.cameraBounds)) {
                    GameScreen.cameraMinX = this.bounds[0];
                    return;
                }
            }
            case 11 -> {
                if (Actor.rectsOverlap(this.bounds, GameScreen.cameraBounds)) {
                    GameScreen.cameraMaxX = this.bounds[2];
                    return;
                }
            }
            case 12 -> {
                if (Actor.rectsOverlap(this.bounds, GameScreen.cameraBounds)) {
                    GameScreen.cameraMinY = this.bounds[1];
                    return;
                }
            }
            case 13 -> {
                if (Actor.rectsOverlap(this.bounds, GameScreen.cameraBounds)) {
                    GameScreen.cameraMaxY = this.bounds[3];
                    return;
                }
            }
            default -> {
            }
        }
    }

    private boolean isSafeLanding(Actor other) {
        if (other == null || other.kind == 6 && other.state == 6
            || other.kind == 9 && other.state == 0
            || other.kind == 16 && other.variant == 0 && other.state == 17
            || other.kind == 16 && other.variant == 1 && other.state == 27) {
            return true;
        }
        return false;
    }

    private boolean hasCeilingAhead() {
        int col = this.posX / 16 + (this.facingLeft ? -1 : 1);
        for (int row = 1; row <= 3; row++) {
            if (GameScreen.getTile(col, this.posY / 16 - row) >= 12) {
                return true;
            }
        }
        return false;
    }

    private boolean hasCeilingBehind() {
        int col = this.posX / 16 + (this.facingLeft ? 1 : -1);
        for (int row = 1; row <= 3; row++) {
            if (GameScreen.getTile(col, this.posY / 16 - row) >= 12) {
                return true;
            }
        }
        return false;
    }

    private boolean hasWallAhead() {
        if (this.bounds == null) {
            return false;
        }
        int col = ((this.facingLeft ? this.bounds[0] : this.bounds[2]) / 16 + (this.facingLeft ? -1 : 1));
        for (int row = this.bounds[1] / 16;
             row <= this.bounds[3] / 16; row++) {
            if (GameScreen.getTile(col, row) >= 12) {
                return true;
            }
        }
        return false;
    }

    private boolean isOnLadder() {
        if (GameScreen.getTile(this.posX / 16, this.posY / 16) == 2) {
            return true;
        }
        return false;
    }

    private boolean isBlockedAhead() {
        int col;
        if (GameScreen.getTile(col = this.posX / 16 + (this.facingLeft ? -1 : 1), this.posY / 16) >= 12) {
            return true;
        }
        return false;
    }

    private boolean isBlockedBehind() {
        int col;
        if (GameScreen.getTile(col = this.posX / 16 + (this.facingLeft ? 1 : -1), this.posY / 16) >= 12) {
            return true;
        }
        return false;
    }

    private void updateState2() {
        if (this.distance <= 0) {
            this.flags |= 0x10;
        }
        this.contact = this.chooseAction2();
        int tile;
        if (((tile = GameScreen.getTile(this.posX / 16, (this.bounds[3] + 1) / 16)) == 14) || (tile == 15)) {
            this.velY = this.velX >> 1;
        } else if ((tile == 17) || (tile == 16)) {
            this.velY = -this.velX >> 1;
        }
        if (this.velY < 0) {
            this.velY = 0;
        }
        switch (this.state) {

            case 0:
            case 2:
                if (this.isAnimationDone()) {
                    if (this.state == 2) {
                        this.setState(0);
                    } else {
                        this.setState(2);
                    }
                }
                break;
            case 5:
            case 10:
                this.velX = 0;
                if (this.isAnimationDone()) {
                    if (GameScreen.levelIndex == 6) {
                        this.createChild(15, 14, 18, 201);
                        Actor.spawned.facingLeft = false;
                        Actor.spawned.posX = this.posX;
                        Actor.spawned.posY = this.posY - 20;
                        Actor.spawned.accelX = (Actor.spawned.accelY = 0);
                        Actor.spawned.velX = (Actor.spawned.velY = 0);
                        Actor.spawned.computeBounds();
                        GameScreen.addActor(Actor.spawned);
                    }
                    this.setState(6);

                    GameScreen.partnerActor = null;
                    GameScreen.notifyNearbyActors(this);
                }
                return;
            case 6:
            case 12:
                this.flags &= -17;
                if (GameScreen.playerActor.state == 117) {
                    GameScreen.playerActor.startBounce(0);
                }
                return;
            case 7:
                GameScreen.playerActor.posX = this.posX;
                GameScreen.playerActor.posY = this.posY - 25;
                break;
            case 9:
                GameScreen.playerActor.posX = this.posX;
                GameScreen.playerActor.posY = this.posY - 45;
                break;
            case 11:
                if (this.isAnimationDone()) {
                    this.setState(12);
                }
                return;
        }

        if ((this.state != 5) && (this.state != 9) && (this.contact == 6) && ((GameScreen.playerActor.state == 26) || (GameScreen.playerActor.state == 24) || (GameScreen.playerActor.state == 47) || (GameScreen.playerActor.state == 39)) && (GameScreen.playerActor.bounds[3] < this.bounds[1] + this.bounds[3] >> 1)) {
            GameScreen.playerActor.setState(117);
            this.velY = (this.velX = 0);
            GameScreen.playerActor.posY = this.bounds[1];
            GameScreen.playerActor.posX = this.bounds[0] + this.bounds[2] >> 1;
            GameScreen.playerActor.fixedY = (GameScreen.playerActor.posY << 8);
            GameScreen.playerActor.fixedX = (GameScreen.playerActor.posX << 8);
            if (this.state >= 8) {
                this.setState(9);
            } else {
                this.setState(7);
            }
        }

        if ((this.resolvePlayerHit()) || (this.tryAttackPlayer()) || ((GameScreen.playerActor.target != null) && (GameScreen.playerActor.target.kind == 17) && (Actor.rectsOverlap(GameScreen.playerActor.target.bounds, this.bounds)))) {
            if (this.state >= 8) {
                this.setState(10);
            } else {
                this.setState(5);
                GameScreen.playMusicOnce(16);
            }
        }
    }


    private void stopIfBlocked() {
        int pad = 0,
                pad2 = 0;
        int col;
        if (GameScreen.getTile(col = this.posX / 16 + (this.facingLeft ? -1 : 1), this.posY / 16 - 2) >= 12) {
            this.velX = 0;
        }
    }

    private void patrol() {
        this.active = true;
        for (int index = 0; index < GameScreen.countValues; index++) {
            if ((GameScreen.drawQueue[index] != null) && (GameScreen.drawQueue[index].kind == 8) && (GameScreen.drawQueue[index].state == 3)) {
                if (Actor.rectsOverlap(this.bounds, GameScreen.drawQueue[index].bounds)) {
                    this.animFrame2 = GameScreen.playerActor.animFrame2 + 1;
                    return;
                }
            }
        }
        switch (this.state) {
            case 0:
                this.velX = 0;
                Actor.debugMode = Actor.rectsOverlap(GameScreen.playerActor.bounds, this.bounds);
                if (this.isAnimationDone()) {
                    this.flags |= 0x40;
                }
                break;
            case 1:
                Actor.debugMode = Actor.rectsOverlap(GameScreen.playerActor.bounds, this.bounds);
                if (Math.abs(this.velX) <= 512) {
                    this.accelX = (this.facingLeft ? 3 : -3);
                }
                if (Math.abs(this.velX) <= 128) {
                    this.setState(2);
                    this.timer = 20;
                }
                if (Actor.rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                    GameScreen.playerActor.animFrame2 = 98;
                    this.animFrame2 = 99;
                } else {
                    GameScreen.playerActor.animFrame2 = 101;
                }
                if (((this.facingLeft) && (this.posX <= this.angle)) || ((!this.facingLeft) && (this.posX >= this.angleStep)) || (this.hasCeilingAhead())) {
                    this.setState(0);
                }
                break;
            case 2:
                this.velX = 0;
                Actor.debugMode = Actor.rectsOverlap(GameScreen.playerActor.bounds, this.bounds);
                if ((Actor.rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) && (this.timer <= 0)) {
                    this.velX = (this.facingLeft ? -512 : 512);
                    this.setState(1);
                }
                this.timer -= 1;
                break;
        }
        if (!Actor.debugMode) {
            this.stopIfBlocked();
        } else {
            GameScreen.playerActor.handleEvent(31, 0, 0, null);
        }
    }

    private void checkPlayerContact() {
        switch (this.state) {
            case 4:
                if ((GameScreen.playerActor.state != 54) && (Actor.cooldowns[1] > 0) && (Actor.rectsOverlap(GameScreen.playerActor.bounds, this.bounds))) {
                    if (GameScreen.setMessageLines(3, 1, GameScreen.levelIndexTable[(GameScreen.levelIndex * 4 + 2)], GameScreen.levelIndexTable[(GameScreen.levelIndex * 4 + 3)])) {
                        GameScreen.setState(21);
                    } else {
                        GameScreen.setState(15);
                    }
                }
                break;
            case 8:
                if ((Actor.rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) && ((cheatMode) || (Actor.firstActor != null) || (GameScreen.playerActor.state == 61))) {
                    GameScreen.playerActor.facingLeft = this.facingLeft;
                    if (this.facingLeft) {
                        GameScreen.playerActor.flags |= 1;
                    } else {
                        GameScreen.playerActor.flags &= -2;
                    }
                    GameScreen.startAnimation(GameScreen.findAnimationIndex(this.entered));
                    GameScreen.removeActor(this);
                    return;
                }
                break;
            case 10:
                GameScreen.setState(12);
        }
    }

    private void updateCarrying() {
        if (this.state == 11) {
            return;
        }
        if (this.state == 10) {
            this.computeBounds();
            if (Actor.rectsOverlap(this.bounds, GameScreen.playerActor.bounds)) {
                GameScreen.playerActor.handleEvent(4, 0, 0, this);
            }
        }
        if (this.isAnimationDone()) {
            GameScreen.removeActor(this);
        }
    }

    private void updateKind() {
        this.computeBounds();
        switch (this.kind) {
            case 9:
                this.updateBehavior();
                return;
            case 18:
                this.updateAltState();
                return;
            case 19:
                this.updateTertiaryState();

        }

    }

    private boolean isOnFacingSide(Actor other) {
        if (other.posX < this.posX == this.facingLeft) {
            return true;
        }
        return false;
    }

    private static boolean isFacingEachOther(Actor another, Actor another1) {
        if (another.facingLeft != another1.facingLeft) {
            if (another.posX > another1.posX == another.facingLeft) {
                return true;
            }
        }
        return false;
    }

    private void facePlayer() {
        this.facingLeft = GameScreen.playerActor.posX < this.posX;
    }

    private void checkAttackHit() {
        if (((this.state == 12) || (this.state == 16)) && (this.fireCount == 0) && (this.altBounds[0] != this.altBounds[2]) && (Actor.rectsOverlap(GameScreen.playerActor.bounds, this.altBounds))) {
            if ((this.state == 9) && (this.fireCount == 0)) {
                this.setPauseTimer(3);
            }
            if ((GameScreen.playerActor.state == 47) || (GameScreen.playerActor.state == 24)) {
                GameScreen.playerActor.handleEvent(20, this.grabbedIndex, 0, this);
            } else {
                GameScreen.playerActor.handleEvent(4, this.grabbedIndex, 0, this);
            }
        }
    }

    private void approachTarget2() {
        this.flags |= 0x10;
        GameScreen.toggleFlag = 60;
        this.facePlayer();
        int dx,
                dy;
        // A non-zero accelX2 holds a point to walk to instead of the player
        if (this.accelX2 != 0) {
            dx = Math.abs(this.accelX2 - this.posX);
            dy = Math.abs(this.accelY2 - this.posY);
            this.facingLeft = (this.accelX2 < this.posX);
            if (dx < 8) {
                this.accelY2 = 0;
                this.accelX2 = 0;
                GameScreen.toggleFlag = 0;
                this.phase = 0;
                this.setState(2);
            }
        } else {
            dx = Math.abs(GameScreen.playerActor.posX - this.posX);
            dy = Math.abs(GameScreen.playerActor.posY - this.posY);
        }
        if ((this.contact == 0) && ((dx > 266) || (dy > 34))) {
            if (this.timer == 0) {
                this.timer = 60;
                this.setState(27);
                return;
            }
            this.timer -= 1;
            if (this.timer <= 0 || !this.isNearPlayer()) {
                this.flags &= -17;
                GameScreen.toggleFlag = 0;
                this.phase = 0;
                if (this.charging) {
                    this.setState(3);
                } else {
                    this.setState(2);
                }
                this.charging = false;
                return;
            }
        } else if (this.contact == 6) {
            this.setState(27);
            if (this.timer-- <= 0) {
                this.launch(15, 11, this.gateIndex);
                return;
            }
        } else if (this.contact == 5) {
            if (this.grabbedIndex++ <= 0) {
                this.grabbedIndex = 1;
            }
            if (this.timer-- < 0) {
                this.launch(15, 11, this.gateIndex);

                return;
            }
            this.setState(27);
            return;
        } else if (this.contact == 2) {
            if (this.timer-- <= 0) {
                this.setState(26);
            }
            return;
        } else if (this.contact == 1) {
            this.setState(4);
        }
    }

    private boolean isOutOfRange(int distance, int angle) {
        if (this.hasCeilingAhead() || !this.isBlockedAhead()) {
            return true;
        }
        if ((((this.posX - this.targetIndex) / 16 < -distance) && (this.facingLeft)) || (((this.posX - this.targetIndex) / 16 > angle) && (!this.facingLeft))) {
            return true;
        }
        return false;
    }

    private void launch(int yesAction, int noAction, int mode) {
        this.velX = (this.facingLeft ? -1365 : 1365);
        if (this.flagged) {
            this.setState(mode == 1 ? yesAction : noAction);
        } else {
            this.setState(mode == 1 ? 16 : 12);
        }
    }

    private void spawnChild(int offsetX, int offsetY) {
        this.createAttachedChild(12, 11, offsetX, 302);
        this.child.facingLeft = false;
        this.child.posX = (GameScreen.cameraX + 160);
        this.child.posY = (GameScreen.cameraY + 111 - offsetY);
    }
}

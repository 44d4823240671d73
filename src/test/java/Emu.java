import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The test harness: the game runs inside MicroEmulator's Headless front end, started in this JVM once
 * (again only after a test ends the MIDlet or needs another screen or store), and is reached by reflection.
 * <ul>
 * <li>The emulator gets a class loader of its own jar, because the test class path puts the API stubs of
 * midpapi20 first; the game's classes are the ones the emulator's MIDlet class loader made from
 * target/classes (plus {@link #DATA}, where tests write packs).</li>
 * <li>Keys and direct calls run on the emulator's event thread (Display.callSerially), like paint, so they
 * never race a frame; keys go in through the canvas's keyPressed/keyReleased.</li>
 * <li>A frame is one paint; the game paces itself to 15 a second.</li>
 * <li>Tests drive the game back to a known state: menu() (main menu, empty save) or level(l) (a level from its
 * start); where a job's own start is not under test they set fields or call the game's methods directly.</li>
 * </ul>
 */
final class Emu {
    /**
     * MIDP canvas codes: negative ones for the soft keys and directions; STAR and K0-K9 are the
     * ASCII codes of '*' and '0'-'9'.
     */
    static final int LSK = -6, RSK = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = 42;
    /** Key codes of the phone keys 0-9. */
    static final int K0 = 48, K1 = 49, K5 = 53, K8 = 56, K9 = 57;
    /** A folder on the MIDlet's class path for packs the tests write. */
    static final File DATA = new File("target/emu-test");
    /**
     * Made once and kept; game is replaced by each launch.
     */
    private static ClassLoader emu;
    private static ClassLoader game;
    /**
     * True when the last launch hid the store or used a portrait screen, so start() relaunches the
     * normal MIDlet.
     */
    private static boolean variant;
    private static int launches;

    private Emu() {
    }

    /** Makes sure the normal MIDlet runs past its splash; relaunches it after an exit or a variant. */
    static synchronized void start() {
        if (alive() && !variant) {
            return;
        }
        launch(320, 240, false);
        skipSplash();
    }

    /** Fast-forwards a new MIDlet through splash and intro to the title, turning sound off. */
    static void skipSplash() {
        // skip the splash's idle frames (it loads at frames 1, 16 and 56) and the intro, then sound off
        waitFor(() -> gs("stateFrame") > 17, 20000);
        // Each jump waits until the frame before it has passed, so the loads at frames 1, 16 and
        // 56 still run.
        onGame(() -> set("GameScreen", "stateFrame", 55));
        waitFor(() -> gs("stateFrame") > 57, 5000);
        onGame(() -> set("GameScreen", "stateFrame", 108));
        waitState(26, 5000);
        onGame(() -> set("GameScreen", "stateFrame", 74));
        waitState(23, 5000);
        key(RSK);
        waitState(18, 5000);
    }

    /**
     * Ends the running MIDlet (through its own exit state 11) and starts a new one on a w x h screen; with
     * hideStore the StoreService stand-in is replaced by one that is never available. Returns as soon as the
     * new MIDlet has its canvas.
     */
    static synchronized void launch(int w, int h, boolean hideStore) {
        try {
            if (emu == null) {
                // Its parent is the system loader's parent, so the emulator sees its own jar and
                // the JDK but not the stubs on the test class path.
                emu = new URLClassLoader(new URL[] {jarOf("org/microemu/app/Headless.class")},
                        ClassLoader.getSystemClassLoader().getParent());
                DATA.mkdirs();
            }
            // The old MIDlet's class, so the loop below waits for one made by a new class loader,
            // not the one shutting down.
            Object old = game == null ? null : cls("GloftASCR");
            if (alive()) {
                onGame(() -> set("GameScreen", "state", 11));
                waitFor(() -> !alive(), 5000);
            }
            String cp = new File("target/classes").getAbsolutePath() + File.pathSeparator + DATA.getAbsolutePath();
            if (hideStore) {
                // Put first so this StoreService is found before the one in target/classes.
                cp = hiddenStore() + File.pathSeparator + cp;
            }
            final String[] args = {"--logCallLocation", "false", "--resizableDevice", "" + w, "" + h, "--rms",
                    "memory", "--appclasspath", cp, "GloftASCR", "--propertiesjad",
                    new File("game.jad").getAbsolutePath()};
            Thread t = new Thread(() -> {
                try {
                    emu.loadClass("org.microemu.app.Headless").getMethod("main", String[].class)
                            .invoke(null, (Object) args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, "headless-" + launches++);
            // A daemon, so the emulator's thread never keeps the test JVM alive.
            t.setDaemon(true);
            t.setContextClassLoader(emu);
            t.start();
            long end = System.currentTimeMillis() + 30000;
            while (true) {
                Object m = emu.loadClass("org.microemu.MIDletBridge").getMethod("getCurrentMIDlet").invoke(null);
                // A new class alone is not enough: the MIDlet counts as started only once its
                // canvas field is set.
                if (m != null && m.getClass().getName().equals("GloftASCR") && m.getClass() != old) {
                    game = m.getClass().getClassLoader();
                    if (get("GloftASCR", "canvas") != null) {
                        break;
                    }
                }
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("the MIDlet did not start");
                }
                Thread.sleep(20);
            }
            // Recorded only after a successful start; a failure leaves the previous value.
            variant = hideStore || w < h;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static URL jarOf(String resource) throws Exception {
        String s = Emu.class.getClassLoader().getResource(resource).toString();
        // The resource URL has the form "jar:file:/x/a.jar!/org/...", which gives "file:/x/a.jar";
        // a resource outside a jar has no "!/" and throws.
        return new URL(s.substring(4, s.indexOf("!/")));
    }

    /** Compiles a StoreService with the stand-in's members that is never available. */
    private static String hiddenStore() throws Exception {
        File dir = new File("target/emu-store");
        dir.mkdirs();
        File src = new File(dir, "StoreService.java");
        Files.write(src.toPath(), ("import javax.microedition.lcdui.*;\nfinal class StoreService {\n"
                + "static void init(javax.microedition.midlet.MIDlet m, Canvas c, int w, int h) {}\n"
                + "static boolean isAvailable() { return false; }\nstatic int getVariant() { return 0; }\n"
                + "static void enter(String s, int l) {}\nstatic void paint(Graphics g) {}\n"
                + "static boolean update(int a) { return true; }\n}\n").getBytes("UTF-8"));
        // Compiled against the jar that holds the lcdui Canvas, for a Java 8 class file.
        String api = new File(jarOf("javax/microedition/lcdui/Canvas.class").toURI()).getPath();
        if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-cp", api,
                "-d", dir.getPath(), src.getPath()) != 0) {
            throw new IllegalStateException("javac failed");
        }
        return dir.getAbsolutePath();
    }

    /** True until the MIDlet is destroyed. */
    static boolean alive() {
        // False before the first launch.
        return game != null && !(Boolean) of(get("GloftASCR", "instance"), null, "destroyed");
    }

    static Class<?> cls(String name) {
        try {
            // Loaded without initializing, so no static initializer runs on the test thread.
            return Class.forName(name, false, game);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // Searches up the superclasses; a subclass field hides one of the same name above it.
        for (; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field of a game class. */
    static Object get(String cls, String name) {
        return of(null, cls, name);
    }

    /** A field of a game object, or a static one of cls when obj is null. */
    static Object of(Object obj, String cls, String name) {
        try {
            return field(obj != null ? obj.getClass() : cls(cls), name).get(obj);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int in(Object obj, String name) {
        Object v = of(obj, null, name);
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    static void set(String cls, String name, Object value) {
        put(null, cls, name, value);
    }

    static void put(Object obj, String cls, String name, Object value) {
        try {
            Field f = field(obj != null ? obj.getClass() : cls(cls), name);
            // Field.set does not narrow an Integer to a byte, so it is cast here; out-of-range
            // values wrap (200 becomes -56).
            if (f.getType() == byte.class && value instanceof Integer) {
                value = (byte) (int) (Integer) value;
            }
            f.set(obj, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int gs(String name) {
        return gi("GameScreen", name);
    }

    /** A static int (or byte, short) field of a game class. */
    static int gi(String cls, String name) {
        return ((Number) get(cls, name)).intValue();
    }

    static int state() {
        return gs("state");
    }

    static Object player() {
        return get("GameScreen", "playerActor");
    }

    /** A field of the player actor (booleans as 0/1). */
    static int pl(String name) {
        return in(player(), name);
    }

    static int health() {
        return ((int[]) get("Actor", "vitals"))[1];
    }

    static int[] stats() {
        return (int[]) get("GameScreen", "stats");
    }

    static byte[] saveData() {
        return (byte[]) get("GameScreen", "saveData");
    }

    static String text(int table, int i) {
        return ((String[][]) get("GameScreen", "textTables"))[table][i];
    }

    /** The first actor of this kind (and state, unless -1) in the level, or null. */
    static Object actor(int kind, int st) {
        return st < 0 ? actor(kind, "kind", kind) : actor(kind, "state", st);
    }

    /** The first actor of this kind whose int field holds v in the level, or null. */
    static Object actor(int kind, String field, int v) {
        Object[] a = (Object[]) get("GameScreen", "actors");
        for (int i = 0; i < gs("actorCount"); i++) {
            if (a[i] != null && in(a[i], "kind") == kind && in(a[i], field) == v) {
                return a[i];
            }
        }
        return null;
    }

    /** Calls a method of a game class (static when obj is null), matched by name and argument count. */
    static Object call(Object obj, String cls, String name, Object... args) {
        try {
            for (Class<?> c = obj != null ? obj.getClass() : cls(cls); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    // Only name and argument count are matched, so of two overloads with the same
                    // count the first one found is called.
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        // a method handle: Method.invoke soon defines an accessor class that the MIDlet class
                        // loader cannot link
                        m.setAccessible(true);
                        MethodHandle h = MethodHandles.lookup().unreflect(m);
                        return (obj != null ? h.bindTo(obj) : h).invokeWithArguments(args);
                    }
                }
            }
            throw new NoSuchMethodException(name);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    static Object gcall(String name, Object... args) {
        return call(null, "GameScreen", name, args);
    }

    /** A new game object made by its no-argument constructor. */
    static Object make(String cls) {
        try {
            java.lang.reflect.Constructor<?> c = cls(cls).getDeclaredConstructor();
            c.setAccessible(true);
            // A method handle, for the same reason as in call.
            return MethodHandles.lookup().unreflectConstructor(c).invoke();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs r on the emulator's event thread between two frames and waits for it. */
    static void onGame(final Runnable r) {
        // done[0] stays null until r has run, then holds TRUE or what r threw.
        final Object[] done = new Object[1];
        Runnable w = () -> {
            Object res = Boolean.TRUE;
            try {
                r.run();
            } catch (Throwable t) {
                res = t;
            }
            synchronized (done) {
                done[0] = res;
                done.notifyAll();
            }
        };
        call(get("GloftASCR", "display"), null, "callSerially", w);
        synchronized (done) {
            // On timeout r may still run later, after the caller has been told it failed.
            long end = System.currentTimeMillis() + 10000;
            while (done[0] == null && System.currentTimeMillis() < end) {
                try {
                    done.wait(50);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        if (done[0] == null) {
            throw new IllegalStateException("the event thread did not run the call");
        }
        // Rethrown on the test thread, so a failed assertion inside r fails the test.
        if (done[0] instanceof Throwable) {
            Throwable t = (Throwable) done[0];
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        }
    }

    /** Waits until the game has painted n more frames (counted by the time stamp each paint sets first). */
    static void frames(int n) {
        // Allows 2 s a frame plus 2 s: frames(4) gives up after 10 s.
        long end = System.currentTimeMillis() + 2000L * n + 2000;
        long last = (Long) get("GameScreen", "lastPaintTime");
        while (n > 0) {
            sleep(5);
            long t = (Long) get("GameScreen", "lastPaintTime");
            if (t != last) {
                last = t;
                n--;
            }
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the game stopped painting in state " + state());
            }
        }
        // The time stamp is set at the start of a paint; this empty call returns only after that
        // paint has finished.
        onGame(() -> {
        });
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    interface Cond {
        boolean ok();
    }

    static void waitFor(Cond c, long ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition is read from the test thread, so it can see a frame's values half updated.
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in state " + state());
            }
            sleep(5);
        }
    }

    static void waitState(int s, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (state() != s) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected state " + s + ", the game stays in state " + state());
            }
            sleep(5);
        }
    }

    static void press(final int code) {
        final Object canvas = get("GloftASCR", "canvas");
        onGame(() -> call(canvas, null, "keyPressed", code));
    }

    static void release(final int code) {
        final Object canvas = get("GloftASCR", "canvas");
        onGame(() -> call(canvas, null, "keyReleased", code));
    }

    /** One key: pressed, released after the frame that reads it, and that frame over. */
    static void key(int code) {
        press(code);
        // The release waits for a frame, or the game could see press and release together and miss
        // the key.
        frames(1);
        release(code);
        frames(1);
    }

    static void keys(int... codes) {
        for (int c : codes) {
            key(c);
        }
    }

    /** Holds a key for n frames. */
    static void hold(int code, int n) {
        press(code);
        frames(n);
        release(code);
        frames(1);
    }

    /** The game's own setState, between frames. */
    static void setState(final int s) {
        onGame(() -> gcall("setState", s));
        frames(1);
    }

    /** Moves the cursor of the current menu down n items and activates it with FIRE. */
    static void pick(int n) {
        for (int i = 0; i < n; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** Clears what tests change: save, progress, difficulty, cheat, sound (off). On the game thread. */
    private static void reset() {
        // Cleared in place, so any reference to the array stays valid.
        Arrays.fill(saveData(), (byte) 0);
        set("GameScreen", "unlockFlags", 0);
        set("GameScreen", "difficulty", 0);
        set("GameScreen", "savedHealthCapacity", 60);
        set("GameScreen", "savedHealthBarLength", 60);
        set("GameScreen", "sigilBaseline", 0);
        set("GameScreen", "soundEnabled", false);
        gcall("stopMusic");
        set("Actor", "cheatMode", false);
        set("Actor", "freeFlight", false);
        set("Actor", "weapon", 0);
        set("GameScreen", "cheatStep", 0);
    }

    /** The main menu with an empty (saved) game, sound off, the cheat off and no level loaded. */
    static void menu() {
        start();
        onGame(() -> {
            gcall("unloadLevel");
            set("GameScreen", "inSubMenu", false);
            set("GameScreen", "menuStackTop", -1);
            set("GameScreen", "levelPage", 0);
            reset();
            // Saves the emptied state, so the store also holds an empty game.
            gcall("saveGame", true);
            gcall("setState", 2);
        });
        frames(2);
    }

    /**
     * Level l in play (st.8) from its start, as after the loading screen, "press 5" and its opening dialogue;
     * a level already loaded is restarted the way the pause menu does.
     */
    static void level(final int l) {
        start();
        int s = state();
        // Restarted in place only when this level is loaded and in one of these states; otherwise
        // it goes through the main menu.
        if (player() != null && gs("levelIndex") == l && (s == 8 || s == 12 || s == 14 || s == 16 || s == 21)) {
            onGame(() -> {
                reset();
                set("GameScreen", "previousState", 8);
                gcall("startLevel", false);
            });
        } else {
            menu();
            onGame(() -> {
                set("GameScreen", "levelIndex", l);
                gcall("setState", 9);
            });
            finishLoading();
            key(FIRE);
            // A level with an opening dialogue shows it (state 21) after "press 5"; RSK closes it.
            if (state() == 21) {
                key(RSK);
            }
        }
        waitState(8, 3000);
        frames(2);
    }

    /** Runs the loading screen's remaining steps (GameScreen.loadStageStep) at once: "press 5" is next. */
    static void finishLoading() {
        onGame(() -> {
            // Runs each remaining step once, up to 60; when stateFrame is already 60 or more none
            // run.
            for (int i = gs("stateFrame") + 1; i <= 60; i++) {
                gcall("loadStageStep", i);
            }
            set("GameScreen", "stateFrame", 60);
        });
        frames(1);
    }

    /** Puts the player at (x, y) and the camera on it, between frames, and lets two frames pass. */
    static void moveTo(final int x, final int y) {
        onGame(() -> {
            put(player(), null, "posX", x);
            put(player(), null, "posY", y);
            gcall("resetCamera");
        });
        frames(2);
    }

    /** The record the game saved in its RMS store "/assassin.sav", or null. */
    static byte[] record() {
        try {
            Class<?> rs = emu.loadClass("javax.microedition.rms.RecordStore");
            // Opened with create true, so a missing store is made empty and gives null; record id
            // 1 is the first record of a store.
            Object store = rs.getMethod("openRecordStore", String.class, boolean.class).invoke(null,
                    "/assassin.sav", true);
            byte[] out = null;
            if ((Integer) rs.getMethod("getNumRecords").invoke(store) > 0) {
                out = (byte[]) rs.getMethod("getRecord", int.class).invoke(store, 1);
            }
            rs.getMethod("closeRecordStore").invoke(store);
            return out;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Deletes the save's record store. */
    static void dropRecord() {
        try {
            emu.loadClass("javax.microedition.rms.RecordStore").getMethod("deleteRecordStore", String.class)
                    .invoke(null, "/assassin.sav");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

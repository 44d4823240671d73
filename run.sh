#!/bin/bash
# Builds if needed and starts the game in a MicroEmulator window (320x240).
cd "$(dirname "$0")" || exit 1
[ -f target/classes/GloftASCR.class ] || mvn -B -q package -DskipTests || exit 1
if [ -z "$DISPLAY" ]; then
    echo "DISPLAY is not set. Without a display: apt-get install -y xvfb, then"
    echo "  Xvfb :99 -screen 0 800x600x24 -nolisten tcp & export DISPLAY=:99; ./run.sh"
    exit 1
fi
ME=$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
# emulator home: config, saves (RMS) and a silent ALSA device: a null sink that takes two channels only.
# The music (stereo) plays on it and ends; the mono sound effects cannot open a line there. Closing a
# playing clip costs the JDK 2 s, on the null sink every clip plays 0.5 s, and the emulator's effect players
# never report that they play, so the game would close them while they play and pause itself on the gap.
EMU_HOME=$HOME/.gloftascr
mkdir -p "$EMU_HOME"
cat > "$EMU_HOME/.asoundrc" <<'EOF'
pcm.!default {
    type multi
    slaves.a { pcm "null" channels 2 }
    bindings.0 { slave a channel 0 }
    bindings.1 { slave a channel 1 }
}
ctl.!default { type hw card 0 }
EOF
HOME="$EMU_HOME" exec java -Duser.home="$EMU_HOME" -cp "$ME" org.microemu.app.Main \
    --logCallLocation false --resizableDevice 320 240 --rms file \
    --appclasspath target/classes GloftASCR --propertiesjad game.jad

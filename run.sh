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
# emulator home: config, saves (RMS) and a null ALSA device so sound never blocks
EMU_HOME=$HOME/.gloftascr
mkdir -p "$EMU_HOME"
printf 'pcm.!default { type null }\nctl.!default { type hw card 0 }\n' > "$EMU_HOME/.asoundrc"
HOME="$EMU_HOME" exec java -Duser.home="$EMU_HOME" -cp "$ME" org.microemu.app.Main \
    --logCallLocation false --resizableDevice 320 240 --rms file \
    --appclasspath target/classes GloftASCR --propertiesjad game.jad

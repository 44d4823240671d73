import org.junit.Test;

public class ProbeTest {
    @Test
    public void probe() {
        Emu.level(5);
        Emu.moveTo(96, 191);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.UP);
        Emu.waitFor(() -> Emu.pl("state") == 61, 4000);
        Emu.release(Emu.UP);
        Emu.release(Emu.RIGHT);
        Emu.waitFor(() -> Emu.pl("state") == 64, 4000);
        Emu.press(Emu.K5);
        Emu.waitFor(() -> Emu.pl("state") == 71, 4000);
        Emu.release(Emu.K5);
        for (int i = 0; i < 30; i++) {
            Emu.frames(1);
            System.out.println("PROBE " + Emu.pl("state") + " " + Emu.pl("posX") + " " + Emu.pl("posY"));
        }
    }
}

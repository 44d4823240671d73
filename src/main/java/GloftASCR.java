import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftASCR extends MIDlet
{

    public GloftASCR()
    {
        instance = this;
    }

    public final void startApp()
    {
        if(display == null)
            display = Display.getDisplay(this);
        // The first start creates the screen, shows it and runs it on its own thread; later starts
        // reuse that screen and call onResume, so no second thread is started.
        if(canvas == null)
        {
            canvas = new GameScreen();
            display.setCurrent(canvas);
            (new Thread(canvas)).start();
        } else
        {
            display.setCurrent(canvas);
            canvas.onResume();
        }
    }

    public final void pauseApp()
    {
        notifyPaused();
        // canvas is used without a null check, so this relies on startApp having run first.
        canvas.onPause();
    }

    public final void destroyApp(boolean flag)
    {
        // Saves only when a screen was created.
        if(canvas != null)
            GameScreen.saveGame(true);
        notifyDestroyed();
    }
    static GloftASCR instance;
    static GameScreen canvas = null;
    static Display display = null;

}

/*
 * MIDlet entry point that keeps itself in a static field. It builds the game screen once, shows it
 * on every start, and saves settings when destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class NET_Lizard extends MIDlet
{
    public static NET_Lizard instance;
    public GameScreen2 screen;

    public NET_Lizard()
    {
        instance = this;
    }

    public void startApp()
    {
        // startApp can run again after a pause, so an existing screen is reused rather than
        // rebuilt.
        if (this.screen == null)
        {
            this.screen = new GameScreen2();
        }

        Display.getDisplay(this).setCurrent(this.screen);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        this.screen.saveSettings();
    }
}

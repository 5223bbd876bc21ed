public final class InputHandler
{
    // The tutorial: the first level with the controls help over it.
    public static void begin()
    {
        GameScreen2.instance.goToLevel(0);
        GameScreen2.instance.openHelp();
    }
}

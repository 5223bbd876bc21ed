public final class InputHandler
{
    // The tutorial: the first level with the controls help over it.
    public static void startTutorial()
    {
        // The level comes first, because openHelp sizes its text from the board that goToLevel
        // lays out.
        GameScreen2.instance.goToLevel(0);
        GameScreen2.instance.openHelp();
    }
}

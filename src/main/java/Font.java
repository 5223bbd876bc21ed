/*
 * A monospaced bitmap font built from a character list read by DataStore and a glyph strip image,
 * in the same order. load derives a single cell width from the two, and every width query returns
 * multiples of it. drawString applies the anchor to the whole string once, then steps cell by cell
 * through drawChar, which finds each character's glyph index and draws that cell of the strip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A monospaced bitmap font: "fnt" is a strip of equal glyph cells, "cf" the characters in its order.
public final class Font
{
    public Image glyphs;
    public String characters;
    public int cellWidth;
    public int height;
    public int descent;

    public static Font load()
    {
        Font font = new Font();
        font.characters = DataStore.readText("cf");
        font.glyphs = GameScreen2.loadImage("/fnt");
        // The strip width is split evenly, so 480 pixels over 80 characters gives 6; an empty
        // character list makes this integer division throw ArithmeticException.
        font.cellWidth = font.glyphs.getWidth() / font.characters.length();
        font.height = font.glyphs.getHeight();
        return font;
    }

    public int getHeight()
    {
        return this.height;
    }

    public int charWidth(char c)
    {
        return this.cellWidth;
    }

    public int stringWidth(String s)
    {
        return s.length() * this.cellWidth;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        int width = this.stringWidth(s);

        if ((anchor & Graphics.HCENTER) != 0)
        {
            // Centring moves left by half the string width, so 30 pixels wide means x drops by 15.
            x -= width >> 1;
        }
        else if ((anchor & Graphics.RIGHT) != 0)
        {
            x -= width;
        }

        if ((anchor & Graphics.VCENTER) != 0)
        {
            y -= this.height >> 1;
        }
        else if ((anchor & Graphics.BOTTOM) != 0)
        {
            y -= this.height;
        }

        for (int i = 0; i < s.length(); ++i)
        {
            // The anchor was already applied above, so each cell is drawn from its top-left corner
            // at a fixed step.
            this.drawChar(g, s.charAt(i), x + i * this.cellWidth, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void drawSubstring(Graphics g, String s, int offset, int length, int x, int y, int anchor)
    {
        this.drawString(g, s.substring(offset, offset + length), x, y, anchor);
    }

    public void drawChar(Graphics g, char c, int x, int y, int anchor)
    {
        int index = this.characters.indexOf(c);

        // A character missing from the list draws nothing, yet drawString still advances past its
        // cell and leaves a gap.
        if (index >= 0)
        {
            // The strip offset is the glyph index times the cell width, negated, so index 3 with
            // 6-pixel cells gives -18.
            GameScreen2.drawImageCell(g, this.glyphs, x, y, -index * this.cellWidth, 0, this.cellWidth, this.height, anchor);
        }
    }
}

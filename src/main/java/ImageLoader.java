/*
 * Helpers that draw a string held inside a rectangle and scale part of an image with nearest-pixel
 * sampling. The static archive is shared by all callers.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader
{
    public static ResourceArchive archive = new ResourceArchive();

    public static void drawClippedText(Graphics g, Font font, String s, int x, int y, int w, int h, boolean b, int tx, int ty, int anchor)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // clipRect intersects with the current clip, so the text is limited to both areas.
        g.clipRect(x, y, w, h);
        font.drawString(g, s, tx, ty, anchor);
        // Restoring the saved clip keeps later drawing from staying confined to the text box.
        g.setClip(clipX, clipY, clipW, clipH);
    }

    // The region scaled to newW x newH, nearest pixel, alpha kept.
    public static Image scaleImage(Image img, int x, int y, int w, int h, int newW, int newH, int t, boolean b1, boolean b2)
    {
        int[] source = new int[w * h];
        img.getRGB(source, 0, w, x, y, w, h);
        int[] pixels = new int[newW * newH];

        for (int j = 0; j < newH; ++j)
        {
            for (int i = 0; i < newW; ++i)
            {
                // Source indices scale down by integer division; with w 10 and newW 20, i 5 maps
                // to column 2.
                pixels[j * newW + i] = source[j * h / newH * w + i * w / newW];
            }
        }

        return Image.createRGBImage(pixels, newW, newH, true);
    }
}

/*
 * Loads the game's bundled resources and its saved record, and cuts and wraps text for display.
 * readBytes pulls raw bytes through GameScreen2.openResource, readText decodes them as UTF-8, and
 * split, readList and readStringTable cut the text into lines and tab fields. wrapText breaks a
 * string into lines that fit a pixel width. wrapRichText then swaps image markers in those lines
 * for indexes, leaving the images, their sizes and the lines in the shared static fields until
 * release clears them.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class DataStore
{
    public static Random generator = new Random();
    public static Image[] wrapImages;
    // Eight ints an image: [0] width, [1] height; the menu fills the rest.
    public static int[] wrapImageInfo;
    public static String[] wrapData;
    /**
     * Read while the class initializes, so the first use of DataStore loads "res" as a list of
     * lines.
     */
    public static Vector resourceIndex = readList("res");

    /**
     * Returns a value from 0 to n - 1; Random.nextInt throws IllegalArgumentException when n is
     * zero or below.
     */
    public static int random(int n)
    {
        return generator.nextInt(n);
    }

    /**
     * Copies the whole resource in 1024-byte chunks. Returns null when the resource cannot be
     * opened or read, so callers must check for null.
     */
    public static byte[] readBytes(String path)
    {
        try
        {
            InputStream in = GameScreen2.openResource(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;

            while ((count = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, count);
            }

            in.close();
            return out.toByteArray();
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * The leading slash roots the name at the top of the jar. When readBytes yields null, the
     * String constructor throws and this method returns null.
     */
    public static String readText(String name)
    {
        try
        {
            return new String(readBytes("/" + name), "UTF-8");
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Cuts at every separator and once more at the end, so "a\nb\n" gives "a", "b" and a trailing
     * empty part, and an empty string gives one empty part. One trailing carriage return is
     * stripped from each part, so CRLF text splits the same way as LF text.
     */
    private static Vector split(String text, char separator)
    {
        Vector parts = new Vector();
        int start = 0;

        // i runs one past the last index so that the text after the last separator is emitted too.
        for (int i = 0; i <= text.length(); ++i)
        {
            if (i == text.length() || text.charAt(i) == separator)
            {
                String part = text.substring(start, i);

                if (part.endsWith("\r"))
                {
                    part = part.substring(0, part.length() - 1);
                }

                parts.addElement(part);
                start = i + 1;
            }
        }

        return parts;
    }

    private static Vector readList(String name)
    {
        Vector list = split(readText(name), '\n');
        // Vector.removeElement drops only the first empty entry, such as the one a final newline
        // leaves.
        list.removeElement("");
        return list;
    }

    // One row a line, its fields separated by tabs.
    public static String[][] readStringTable(String name)
    {
        String text = readText(name);

        // A single final newline is dropped so it does not become an empty last row: "a\tb\nc\n"
        // gives the rows {"a", "b"} and {"c"}.
        if (text.endsWith("\n"))
        {
            text = text.substring(0, text.length() - 1);
        }

        Vector rows = split(text, '\n');
        String[][] table = new String[rows.size()][];

        for (int i = 0; i < table.length; ++i)
        {
            Vector fields = split((String) rows.elementAt(i), '\t');
            table[i] = new String[fields.size()];
            fields.copyInto(table[i]);
        }

        return table;
    }

    /**
     * Opens the store only if it already exists and returns its record with id 1. Returns null
     * when the store or record is absent or any step fails.
     */
    public static byte[] loadRecord(String store)
    {
        RecordStore records = null;

        try
        {
            records = RecordStore.openRecordStore(store, false);
            return records.getRecord(1);
        }
        catch (Exception ex)
        {
            return null;
        }
        finally
        {
            // The close has its own try, so a failure there does not replace the value already
            // returned.
            try
            {
                records.closeRecordStore();
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Wraps each newline-separated paragraph greedily. The line grows word by word while the text
     * from start to the next space fits; when it no longer fits, the line is cut at the last
     * accepted space. Example with 5-pixel characters and width 50: "aaa bbb ccc" is 55 pixels
     * wide, so end moves to 3, then 7, finds no further space, emits "aaa bbb", and the remaining
     * "ccc" becomes the last line.
     */
    public static String[] wrapText(String s, Font font, int width, boolean b)
    {
        Vector lines = new Vector();
        Vector paragraphs = split(s, '\n');

        for (int p = 0; p < paragraphs.size(); ++p)
        {
            String paragraph = (String) paragraphs.elementAt(p);
            int start = 0;
            int end = 0;

            while (font.stringWidth(paragraph.substring(start)) > width)
            {
                int space = paragraph.indexOf(' ', end + 1);

                if (space < 0 || font.stringWidth(paragraph.substring(start, space)) > width)
                {
                    if (end <= start)
                    {
                        // No word break fits, so the line is cut hard after as many characters as
                        // space-widths fit: width 50 with a 5-pixel space cuts after 10
                        // characters, whatever their real widths.
                        end = start + width / font.charWidth(' ');
                    }

                    lines.addElement(paragraph.substring(start, end));
                    start = end;

                    // Spaces at the break are skipped so that the next line does not start with
                    // them.
                    while (start < paragraph.length() && paragraph.charAt(start) == ' ')
                    {
                        ++start;
                    }

                    end = start;
                }
                else
                {
                    end = space;
                }
            }

            lines.addElement(paragraph.substring(start));
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // As wrapText; a line "<name>" shows /name.png and becomes "<i>", i its place in wrapImages.
    public static String[] wrapRichText(String s, Font font, int width, boolean b)
    {
        String[] lines = wrapText(s, font, width, b);
        Vector images = new Vector();

        for (int i = 0; i < lines.length; ++i)
        {
            // Only the first '<' and the first '>' of a line are examined. A line whose image
            // fails to load keeps its text unchanged.
            int open = lines[i].indexOf('<');
            int close = lines[i].indexOf('>');

            if (open >= 0 && close > open)
            {
                Image image = GameScreen2.loadImage("/" + lines[i].substring(open + 1, close) + ".png");

                if (image != null)
                {
                    // The name between the brackets becomes the image's index, taken before the
                    // image is added: with two images already found, "<star>" turns into "<2>".
                    lines[i] = lines[i].substring(0, open + 1) + images.size() + lines[i].substring(close);
                    images.addElement(image);
                }
            }
        }

        wrapImages = new Image[images.size()];
        images.copyInto(wrapImages);
        // Only slots 0 and 1 of each image's block are filled here, at i << 3 and (i << 3) + 1.
        wrapImageInfo = new int[wrapImages.length << 3];

        for (int i = 0; i < wrapImages.length; ++i)
        {
            wrapImageInfo[i << 3] = wrapImages[i].getWidth();
            wrapImageInfo[(i << 3) + 1] = wrapImages[i].getHeight();
        }

        // wrapData holds the same array that is returned, so a change made through one shows in
        // both.
        wrapData = lines;
        return lines;
    }

    public static void release()
    {
        wrapImages = null;
        wrapImageInfo = null;
        wrapData = null;
    }
}

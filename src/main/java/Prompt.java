/*
 * Sends a name and a result to the records server and returns the reply text. request builds the
 * query on the base URL, percent-encoding name and extra through encode, and reads the whole body
 * of a 200 reply as UTF-8. The outcome is left in status for the caller to read after the call
 * returns.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// The records client: one HTTP GET to the app property Records-URL.
public final class Prompt
{
    // 0 answered, 1 the name is taken, 2 no connection.
    public static int status;

    public static String request(String name, String extra, int result, boolean isNew)
    {
        HttpConnection connection = null;
        InputStream in = null;
        // status starts at 2, so any exception, or a reply other than 200 or 409, reports no
        // connection.
        status = 2;

        try
        {
            StringBuffer url = new StringBuffer(NET_Lizard.instance.getAppProperty("Records-URL"));
            // result is sent as a decimal number and the new flag as 1 or 0.
            url.append("?name=").append(encode(name)).append("&result=").append(result).append("&new=").append(isNew ? 1 : 0);

            if (extra != null)
            {
                url.append("&extra=").append(encode(extra));
            }

            connection = (HttpConnection) Connector.open(url.toString());
            int code = connection.getResponseCode();

            // A 409 Conflict marks the name as taken; the method still returns null.
            if (code == HttpConnection.HTTP_CONFLICT)
            {
                status = 1;
            }

            if (code != HttpConnection.HTTP_OK)
            {
                return null;
            }

            in = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;

            while ((b = in.read()) >= 0)
            {
                out.write(b);
            }

            // Set only after the whole body has been read.
            status = 0;
            return new String(out.toByteArray(), "UTF-8");
        }
        catch (Exception ex)
        {
            return null;
        }
        finally
        {
            try
            {
                connection.close();
                in.close();
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Percent-encodes the UTF-8 bytes, keeping only letters, digits, '-' and '_'. The hex digits
     * are lowercase: a space becomes "%20", and "é", bytes C3 A9, becomes "%c3%a9".
     */
    private static String encode(String s) throws IOException
    {
        StringBuffer result = new StringBuffer();
        byte[] bytes = s.getBytes("UTF-8");

        for (int i = 0; i < bytes.length; ++i)
        {
            char c = (char) (bytes[i] & 255);

            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '-' || c == '_')
            {
                result.append(c);
            }
            else
            {
                result.append('%').append(Integer.toHexString(c >> 4 & 15)).append(Integer.toHexString(c & 15));
            }
        }

        return result.toString();
    }
}

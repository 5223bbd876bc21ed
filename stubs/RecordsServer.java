// Stand-in for the Boxes 2 records server (a game's server is not rebuilt here). Run it with
// `java stubs/RecordsServer.java PORT`: HTTP on 127.0.0.1, each name's best result and its time kept
// in memory. GET ?name=NAME&result=N&new=0|1 records the result and answers four tabs (today, this
// week, this month, all time; best first, top 20) joined by '+', each of "N. NAME *VALUE" entries
// joined by '/'. A new name (new=1) that is already there is refused with 409.
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class RecordsServer
{
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long[] SPANS = {DAY, 7 * DAY, 30 * DAY, Long.MAX_VALUE};
    // name -> {best result, time it was reached}
    private final Map<String, long[]> best = new HashMap<String, long[]>();
    private HttpServer server;

    public static RecordsServer start(int port) throws IOException
    {
        RecordsServer records = new RecordsServer();
        records.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        records.server.createContext("/", records::handle);
        records.server.start();
        return records;
    }

    public int port()
    {
        return this.server.getAddress().getPort();
    }

    public void stop()
    {
        this.server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();

        for (String pair : (raw == null ? "" : raw).split("&"))
        {
            int equals = pair.indexOf('=');

            if (equals > 0)
            {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }

        String name = query.get("name");
        String body = null;
        int code = 400;

        if (name != null && !name.trim().isEmpty())
        {
            int result = 0;

            try
            {
                result = Integer.parseInt(query.get("result"));
            }
            catch (NumberFormatException ex)
            {
            }

            body = this.record(name, result, "1".equals(query.get("new")), System.currentTimeMillis());
            code = body == null ? 409 : 200;
        }

        byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String record(String name, int result, boolean isNew, long now)
    {
        long[] entry = this.best.get(name);

        if (entry != null && isNew)
        {
            return null;
        }

        if (entry == null || result > entry[0])
        {
            this.best.put(name, new long[] {result, now});
        }

        StringBuilder tabs = new StringBuilder();

        for (long span : SPANS)
        {
            List<Map.Entry<String, long[]>> rows = new ArrayList<Map.Entry<String, long[]>>();

            for (Map.Entry<String, long[]> row : this.best.entrySet())
            {
                if (now - row.getValue()[1] < span)
                {
                    rows.add(row);
                }
            }

            rows.sort((a, b) -> Long.compare(b.getValue()[0], a.getValue()[0]));

            if (tabs.length() > 0)
            {
                tabs.append('+');
            }

            for (int i = 0; i < rows.size() && i < 20; ++i)
            {
                tabs.append(i > 0 ? "/" : "").append(i + 1).append(". ").append(rows.get(i).getKey()).append(" *").append(rows.get(i).getValue()[0]);
            }
        }

        return tabs.toString();
    }

    public static void main(String[] args) throws IOException
    {
        RecordsServer records = start(Integer.parseInt(args[0]));
        System.out.println("Records server stand-in on http://127.0.0.1:" + records.port() + "/records");
    }
}

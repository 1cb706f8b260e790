// Stand-in for the payment gateway's services-generate (called by ServicesXmlParser.refreshServices):
// a small HTTP server on 127.0.0.1 that builds the services XML for the asked base currency,
// charge type and countries from its own price table.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ServicesGateway {
    /** Country, charge currency, MCC. */
    static final String[][] COUNTRIES = {{"LT", "EUR", "246"}, {"LV", "EUR", "247"}};
    /** Country, price, price with VAT, owner's share in EUR, short number, keyword, operators (MNC). */
    static final String[][] PRICES = {
            {"LT", "1.00", "1.21", "0.60", "1337", "VMT", "ALL"},
            {"LT", "2.00", "2.42", "1.30", "1338", "VMT", "01"},
            {"LT", "3.00", "3.63", "2.00", "1339", "VMT", "02|03"},
            {"LV", "1.50", "1.82", "0.90", "1800", "VMT", "ALL"}};
    /** Value of one EUR in each base currency. */
    static final Map<String, Double> RATES = new TreeMap<String, Double>();

    static {
        RATES.put("EUR", 1.0);
        RATES.put("USD", 1.1);
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("services-generate at http://127.0.0.1:" + server.getAddress().getPort() + "/mp-sdk/services-generate");
    }

    /** Starts the server on the port (0: any free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mp-sdk/services-generate", ServicesGateway::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String baseCurrency = null, chargeType = "0";
        List<String> countries = new ArrayList<String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], "UTF-8"), value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if (key.equals("baseCurrency")) baseCurrency = value;
            else if (key.equals("chargeType")) chargeType = value;
            else if (key.equals("countries[]")) countries.add(value);
        }
        byte[] body = xml(baseCurrency, chargeType, countries).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(RATES.containsKey(baseCurrency) ? 200 : 400, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The services XML; an unknown base currency gives an empty one, which the library ignores. */
    static String xml(String baseCurrency, String chargeType, List<String> countries) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<services>\n");
        Double rate = RATES.get(baseCurrency);
        if (rate != null) {
            xml.append("<ct>").append(chargeType).append("</ct>\n<bc>").append(baseCurrency).append("</bc>\n<upa>")
                    .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date())).append("</upa>\n");
            for (String[] country : COUNTRIES) {
                if (!countries.contains(country[0])) continue;
                // Laid out like the shipped services.xml, one tag per line.
                xml.append("<c>\n<cd>").append(country[0]).append("</cd>\n<cr>").append(country[1])
                        .append("</cr>\n<mcc>").append(country[2]).append("</mcc>\n");
                for (String[] price : PRICES) {
                    if (!price[0].equals(country[0])) continue;
                    xml.append("<am>\n<uab>").append(price[1]).append("</uab>\n<ua>").append(price[2])
                            .append("</ua>\n<ab>").append(String.format(Locale.ROOT, "%.2f", Double.parseDouble(price[3]) * rate))
                            .append("</ab>\n<a>").append(price[1]).append("</a>\n<n>").append(price[4]).append("</n>\n<k>")
                            .append(price[5]).append("</k>\n<mnc>").append(price[6]).append("</mnc>\n</am>\n");
                }
                xml.append("</c>\n");
            }
        }
        return xml.append("</services>\n").toString();
    }
}

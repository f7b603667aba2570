// Stand-in for the app's own SOAP web service (ConsumerWebServices.asmx / MerchantWebServices.asmx),
// which cannot be had: a small SOAP 1.1 server on 127.0.0.1 (the JDK's HTTP server) doing the work
// of each method the app's WebServiceGateway calls over an in-memory store, seeded from the plain
// data file stubs/standin/service-data.txt. Unknown methods and bad requests answer a soap:Fault.
// A GET serves a photo consumers added (AddPhotoToBusiness) at the URL GetPhotosForBusiness gives.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServiceStandIn implements HttpHandler {

    /** A list of rows, written as one element per row. */
    static class Items {
        final String item;
        final List<Map<String, Object>> rows;

        Items(String item, List<Map<String, Object>> rows) {
            this.item = item;
            this.rows = rows;
        }
    }

    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private HttpServer server;
    private String base;
    private final Map<String, byte[]> photos = new HashMap<>();
    private Map<String, String> p;
    private Element request;

    public ServiceStandIn(File dataFile) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int space = line.indexOf(' ');
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : line.substring(space + 1).split("\\|")) {
                int eq = field.indexOf('=');
                row.put(field.substring(0, eq).trim(), dated(field.substring(eq + 1).trim()));
            }
            table(line.substring(0, space)).add(row);
        }
        in.close();
    }

    /** A seed value with its "{+N pattern}" (or "{-N pattern}") written as the day N days after (before) today, in the pattern. */
    private static String dated(String value) {
        Matcher m = Pattern.compile("\\{([+-]\\d+) ([^}]+)}").matcher(value);
        if (!m.find()) return value;
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, Integer.parseInt(m.group(1)));
        return value.substring(0, m.start()) + new SimpleDateFormat(m.group(2), Locale.US).format(day.getTime()) + value.substring(m.end());
    }

    /** Starts on an ephemeral port of 127.0.0.1 and returns the base URL the app's endpoints go under. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) { // a stored photo, at the URL GetPhotosForBusiness gives
            byte[] photo;
            synchronized (this) {
                photo = photos.get(exchange.getRequestURI().getPath());
            }
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(photo == null ? 404 : 200, photo == null ? -1 : photo.length);
            if (photo != null) exchange.getResponseBody().write(photo);
            exchange.close();
            return;
        }
        String method = "", body;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element env = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            Element request = firstChild(firstChild(env));
            method = request.getLocalName();
            Map<String, String> params = new HashMap<>();
            for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
            String ns = request.getNamespaceURI() == null ? "" : request.getNamespaceURI();
            Object result;
            synchronized (this) {
                if (!one("Setting", "Name", "Token").get("Value").equals(params.get("EverywareWebServiceToken")))
                    throw new IllegalArgumentException("Invalid web service token");
                p = params;
                this.request = request;
                result = call(method);
            }
            body = "<" + method + "Response xmlns=\"" + esc(ns) + "\"><" + method + "Result>" + xml(result)
                    + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(method + ": " + e)
                    + "</faultstring></soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>")
                .getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static Element firstChild(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) return (Element) n;
        throw new IllegalArgumentException("empty " + e.getLocalName());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String xml(Object value) {
        if (value == null) return "";
        if (value instanceof Items) {
            StringBuilder sb = new StringBuilder();
            for (Map<String, Object> row : ((Items) value).rows)
                sb.append('<').append(((Items) value).item).append('>').append(xml(row)).append("</").append(((Items) value).item).append('>');
            return sb.toString();
        }
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                sb.append('<').append(e.getKey()).append('>').append(xml(e.getValue())).append("</").append(e.getKey()).append('>');
            return sb.toString();
        }
        return esc(value.toString());
    }

    /* ---------- the store ---------- */

    private List<Map<String, Object>> table(String name) {
        if (!tables.containsKey(name)) tables.put(name, new ArrayList<Map<String, Object>>());
        return tables.get(name);
    }

    /** Rows whose fields equal the given (field, value) pairs. */
    private List<Map<String, Object>> where(String table, String... pairs) {
        List<Map<String, Object>> rows = new ArrayList<>();
        next:
        for (Map<String, Object> row : table(table)) {
            for (int i = 0; i < pairs.length; i += 2)
                if (!pairs[i + 1].equals(row.get(pairs[i]))) continue next;
            rows.add(row);
        }
        return rows;
    }

    private Map<String, Object> one(String table, String... pairs) {
        List<Map<String, Object>> rows = where(table, pairs);
        if (rows.isEmpty()) throw new IllegalArgumentException("no " + table + " " + Arrays.toString(pairs));
        return rows.get(0);
    }

    private Map<String, Object> insert(String table, String idField, String... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        if (idField != null) {
            int id = 0;
            for (Map<String, Object> r : table(table)) id = Math.max(id, Integer.parseInt((String) r.get(idField)));
            row.put(idField, String.valueOf(id + 1));
        }
        for (int i = 0; i < pairs.length; i += 2) row.put(pairs[i], pairs[i + 1]);
        table(table).add(row);
        return row;
    }

    /** A copy of a table's rows, as the service holds them now. */
    public synchronized List<Map<String, Object>> rows(String table) {
        return new ArrayList<>(table(table));
    }

    private String p(String name) {
        String value = p.get(name);
        return value == null ? "" : value;
    }

    private String cid() {
        String id = p("ConsumerProfileID");
        one("Consumer", "ConsumerProfileID", id);
        return id;
    }

    private static Map<String, Object> copy(Map<String, Object> row, String... drop) {
        Map<String, Object> copy = new LinkedHashMap<>(row);
        for (String d : drop) copy.remove(d);
        return copy;
    }

    /** The request's friends, each one a Friend row of the consumer. */
    private void addFriends(String consumerProfileID) {
        org.w3c.dom.NodeList friends = request.getElementsByTagNameNS("*", "FriendSocialID");
        for (int i = 0; i < friends.getLength(); i++)
            insert("Friend", null, "ConsumerProfileID", consumerProfileID, "FriendSocialID", friends.item(i).getTextContent(),
                    "FriendName", ((Element) friends.item(i).getParentNode()).getElementsByTagNameNS("*", "FriendName").item(0).getTextContent());
    }

    private static Items items(String item, List<Map<String, Object>> rows) {
        return new Items(item, rows);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    private static Map<String, Object> row(String... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) row.put(pairs[i], pairs[i + 1]);
        return row;
    }

    /** A business as the app reads it, with what this consumer adds to it. */
    private Map<String, Object> business(String salesSiteID) {
        Map<String, Object> b = copy(one("Business", "SalesSiteID", salesSiteID));
        if (!b.containsKey("MaxCheckIn")) b.put("MaxCheckIn", "0001-01-01T00:00:00"); // never: the service's least date
        b.put("IsBusinessInConsumerNetwork", String.valueOf(!where("Network", "ConsumerProfileID", p("ConsumerProfileID"), "SalesSiteID", salesSiteID).isEmpty()));
        b.put("DealCount", String.valueOf(where("Deal", "SalesSiteID", salesSiteID).size()));
        b.put("CheckInCount", String.valueOf(where("CheckIn", "SalesSiteID", salesSiteID).size()));
        b.put("FriendsThatGoHereCount", String.valueOf(where("Network", "SalesSiteID", salesSiteID).size()
                - where("Network", "SalesSiteID", salesSiteID, "ConsumerProfileID", p("ConsumerProfileID")).size()));
        return b;
    }

    private Items businesses(List<Map<String, Object>> links) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> link : links) rows.add(business((String) link.get("SalesSiteID")));
        return items("ewBusiness", rows);
    }

    /** A date as the app sends it (yyyy-MM-dd) or as the store holds it (MM/dd/yyyy). */
    private static Date day(String date) {
        try {
            return new SimpleDateFormat(date.contains("/") ? "MM/dd/yyyy" : "yyyy-MM-dd", Locale.US).parse(date);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad date " + date);
        }
    }

    /** Minutes into the day of a time as a slot holds it (hh:mm AM) or as the app sends or stores it (HH:mm[:ss]). */
    private static int minutes(String time) {
        String[] hm = time.replaceAll("[^0-9:]", "").split(":");
        int hour = Integer.parseInt(hm[0]) % (time.toUpperCase().endsWith("M") ? 12 : 24);
        return (hour + (time.toUpperCase().endsWith("PM") ? 12 : 0)) * 60 + Integer.parseInt(hm[1]);
    }

    private static String slotTime(int minutes) {
        return String.format("%02d:%02d %s", (minutes / 60 + 11) % 12 + 1, minutes % 60, minutes < 720 ? "AM" : "PM");
    }

    private Map<String, Object> session(Map<String, Object> c) {
        return row("ConsumerProfileID", (String) c.get("ConsumerProfileID"), "UserID", (String) c.get("UserID"),
                "ConsumerName", c.get("FirstName") + " " + c.get("LastName"), "ForgotPassword", (String) c.get("ForgotPassword"));
    }

    private static Map<String, Object> refused(String why) {
        return row("ConsumerProfileID", "0", "ErrorCodeDescription", why);
    }

    private static String ok(boolean done) {
        return String.valueOf(done);
    }

    private String set(Map<String, Object> row, String... fieldParam) {
        for (int i = 0; i < fieldParam.length; i += 2) row.put(fieldParam[i], p(fieldParam[i + 1]));
        return "true";
    }

    private String removeAll(String table, String... pairs) {
        return ok(table(table).removeAll(where(table, pairs)));
    }

    private Items messages(String... pairs) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : where("Message", pairs)) {
            Map<String, Object> row = copy(m, "ConsumerProfileID", "IsRead");
            row.put("BusinessName", one("Business", "SalesSiteID", (String) m.get("SalesSiteID")).get("Name"));
            rows.add(row);
        }
        return items("ewMessage", rows);
    }

    private Items deals(List<Map<String, Object>> deals) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : deals) {
            Map<String, Object> row = business((String) d.get("SalesSiteID"));
            row.putAll(d);
            row.put("BusinessName", row.get("Name"));
            rows.add(row);
        }
        return items("ewDeal", rows);
    }

    private Items shared(String table, String... pairs) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : where(table, pairs)) {
            Map<String, Object> row = copy(s, "ConsumerProfileID", "Status");
            Map<String, Object> by = one("Consumer", "ConsumerProfileID", (String) s.get("SharedBy"));
            row.put("SharedBy", by.get("FirstName") + " " + by.get("LastName"));
            if (s.containsKey("SalesSiteID")) {
                Map<String, Object> b = one("Business", "SalesSiteID", (String) s.get("SalesSiteID"));
                row.put("BusinessName", b.get("Name"));
                row.put("GoogleReference", b.get("GoogleReference"));
            }
            rows.add(row);
        }
        return items("ewShared", rows);
    }

    /** This consumer's universe categories in their sort order. */
    private List<Map<String, Object>> sortedUniverse() {
        List<Map<String, Object>> rows = where("Universe", "ConsumerProfileID", cid());
        rows.sort((a, b) -> Integer.parseInt((String) a.get("SortOrder")) - Integer.parseInt((String) b.get("SortOrder")));
        return rows;
    }

    /* ---------- the methods ---------- */

    private Object call(String method) {
        switch (method) {
            case "SignUpUser": {
                boolean everyware = "EVERYWARE".equals(p("SignUpMethod"));
                if (everyware && (p("CellPhoneNumber").isEmpty() || p("Password").isEmpty()))
                    return refused("A phone number and a password are needed.");
                if (!where("Consumer", "MobilePhone", p("CellPhoneNumber")).isEmpty() && !p("CellPhoneNumber").isEmpty())
                    return refused("This phone number is already signed up.");
                Map<String, Object> c = insert("Consumer", "ConsumerProfileID", "FirstName", p("FirstName"),
                        "LastName", p("LastName"), "Email", p("EmailAddress"), "MobilePhone", p("CellPhoneNumber"),
                        "Password", p("Password"), "ZipCode", p("ZipCode"), "Gender", p("Gender"), "AvatarImage", "",
                        "FacebookID", p("FacebookID"), "GoogleID", p("GoogleID"), "IsFacebook", ok(!p("FacebookID").isEmpty()),
                        "IsGoogle", ok(!p("GoogleToken").isEmpty()), "ForgotPassword", "false", "DealRange", "25",
                        "AllowPushNotifications", "true", "AllowBusinessesSeeProfile", "true", "AllowEverywareSendEmail", "true",
                        "AllowBusinessesSendEmail", "true", "AllowBusinessesSendSMS", "true");
                c.put("UserID", "consumer-" + c.get("ConsumerProfileID"));
                if (!p("AvatarImage").isEmpty()) c.put("AvatarImage", "avatars/" + c.get("UserID") + ".jpg");
                addFriends((String) c.get("ConsumerProfileID"));
                return session(c);
            }
            case "SignInUser": {
                List<Map<String, Object>> found = "FACEBOOK".equals(p("SignInMethod")) ? where("Consumer", "FacebookID", p("FacebookID"))
                        : "GOOGLE".equals(p("SignInMethod")) ? where("Consumer", "Email", p("EmailAddress"), "IsGoogle", "true")
                        : where("Consumer", "MobilePhone", p("CellPhoneNumber"), "Password", p("Password"));
                return found.isEmpty() || p("SignInMethod").isEmpty() ? refused("We couldn't sign you in with these details.") : session(found.get(0));
            }
            case "AddSocialNetwork": {
                Map<String, Object> c = one("Consumer", "ConsumerProfileID", cid());
                if ("FACEBOOK".equals(p("SignUpMethod"))) c.put("FacebookID", p("FacebookID"));
                c.put("FACEBOOK".equals(p("SignUpMethod")) ? "IsFacebook" : "IsGoogle", "true");
                addFriends(cid());
                return "true";
            }
            case "ForgotPassword": {
                List<Map<String, Object>> found = p("MobilePhone").isEmpty() ? where("Consumer", "Email", p("Email")) : where("Consumer", "MobilePhone", p("MobilePhone"));
                if (found.isEmpty()) return "FAIL CONSUMER";
                if ("true".equals(found.get(0).get("ForgotPassword"))) return "FAIL COMPLETE";
                found.get(0).put("Password", String.valueOf(100000 + new java.util.Random().nextInt(900000)));
                found.get(0).put("ForgotPassword", "true");
                return "PASS";
            }
            case "UpdatePassword": {
                Map<String, Object> c = one("Consumer", "ConsumerProfileID", cid());
                c.put("ForgotPassword", "false");
                return set(c, "Password", "NewPassword");
            }
            case "GetConsumerDetails":
                return copy(one("Consumer", "ConsumerProfileID", cid()), "Password", "FacebookID", "GoogleID");
            case "UpdateConsumerProfile":
                if (p("FirstName").isEmpty()) // the profile screen has no name fields: the name stays
                    for (String name : new String[]{"FirstName", "LastName"}) p.put(name, (String) one("Consumer", "ConsumerProfileID", cid()).get(name));
                return set(one("Consumer", "ConsumerProfileID", cid()), "FirstName", "FirstName", "LastName", "LastName",
                        "MobilePhone", "CellPhone", "Email", "Email", "Address1", "Address1", "Address2", "Address2",
                        "City", "City", "StateID", "StateID", "ZipCode", "Zip", "Gender", "Gender", "Birthdate", "DOB");
            case "UpdateConsumerSettings":
                return set(one("Consumer", "ConsumerProfileID", cid()), "AllowPushNotifications", "AllowPushNotifications",
                        "AllowBusinessesSeeProfile", "AllowBusinessesSeeProfile", "AllowEverywareSendEmail", "AllowEverywareSendEmail",
                        "AllowBusinessesSendEmail", "AllowBusinessesSendEmail", "AllowBusinessesSendSMS", "AllowBusinessesSendSMS",
                        "DealRange", "DealRange");
            case "UpdateConsumerAvatar": { // keeps the JPEG, served at the avatar's URL
                byte[] image = Base64.getMimeDecoder().decode(p("data"));
                if (image.length < 3 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8) return "false";
                photos.put("/avatars/" + p("filename"), image);
                one("Consumer", "ConsumerProfileID", cid()).put("AvatarImage", base + "avatars/" + p("filename"));
                return "true";
            }
            case "GetConsumerSocialNetworks": {
                Map<String, Object> c = one("Consumer", "ConsumerProfileID", cid());
                return row("IsFacebook", (String) c.get("IsFacebook"), "IsGoogle", (String) c.get("IsGoogle"));
            }
            case "AddDevicePushNotificationToken":
                removeAll("PushToken", "ConsumerProfileID", cid());
                insert("PushToken", null, "ConsumerProfileID", cid(), "DeviceType", p("DeviceType"), "Token", p("PushNotificationToken"));
                return "true";
            case "GetStates":
                return items("ewState", table("State"));
            case "GetTermsAndConditions":
                return one("Setting", "Name", "Terms").get("Value");
            case "GetHomeScreenSettings":
                return items("ewHomeScreenCategory", table("Home"));
            case "GetConsumerCreditCards":
                return items("ewConsumerCreditCard", where("Card", "ConsumerProfileID", cid()));
            case "SaveCreditCard": {
                String number = p("CCNumber").replaceAll("\\D", "");
                String[] exp = p("ExpirationDate").split("(?<=^\\d\\d)");
                if (number.length() < 12 || !p("ExpirationDate").matches("\\d{4}")) return "false";
                boolean first = where("Card", "ConsumerProfileID", cid()).isEmpty();
                insert("Card", "ConsumerPaymentTypeID", "ConsumerProfileID", cid(), "CardType", p("CardType"),
                        "CCMaskedNumber", "XXXX" + number.substring(number.length() - 4), "CCExpMonth", exp[0].trim(),
                        "CCExpYear", exp[1].trim(), "CardHolderName", p("CardHolderName"), "DateAdded", now(), "SetAsDefault", ok(first));
                return "true";
            }
            case "UpdateDefaultCreditCard": {
                Map<String, Object> card = one("Card", "ConsumerProfileID", cid(), "ConsumerPaymentTypeID", p("ConsumerPaymentTypeID"));
                for (Map<String, Object> c : where("Card", "ConsumerProfileID", cid())) c.put("SetAsDefault", ok(c == card));
                return "true";
            }
            case "GetDailyDeals":
                return deals("0".equals(p("DealCategoryID")) ? table("Deal") : where("Deal", "DealCategoryID", p("DealCategoryID")));
            case "GetDailyDealBySalesSiteID":
            case "GetDailyDealBySalesSiteID_AllDeals":
                return deals(where("Deal", "SalesSiteID", p("SalesSiteID")));
            case "GetMyDeals": {
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> bought : where("Purchase", "ConsumerProfileID", cid()))
                    mine.add(one("Deal", "DealID", (String) bought.get("DealID")));
                return deals(mine);
            }
            case "GetDailyDealDetails":
                return deals(where("Deal", "DealID", p("DealID"))).rows.get(0);
            case "GetDailyDealCoupon": {
                Map<String, Object> deal = deals(where("Deal", "DealID", p("DealID"))).rows.get(0);
                deal.putAll(copy(one("Purchase", "ConsumerProfileID", cid(), "DealID", p("DealID")), "ConsumerProfileID", "DealID"));
                return deal;
            }
            case "PurchaseDailyDeal": {
                one("Deal", "DealID", p("DealID"));
                if (!where("Purchase", "ConsumerProfileID", cid(), "DealID", p("DealID")).isEmpty()) return "false";
                Map<String, Object> coupon = insert("Purchase", "CouponID", "ConsumerProfileID", cid(), "DealID", p("DealID"),
                        "DealClaimedDate", p("DealClaimedDate"));
                coupon.put("CouponCode", "BEW-" + p("DealID") + "-" + coupon.get("CouponID"));
                return "true";
            }
            case "GetDealCategories": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> c : table("DealCategory")) {
                    Map<String, Object> row = copy(c);
                    row.put("DealCount", String.valueOf(where("Deal", "DealCategoryID", (String) c.get("DealCategoryID")).size()));
                    rows.add(row);
                }
                return items("ewDealCategory", rows);
            }
            case "GetBusinessDetailsByGoogleID": {
                List<Map<String, Object>> found = where("Business", "GoogleID", p("GoogleID"));
                return found.isEmpty() ? row("SalesSiteID", "0", "GoogleID", p("GoogleID")) : business((String) found.get(0).get("SalesSiteID"));
            }
            case "InsertBusinessFromConsumer":
            case "InsertBusinessFromConsumerWithSalesSiteID": {
                List<Map<String, Object>> found = p("GoogleID").isEmpty() ? new ArrayList<Map<String, Object>>() : where("Business", "GoogleID", p("GoogleID"));
                Map<String, Object> b = !found.isEmpty() ? found.get(0) : insert("Business", "SalesSiteID", "Name", p("BusinessName"),
                        "Address1", p("Address1"), "City", p("City"), "StateCode", p("State"), "ZipCode", p("ZipCode"),
                        "PhoneMain", p("PhoneNumber"), "URL", p("Website"), "Latitude", p("Latitude"), "Longitude", p("Longitude"),
                        "GoogleID", p("GoogleID"), "GoogleReference", p("GoogleRef"), "Claimed", "false", "AllowCustToBook", "false",
                        "DateAdded", now());
                String id = (String) b.get("SalesSiteID");
                if (where("Network", "ConsumerProfileID", cid(), "SalesSiteID", id).isEmpty())
                    insert("Network", null, "ConsumerProfileID", cid(), "SalesSiteID", id);
                // A business added from a search for a category goes into that category too.
                for (String category : p("UniverseCategoryID").split(","))
                    if (!category.trim().isEmpty() && where("UniverseBusiness", "UniverseCategoryID", category.trim(), "SalesSiteID", id).isEmpty()) {
                        one("Universe", "UniverseCategoryID", category.trim(), "ConsumerProfileID", cid());
                        insert("UniverseBusiness", null, "UniverseCategoryID", category.trim(), "SalesSiteID", id);
                    }
                return method.endsWith("SalesSiteID") ? id : "true";
            }
            case "InsertBusinessIntoConsumerNetwork":
                one("Business", "SalesSiteID", p("SalesSiteID"));
                if (!where("Network", "ConsumerProfileID", cid(), "SalesSiteID", p("SalesSiteID")).isEmpty()) return "false";
                insert("Network", null, "ConsumerProfileID", cid(), "SalesSiteID", p("SalesSiteID"));
                return "true";
            case "DeleteBusinessFromConsumerNetwork":
                for (Map<String, Object> u : where("Universe", "ConsumerProfileID", cid()))
                    removeAll("UniverseBusiness", "UniverseCategoryID", (String) u.get("UniverseCategoryID"), "SalesSiteID", p("SalesSiteID"));
                return removeAll("Network", "ConsumerProfileID", cid(), "SalesSiteID", p("SalesSiteID"));
            case "GetBusinessesInConsumerNetwork":
                return businesses(where("Network", "ConsumerProfileID", cid()));
            case "SelectBusinessDetails":
                return business(p("SalesSiteID"));
            case "GetExternalLinksForBusiness":
                return items("ewExternalLink", where("Link", "SalesSiteID", p("SalesSiteID")));
            case "GetFreeFormNodesForBusiness":
                return items("ewFreeFormNode", where("Node", "SalesSiteID", p("SalesSiteID")));
            case "GetReviewsForBusiness":
                return items("ewReview", where("Review", "SalesSiteID", p("SalesSiteID")));
            case "GetPhotosForBusiness": {
                one("Business", "SalesSiteID", p("SalesSiteID"));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> photo : where("Photo", "SalesSiteID", p("SalesSiteID"))) rows.add(row("URL", base + photo.get("Path")));
                return items("ewPhoto", rows);
            }
            case "AddPhotoToBusiness": {
                one("Business", "SalesSiteID", p("SalesSiteID"));
                byte[] image;
                try {
                    image = Base64.getMimeDecoder().decode(p("UploadImage"));
                } catch (IllegalArgumentException e) {
                    return "false";
                }
                if (image.length < 3 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8) return "false"; // not a JPEG
                Map<String, Object> photo = insert("Photo", "PhotoID", "SalesSiteID", p("SalesSiteID"), "ConsumerProfileID", cid());
                photo.put("Path", "photos/" + photo.get("PhotoID") + ".jpg");
                photos.put("/" + photo.get("Path"), image);
                return "true";
            }
            case "GetContactsFromBusiness": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> n : where("Network", "SalesSiteID", p("SalesSiteID")))
                    if (!cid().equals(n.get("ConsumerProfileID")))
                        rows.add(copy(one("Consumer", "ConsumerProfileID", (String) n.get("ConsumerProfileID")), "Password", "FacebookID", "GoogleID"));
                return items("ewConsumer", rows);
            }
            case "GetConsumerContacts": {
                cid();
                List<Map<String, Object>> rows = new ArrayList<>();
                for (String phone : p("PhoneList").split(","))
                    for (Map<String, Object> c : where("Consumer", "MobilePhone", phone.replaceAll("\\D", "")))
                        rows.add(copy(c, "Password", "FacebookID", "GoogleID"));
                return items("ewConsumer", rows);
            }
            case "InsertBusinessCheckInFromConsumer":
                one("Business", "SalesSiteID", p("SalesSiteID"));
                insert("CheckIn", "CheckInID", "ConsumerProfileID", cid(), "SalesSiteID", p("SalesSiteID"), "Notes", p("Notes"),
                        "IsFacebook", p("IsFacebook"), "IsGoogle", p("IsGoogle"), "TimeStamp", now());
                one("Business", "SalesSiteID", p("SalesSiteID")).put("MaxCheckIn", now());
                insert("Experience", "PendingConsumerExperienceID", "ConsumerProfileID", cid(), "SalesSiteID", p("SalesSiteID"));
                return "true";
            case "GetBusinessesForConsumerExperience": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> e : where("Experience", "ConsumerProfileID", cid())) {
                    Map<String, Object> row = business((String) e.get("SalesSiteID"));
                    row.put("BusinessName", row.get("Name"));
                    row.put("PendingConsumerExperienceID", e.get("PendingConsumerExperienceID"));
                    rows.add(row);
                }
                return items("ewConsumerExperience", rows);
            }
            case "InsertConsumerExperience":
            case "InsertSkippedConsumerExperience":
            case "InsertConsumerExperienceAdHoc": {
                boolean skipped = method.contains("Skipped");
                if (!skipped && (p("StarCount").isEmpty() || Integer.parseInt(p("StarCount")) < 1 || Integer.parseInt(p("StarCount")) > 5)) return "false";
                String site = p("SalesSiteID");
                if (!method.endsWith("AdHoc")) {
                    Map<String, Object> e = one("Experience", "PendingConsumerExperienceID", p("PendingConsumerExperienceID"), "ConsumerProfileID", cid());
                    table("Experience").remove(e);
                    site = (String) e.get("SalesSiteID");
                }
                Map<String, Object> c = one("Consumer", "ConsumerProfileID", cid());
                if (!skipped) insert("Review", null, "SalesSiteID", (String) one("Business", "SalesSiteID", site).get("SalesSiteID"), "Reviewer",
                        (String) c.get("FirstName"), "ReviewDate", now(), "StarCount", p("StarCount"), "Comments", p("Comments"), "AvatarImage", (String) c.get("AvatarImage"));
                return "true";
            }
            case "GetSalesSiteForGimbalGeoTargeting": // records the entry, then answers as by place id
                insert("PlaceEntry", null, "ConsumerProfileID", cid(), "PlaceID", p("PlaceID"), "PlaceName", p("PlaceName"));
            case "GetSalesSiteObjectByPlaceID":
                return business((String) one("Place", "PlaceID", p("PlaceID")).get("SalesSiteID"));
            case "GetSalesSiteObjectByBeacon":
                insert("BeaconSighting", null, "ConsumerProfileID", cid(), "Identifier", p("Identifier"), "BeaconName", p("BeaconName"), "RSSI", p("RSSI"));
                return business((String) one("Beacon", "Identifier", p("Identifier")).get("SalesSiteID"));
            case "GetAppointmentsByConsumerProfileID": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> a : where("Appointment", "ConsumerProfileID", cid())) {
                    if (a.get("AppointmentStatusID").equals("2") || a.get("AppointmentStatusID").equals("4")) continue; // cancelled, rescheduled
                    Map<String, Object> row = business((String) a.get("SalesSiteID"));
                    row.putAll(copy(a, "ConsumerProfileID"));
                    row.put("Service", one("Service", "BusinessServiceID", (String) a.get("BusinessLocationServiceID")).get("BusinessServiceName"));
                    rows.add(row);
                }
                return items("ewAppointment", rows);
            }
            case "UpdateAppointmentStatusByAppointmentID":
                return set(one("Appointment", "AppointmentID", p("AppointmentID"), "ConsumerProfileID", cid()),
                        "AppointmentStatusID", "AppointmentStatusID");
            case "UpdateAppointmentStatusByAppointmentID_RunningLate":
                return set(one("Appointment", "AppointmentID", p("AppointmentID"), "ConsumerProfileID", cid()), "RunningLate", "ModifyTime");
            case "RescheduleAppointmentByAppointmentID": {
                Map<String, Object> a = one("Appointment", "AppointmentID", p("AppointmentID"), "ConsumerProfileID", cid());
                insert("Slot", null, "BusinessServiceID", (String) a.get("BusinessLocationServiceID"), "UserID", (String) a.get("UserID"),
                        "AppointmentDate", (String) a.get("AppointmentDate"), "AppointmentStartTime", slotTime(minutes((String) a.get("AppointmentStartTime"))),
                        "AppointmentDuration", (String) a.get("AppointmentDuration"));
                a.put("AppointmentStatusID", "4");
                return "true";
            }
            case "GetAvailableAppointments": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> s : where("Slot", "BusinessServiceID", p("BusinessLocationServiceID"), "UserID", p("StaffMemberUserID")))
                    if (p("AppointmentDate").isEmpty() || !day((String) s.get("AppointmentDate")).before(day(p("AppointmentDate"))))
                        rows.add(copy(s, "BusinessServiceID", "UserID"));
                return items("ewAvailableAppointment", rows);
            }
            case "GetAppointmentParameters": {
                List<Map<String, Object>> categories = new ArrayList<>();
                for (Map<String, Object> c : where("Category", "SalesSiteID", p("SalesSiteID"))) {
                    List<Map<String, Object>> services = new ArrayList<>();
                    for (Map<String, Object> s : where("Service", "CategoryID", (String) c.get("CategoryID"))) {
                        List<Map<String, Object>> staff = new ArrayList<>();
                        for (Map<String, Object> link : where("ServiceStaff", "BusinessServiceID", (String) s.get("BusinessServiceID")))
                            staff.add(one("Staff", "UserID", (String) link.get("UserID")));
                        Map<String, Object> service = copy(s, "CategoryID");
                        service.put("ewStaffMemberList", items("ewStaffMember", staff));
                        services.add(service);
                    }
                    Map<String, Object> category = copy(c, "SalesSiteID");
                    category.put("ewBusinessServiceList", items("ewBusinessService", services));
                    categories.add(category);
                }
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("BusinessServiceCategories", items("ewBusinessServiceCategory", categories));
                return result;
            }
            case "InsertAppointment": {
                Map<String, Object> slot = null;
                int start = minutes(p("AppointmentStartTime"));
                for (Map<String, Object> s : where("Slot", "BusinessServiceID", p("BusinessLocationServiceID"), "UserID", p("StaffMemberUserID")))
                    if (day((String) s.get("AppointmentDate")).equals(day(p("AppointmentDate"))) && minutes((String) s.get("AppointmentStartTime")) == start) slot = s;
                if (slot == null) return "false";
                table("Slot").remove(slot);
                int end = start + Integer.parseInt(p("AppointmentDuration"));
                insert("Appointment", "AppointmentID", "ConsumerProfileID", cid(), "SalesSiteID", p("SalesSiteID"),
                        "BusinessLocationServiceID", p("BusinessLocationServiceID"), "UserID", p("StaffMemberUserID"),
                        "AppointmentDate", (String) slot.get("AppointmentDate"), "AppointmentStartTime", String.format("%02d:%02d:00", start / 60, start % 60),
                        "AppointmentEndTime", String.format("%02d:%02d:00", end / 60, end % 60),
                        "AppointmentDuration", p("AppointmentDuration"), "AppointmentStatusID", "1", "Notes", p("Notes"));
                return "true";
            }
            case "ShareAppointment":
                one("Appointment", "AppointmentID", p("AppointmentID"), "ConsumerProfileID", cid());
                insert("SharedAppointment", null, "AppointmentID", p("AppointmentID"), "ConsumerProfileID", p("SharedConsumerProfileID"), "SharedBy", cid());
                return "true";
            case "GetAllMessagesForConsumer":
                return messages("ConsumerProfileID", cid());
            case "GetNewMessagesForConsumer":
                return messages("ConsumerProfileID", cid(), "IsRead", "false");
            case "GetMessagesForConsumer_ByBusiness":
                return messages("ConsumerProfileID", cid(), "SalesSiteID", p("SalesSiteID"));
            case "InsertMessageFromConsumer":
                one("Business", "SalesSiteID", p("SalesSiteID"));
                insert("Message", "MessageID", "ConsumerProfileID", cid(), "SalesSiteID", p("SalesSiteID"), "MessageText", p("MessageText"),
                        "TimeStamp", now(), "Direction", "FROM MOBILE APP", "IsRead", "true");
                return "true";
            case "DeleteMessage":
                return removeAll("Message", "ConsumerProfileID", cid(), "MessageID", p("MessageID"));
            case "DeleteConversation":
                return removeAll("Message", "ConsumerProfileID", cid(), "SalesSiteID",
                        (String) one("Message", "MessageID", p("MessageID"), "ConsumerProfileID", cid()).get("SalesSiteID"));
            case "UpdateMessageAsRead":
                one("Message", "MessageID", p("MessageID"), "ConsumerProfileID", cid()).put("IsRead", "true");
                return p("MessageID");
            case "GetUniverseCategoriesByConsumerProfileID": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> u : sortedUniverse()) {
                    Map<String, Object> row = copy(u, "ConsumerProfileID");
                    row.put("BusinessCount", String.valueOf(where("UniverseBusiness", "UniverseCategoryID", (String) u.get("UniverseCategoryID")).size()));
                    rows.add(row);
                }
                return items("ewUniverseCategory", rows);
            }
            case "GetBusinessesInUniverseCategory":
                one("Universe", "UniverseCategoryID", p("UniverseCategoryID"), "ConsumerProfileID", cid());
                return businesses(where("UniverseBusiness", "UniverseCategoryID", p("UniverseCategoryID")));
            case "InsertNewUniverseCategoryByConsumerProfileID":
                if (p("CategoryName").trim().isEmpty() || !where("Universe", "ConsumerProfileID", cid(), "CategoryName", p("CategoryName")).isEmpty())
                    return "false";
                insert("Universe", "UniverseCategoryID", "ConsumerProfileID", cid(), "CategoryName", p("CategoryName"),
                        "SortOrder", String.valueOf(where("Universe", "ConsumerProfileID", cid()).size() + 1));
                return "true";
            case "RemoveBusinessFromUniverseCategory":
                one("Universe", "UniverseCategoryID", p("UniverseCategoryID"), "ConsumerProfileID", cid());
                return removeAll("UniverseBusiness", "UniverseCategoryID", p("UniverseCategoryID"), "SalesSiteID", p("SalesSiteID"));
            case "RemoveUniverseCategory":
                removeAll("UniverseBusiness", "UniverseCategoryID", p("UniverseCategoryID"));
                return removeAll("Universe", "UniverseCategoryID", p("UniverseCategoryID"), "ConsumerProfileID", cid());
            case "RenameUniverseCategory":
                return set(one("Universe", "UniverseCategoryID", p("UniverseCategoryID"), "ConsumerProfileID", cid()), "CategoryName", "CategoryName");
            case "UpdateUniverseCategorySortOrder": {
                // The moved category takes the given place; the others close up around it.
                List<Map<String, Object>> order = sortedUniverse();
                Map<String, Object> moved = one("Universe", "UniverseCategoryID", p("UniverseCategoryID"), "ConsumerProfileID", cid());
                order.remove(moved);
                order.add(Math.max(0, Math.min(order.size(), Integer.parseInt(p("SortOrder")) - 1)), moved);
                for (int i = 0; i < order.size(); i++) order.get(i).put("SortOrder", String.valueOf(i + 1));
                return "true";
            }
            case "UpdateBusinessToNewUniverseCategory":
                one("Universe", "UniverseCategoryID", p("UniverseCategoryID"), "ConsumerProfileID", cid());
                set(one("UniverseBusiness", "UniverseCategoryID", p("UniverseCategoryID_old"), "SalesSiteID", p("SalesSiteID")),
                        "UniverseCategoryID", "UniverseCategoryID");
                return "true";
            case "InsertBusinessesIntoUniverseCategories":
                for (String category : p("UniverseCategoryID").split(","))
                    for (String site : p("SalesSiteID").split(",")) {
                        one("Universe", "UniverseCategoryID", category.trim(), "ConsumerProfileID", cid());
                        if (where("UniverseBusiness", "UniverseCategoryID", category.trim(), "SalesSiteID", site.trim()).isEmpty())
                            insert("UniverseBusiness", null, "UniverseCategoryID", category.trim(), "SalesSiteID", site.trim());
                    }
                return "true";
            case "ShareUniverseCategory": {
                Map<String, Object> u = one("Universe", "UniverseCategoryID", p("UniverseCategoryID"), "ConsumerProfileID", cid());
                one("Consumer", "ConsumerProfileID", p("SharedConsumerProfileID"));
                insert("SharedCategory", "SharedUniverseCategoryID", "ConsumerProfileID", p("SharedConsumerProfileID"), "SharedBy", cid(),
                        "UniverseCategoryID", p("UniverseCategoryID"), "CategoryName", (String) u.get("CategoryName"),
                        "Comments", p("Comments"), "Status", "new");
                return "true";
            }
            case "ShareBusiness":
                one("Business", "SalesSiteID", p("SalesSiteID"));
                one("Consumer", "ConsumerProfileID", p("SharedConsumerProfileID"));
                insert("SharedBusiness", "SalesSiteSharedID", "ConsumerProfileID", p("SharedConsumerProfileID"), "SharedBy", cid(),
                        "SalesSiteID", p("SalesSiteID"), "Comments", p("Comments"), "Status", "new");
                return "true";
            case "GetSharedBusinesses":
                return shared("SharedBusiness", "ConsumerProfileID", cid(), "Status", "new");
            case "GetSharedUniverseCategories":
                return shared("SharedCategory", "ConsumerProfileID", cid(), "Status", "new");
            case "InsertSharedBusiness": {
                Map<String, Object> s = one("SharedBusiness", "SalesSiteSharedID", p("SalesSiteSharedID"), "ConsumerProfileID", cid());
                s.put("Status", "added");
                if (where("Network", "ConsumerProfileID", cid(), "SalesSiteID", (String) s.get("SalesSiteID")).isEmpty())
                    insert("Network", null, "ConsumerProfileID", cid(), "SalesSiteID", (String) s.get("SalesSiteID"));
                return "true";
            }
            case "InsertSkippedSharedBusiness":
                one("SharedBusiness", "SalesSiteSharedID", p("SalesSiteSharedID"), "ConsumerProfileID", cid()).put("Status", "skipped");
                return "true";
            case "InsertSharedUniverseCategory": {
                Map<String, Object> s = one("SharedCategory", "SharedUniverseCategoryID", p("SharedUniverseCategoryID"), "ConsumerProfileID", cid());
                s.put("Status", "added");
                String id = (String) insert("Universe", "UniverseCategoryID", "ConsumerProfileID", cid(), "CategoryName",
                        (String) s.get("CategoryName"), "SortOrder", String.valueOf(where("Universe", "ConsumerProfileID", cid()).size() + 1))
                        .get("UniverseCategoryID");
                for (Map<String, Object> b : where("UniverseBusiness", "UniverseCategoryID", (String) s.get("UniverseCategoryID")))
                    insert("UniverseBusiness", null, "UniverseCategoryID", id, "SalesSiteID", (String) b.get("SalesSiteID"));
                return "true";
            }
            case "InsertSkippedSharedUniverseCategory":
                one("SharedCategory", "SharedUniverseCategoryID", p("SharedUniverseCategoryID"), "ConsumerProfileID", cid()).put("Status", "skipped");
                return "true";
            default:
                throw new UnsupportedOperationException("no such method");
        }
    }
}

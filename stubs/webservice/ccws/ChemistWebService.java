/*
 * Stand-in for the company's web service (ccwebservice.asmx and its photo and e-poll pages),
 * which cannot be had. One small server for every host the app names: the app reaches it through
 * the JVM's http.proxyHost/http.proxyPort, so requests arrive in absolute form and are matched on
 * their path. State lives in memory, seeded from the plain data files in stubs/webservice/data;
 * every reply is computed from that state and the request. Codes that the real service sends by
 * SMS are printed to stdout and kept in the outbox.
 *
 * Run alone from the project root: java stubs/webservice/ccws/ChemistWebService.java <port>
 */
package ccws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ChemistWebService {
    public static final String SMS_SENDER = "AD-CHEMST";

    /** A chemist as the service keeps one; null fields are not given yet. */
    static class Chemist {
        int id;
        String mobile, verifyCode, store, name, email, password, regId, resetCode;
        String address1, address2, address3, pincode, city, activationCode;
        boolean confirmed, activated;
        int notification = 1;
    }

    final Path mData;
    final HttpServer mServer;
    final Random mRandom = new Random();
    final Map<String, Chemist> mChemists = new LinkedHashMap<>();
    final Map<String, String[]> mPincodes = new HashMap<>();
    final List<String[]> mNews, mKnowledge, mBonus, mStockists, mVideos;
    final String mAdvert;
    int mNextId = 1001;
    /** Every SMS sent, as "SMS to <mobile> from <sender>: <text>". */
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<>());

    public ChemistWebService(int iPort, Path data) throws IOException {
        mData = data;
        for (String[] r : rows("pincodes.tsv"))
            mPincodes.put(r[0], r);
        mNews = rows("news.tsv");
        mKnowledge = rows("knowledge.tsv");
        mBonus = rows("bonus.tsv");
        mBonus.sort((a, b) -> a[0].compareTo(b[0]));
        mStockists = rows("stockists.tsv");
        mVideos = rows("videos.tsv");
        mAdvert = Files.readString(data.resolve("advert.txt")).trim();
        for (String[] r : rows("chemists.tsv")) {
            Chemist c = new Chemist();
            c.id = mNextId++;
            c.mobile = r[0]; c.name = r[1]; c.store = r[2]; c.email = r[3]; c.password = r[4];
            c.confirmed = true;
            if (!r[5].isEmpty()) {
                c.address1 = r[5]; c.address2 = r[6]; c.address3 = r[7]; c.pincode = r[8]; c.city = r[9];
                c.activationCode = r[10].isEmpty() ? null : r[10];
                c.activated = "1".equals(r[11]);
            }
            mChemists.put(c.mobile, c);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", iPort), 0);
        mServer.createContext("/", this::handle);
    }

    public static ChemistWebService start(int iPort) throws IOException {
        ChemistWebService s = new ChemistWebService(iPort, Paths.get("stubs/webservice/data"));
        s.mServer.start();
        return s;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        ChemistWebService s = start(Integer.parseInt(args[0]));
        System.out.println("Chemist Connect web service stand-in on 127.0.0.1:" + s.port());
    }

    List<String[]> rows(String sFile) throws IOException {
        List<String[]> l = new ArrayList<>();
        for (String sLine : Files.readAllLines(mData.resolve(sFile)))
            if (!sLine.isBlank() && !sLine.startsWith("#"))
                l.add(sLine.split("\t", -1));
        return l;
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String sPath = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            if (sPath.startsWith("/ccwebservice.asmx/")) {
                String sReply = call(sPath.substring("/ccwebservice.asmx/".length()), p);
                if (sReply != null) {
                    send(ex, 200, "text/plain; charset=utf-8", sReply.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if (sPath.matches("/adminnew/(AdvPhoto|newsphoto|AckPhoto)/[^/]+")) {
                Path f = mData.resolve(sPath.substring("/adminnew/".length()));
                if (!sPath.contains("..") && Files.isRegularFile(f)) {
                    send(ex, 200, "image/png", Files.readAllBytes(f));
                    return;
                }
            } else if (sPath.equals("/epoll")) {
                Chemist c = byId(p.get("cid"));
                String sWho = c == null ? "an unknown chemist" : esc(c.name) + " (" + c.id + ")";
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>ePoll</h3><p>Poll for " + sWho
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty())
            return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int iCode, String sType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", sType);
        ex.sendResponseHeaders(iCode, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The reply to one web method, or null for a method the service does not have. */
    String call(String sMethod, Map<String, String> p) {
        Chemist c = mChemists.get(p.getOrDefault("Mobile", ""));
        switch (sMethod) {
            case "Mobile_Registration": {
                String sMobile = p.getOrDefault("Mobile", "");
                if (c != null && c.confirmed)
                    return "Mobile no. already registered try with new no.";
                if (!sMobile.matches("\\d{10}"))
                    return "Invalid Mobile no.";
                if (c == null) {
                    c = new Chemist();
                    c.mobile = sMobile;
                    mChemists.put(sMobile, c);
                }
                c.verifyCode = sms(sMobile);
                return "[" + obj("VerifyCode_CC", c.verifyCode, "Active_Status_CC", 0) + "]";
            }
            case "Conform_Chemist": {
                if (c == null || c.confirmed || !p.getOrDefault("VerifyCode", "").equals(c.verifyCode))
                    return "Invalid Code";
                if (emailTaken(p.get("Email_ID"), c))
                    return "Email-Id Already Exist.";
                c.store = p.get("Store_Name"); c.name = p.get("Chemist_Name");
                c.email = p.get("Email_ID"); c.password = p.get("Password");
                c.confirmed = true;
                c.id = mNextId++;
                return result("Registration Successful");
            }
            case "AddChemist_Details": {
                if (c == null || !c.confirmed)
                    return result("Record Not Added");
                c.address1 = p.get("Address1"); c.address2 = p.get("Address2"); c.address3 = p.get("Address3");
                c.pincode = p.get("Pincode"); c.city = p.get("City");
                c.activationCode = sms(c.mobile);
                return result("Record Added");
            }
            case "Activate_Chemist":
                if (c == null || c.activationCode == null || !c.activationCode.equals(p.get("Activation_Code")))
                    return "Invalid Code";
                c.activated = true;
                return "[" + obj("Result", "Activated", "Chemist_ID_CC", String.valueOf(c.id)) + "]";
            case "Chemist_Login":
                for (Chemist l : mChemists.values())
                    if (l.confirmed && l.email.equalsIgnoreCase(p.getOrDefault("Email_ID", ""))
                            && l.password.equals(p.get("Password"))) {
                        l.regId = p.get("REGID");
                        return "[" + obj("Activation_Code", l.activated ? l.activationCode : null, "City", l.city,
                                "Address1", l.address1, "Address2", l.address2, "Address3", l.address3,
                                "Pincode", l.pincode, "Email_ID", l.email, "Chemist_Name", l.name,
                                "Password", l.password, "Store_Name", l.store, "Chemist_ID_CC", String.valueOf(l.id),
                                "Get_Notification", String.valueOf(l.notification), "Mobile_CC", l.mobile,
                                "Active_Details", l.address1 == null ? 0 : 1, "Active", l.activated ? 1 : 0) + "]";
                    }
                return "Invalid Email-Id or Password";
            case "ForgotPassword":
                if (c == null || !c.confirmed)
                    return "Mobile no. not registered";
                c.resetCode = sms(c.mobile);
                return result("Code Sent");
            case "ResetPassword":
                if (c == null || c.resetCode == null || !c.resetCode.equals(p.get("Code")))
                    return "Invalid Code";
                if (!p.getOrDefault("New_Password", "").equals(p.get("Conform_Password")) || p.get("New_Password").isEmpty())
                    return "Password and confirm password do not match";
                c.password = p.get("New_Password");
                c.resetCode = null;
                return result("Password Changed");
            case "ChangeChemist_Password":
                c = byId(p.get("Chemist_ID"));
                if (c == null || !c.password.equals(p.get("Old_Password")))
                    return "Invalid Old Password";
                c.password = p.get("New_password");
                return result("Password Changed");
            case "GetChemistDetails":
                c = byId(p.get("ChemistID"));
                return c == null ? "[]" : "[" + obj("Mobile_CC", c.mobile, "Chemist_Name", c.name, "Store_Name", c.store,
                        "Address1", c.address1, "Address2", c.address2, "Address3", c.address3, "Pincode", c.pincode,
                        "Email_ID", c.email, "city", c.city, "Activation_Code", c.activated ? c.activationCode : null,
                        "Chemist_ID_CC", String.valueOf(c.id), "Get_Notification", c.notification) + "]";
            case "UpdateChemist_Details":
                c = byId(p.get("Chemist_ID"));
                if (c == null)
                    return "Chemist not found";
                if (emailTaken(p.get("Email_ID"), c))
                    return "Email-Id Already Exist.";
                c.store = p.get("Store_Name"); c.name = p.get("Chemist_Name"); c.email = p.get("Email_ID");
                c.notification = "1".equals(p.get("Get_Notification")) ? 1 : 0;
                c.address1 = p.get("Address1"); c.address2 = p.get("Address2"); c.address3 = p.get("Address3");
                c.city = p.get("City"); c.pincode = p.get("Pincode");
                return result("Record Updated");
            case "GetPincodeData": {
                String[] r = mPincodes.get(p.getOrDefault("PinCode", "").trim());
                return r == null ? "[]" : "[" + obj("District", r[1], "State", r[2]) + "]";
            }
            case "GetNews":
                return list(mNews, r -> obj("NewsID", Integer.parseInt(r[0]), "Title", r[1], "Description", r[2],
                        "Photo", r[3], "Created_Date", date(r[4])));
            case "GetNewsDetailsByID":
                for (String[] r : mNews)
                    if (r[0].equals(p.get("NewsID")))
                        return "[" + obj("Description", r[2], "Photo", r[3]) + "]";
                return "[]";
            case "GetKnowledge":
                return list(mKnowledge, r -> obj("KnwID", Integer.parseInt(r[0]), "KnwTitle", r[1],
                        "KnwDescription", r[2], "KnwPhoto", r[3], "KnwCreatedDate", date(r[4])));
            case "GetAllBonusOfferNew":
                return list(mBonus, r -> obj("BonusTitle", r[0], "BO_ProductName", r[1], "BO_Ratio", r[2],
                        "BO_CreatedDate", date(r[3])));
            case "GetStockiestList":
                return byId(p.get("ChemistID")) == null ? "[]" : list(mStockists, r -> obj("Stockist_id",
                        Integer.parseInt(r[0]), "Name", r[1], "Address", r[2], "Pincode", r[3], "mobileNo", r[4],
                        "contactNo", r[5], "Stockiest_EmailID", r[6]));
            case "GetAdvImg":
                return "[" + obj("AdvImg", mAdvert) + "]";
            case "Get_AllPatientEducation":
                return list(mVideos, r -> obj("Title", r[0], "video_url", r[1]));
            default:
                return null;
        }
    }

    Chemist byId(String sId) {
        for (Chemist c : mChemists.values())
            if (c.confirmed && String.valueOf(c.id).equals(sId))
                return c;
        return null;
    }

    boolean emailTaken(String sEmail, Chemist self) {
        for (Chemist c : mChemists.values())
            if (c != self && c.confirmed && c.email.equalsIgnoreCase(sEmail == null ? "" : sEmail))
                return true;
        return false;
    }

    /** Sends a new 4-digit code to the mobile and returns it. */
    String sms(String sMobile) {
        String sCode = String.format("%04d", mRandom.nextInt(10000));
        String sSms = "SMS to " + sMobile + " from " + SMS_SENDER + ": Your verification code is " + sCode + ". Thank you.";
        System.out.println(sSms);
        outbox.add(sSms);
        return sCode;
    }

    static String result(String sResult) {
        return "[" + obj("Result", sResult) + "]";
    }

    static String date(String sDay) {
        return "/Date(" + LocalDate.parse(sDay).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli() + ")/";
    }

    interface Row {
        String json(String[] r);
    }

    static String list(List<String[]> rows, Row f) {
        StringBuilder sb = new StringBuilder("[");
        for (String[] r : rows)
            sb.append(sb.length() > 1 ? "," : "").append(f.json(r));
        return sb.append(']').toString();
    }

    /** A JSON object of name, value pairs; strings are quoted, numbers are not, null is null. */
    static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            sb.append(i > 0 ? "," : "").append(quote((String) kv[i])).append(':')
                    .append(v == null || v instanceof Number ? String.valueOf(v) : quote((String) v));
        }
        return sb.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\')
                sb.append('\\').append(ch);
            else if (ch < 0x20 || ch > 0x7e)
                sb.append(String.format("\\u%04x", (int) ch));
            else
                sb.append(ch);
        }
        return sb.append('"').toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

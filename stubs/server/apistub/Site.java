// Part of the API stand-in (the app's backend): the site's pages that the app
// opens in SiglePage's WebView (www.angler-site.example): news items from the seed's "news", the
// feedback form (what is sent is kept in memory and logged) and a user's code page.
package apistub;

import static apistub.ApiServer.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Site {
    final List<Map<String, Object>> news;
    final List<String> feedback = new ArrayList<>();

    Site(Map<String, Object> seed) {
        news = records(seed, "news");
    }

    /** The HTML page for a path under /home/; null when there is none. */
    String page(String path, String method, Req r) {
        if (path.startsWith("/home/news/show_news/id/")) {
            for (Map<String, Object> n : news) {
                if (s(n, "id").equals(path.substring(24))) return html(s(n, "title"), "<p>" + esc(s(n, "body")) + "</p>");
            }
        } else if (path.equals("/home/feedback/add")) {
            String text = r.get("body").trim();
            if (!method.equals("POST") || text.isEmpty()) {
                return html("意见反馈", (method.equals("POST") ? "<p>请填写反馈内容</p>" : "")
                        + "<form method=\"post\" action=\"/home/feedback/add\"><textarea name=\"body\"></textarea>"
                        + "<button type=\"submit\">提交</button></form>");
            }
            feedback.add(text);
            System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " feedback " + feedback.size() + ": " + text);
            return html("意见反馈", "<p>感谢您的反馈！</p>");
        } else if (path.equals("/home/index/codeshow")) {
            String sex = r.get("sex").replaceFirst("\\.html$", "");
            return html("我的二维码", "<p>" + esc(r.get("nickname")) + " " + esc(sex) + " ID " + esc(r.get("user_id"))
                    + "</p><img src=\"/pic/code.png\" width=\"160\" height=\"160\" alt=\"二维码\">");
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

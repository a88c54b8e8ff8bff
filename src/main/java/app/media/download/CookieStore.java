/*
 * Lets OkHttp share cookies with Android's WebView CookieManager. Requests get the cookies the
 * manager holds for their URL, and response cookies are written back unless accepting was turned
 * off at construction.
 */
package app.media.download;

import android.webkit.CookieManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CookieStore implements CookieJar {

    private final CookieManager manager;
    private final boolean acceptCookies;

    CookieStore(CookieManager mgr, boolean accept) {
        this.manager = mgr;
        this.acceptCookies = accept;
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();

        String setCookiesString;
        // getCookie returns one "name=value; name=value" string, which is split on semicolons here
        // and each piece parsed against the request URL.
        if ((setCookiesString = manager.getCookie(urlString)) == null
                || setCookiesString.isEmpty()) {
            return Collections.emptyList();
        }

        String[] setCookieStrings = setCookiesString.split(";");
        List<Cookie> cookies = new ArrayList<>(setCookieStrings.length);
        for (String setCookieString : setCookieStrings) {
            cookies.add(Cookie.parse(url, setCookieString));
        }

        return cookies;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // With acceptCookies false, responses never change the manager.
        if (!acceptCookies) {
            return;
        }
        String urlString = url.toString();
        for (Cookie cookie : cookies) {
            // Cookie.toString gives the Set-Cookie form with its attributes, which setCookie
            // stores per URL.
            manager.setCookie(urlString, cookie.toString());
        }
    }
}

/*
 * Runs a local JDK HttpServer on a free port that answers every path with "page <path>" and
 * Cache-Control max-age 600, sending a Content-Type except for paths under /untyped. The first
 * test fills a disk-backed CacheConnectionFactory with two pages. It then checks that
 * CacheableWebViewClient serves them from that cache once a loader is set, even with the server
 * stopped, and returns null without a loader, for unfetched pages and for bad URLs. The second
 * test checks that SslErrorWebViewClient cancels an SSL error at the current API level and at
 * level 4.
 */
package me.lorlato.internal.webcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.lorlato.internal.http.CacheConnectionFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CacheableWebViewClientTest {

  private HttpServer server;
  private String base;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system pick a free port; base is built from the port actually bound.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // The body bytes use ISO-8859-1 to match the charset the header declares.
      byte[] body = ("page " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.ISO_8859_1);
      if (!exchange.getRequestURI().getPath().startsWith("/untyped")) {
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=ISO-8859-1");
      }
      // The max-age gives the cache a fresh response it can store and reuse.
      exchange.getResponseHeaders().add("Cache-Control", "max-age=600");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
    // The loader is static, so it is cleared to keep it from leaking into later tests.
    CacheableWebViewClient.setLoader(null);
  }

  @Test
  public void servesFetchedPageFromCacheAndNothingForOthers() throws Exception {
    File dir = Files.createTempDirectory("webcache").toFile();
    // Second argument 1 << 20, that is 1,048,576.
    CacheConnectionFactory loader = new CacheConnectionFactory(dir, 1 << 20);
    for (String page : new String[] {"/cached", "/untyped"}) {
      // Each body is read to its end so the cache holds the whole page.
      try (InputStream in = loader.createConnection(new URL(base + page)).getInputStream()) {
        in.readAllBytes();
      }
    }
    CacheableWebViewClient client = new CacheableWebViewClient();
    WebView view = new WebView(RuntimeEnvironment.getApplication());

    // The page is already cached, yet without a loader the client intercepts nothing.
    assertNull("no loader set", client.shouldInterceptRequest(view, base + "/cached"));

    CacheableWebViewClient.setLoader(loader);
    // With the server stopped, any answer must come from the cache.
    server.stop(0);
    WebResourceResponse hit = client.shouldInterceptRequest(view, base + "/cached");
    // The header "text/html; charset=ISO-8859-1" is split into the mime type "text/html" and the
    // encoding "ISO-8859-1".
    assertEquals("text/html", hit.getMimeType());
    assertEquals("ISO-8859-1", hit.getEncoding());
    assertEquals("page /cached", new String(hit.getData().readAllBytes(), StandardCharsets.ISO_8859_1));

    // a cached page without a Content-Type header: no mime type, default encoding
    WebResourceResponse untyped = client.shouldInterceptRequest(view, base + "/untyped");
    assertNull(untyped.getMimeType());
    assertEquals("utf-8", untyped.getEncoding());
    assertEquals("page /untyped", new String(untyped.getData().readAllBytes(), StandardCharsets.ISO_8859_1));

    // A page never fetched, and a string that is not a URL, both give null, so the WebView loads
    // them itself.
    assertNull(client.shouldInterceptRequest(view, base + "/never-fetched"));
    assertNull(client.shouldInterceptRequest(view, "not a url"));
  }

  @Test
  public void sslErrorIsCancelledOnEveryApiLevel() {
    // SDK_INT is saved and restored in the finally block so other tests see the real level.
    int current = Build.VERSION.SDK_INT;
    try {
      for (int apiLevel : new int[] {current, 4}) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", apiLevel);
        List<String> answers = new ArrayList<>();
        // Records which answer the client gives; the test expects exactly one cancel and no
        // proceed.
        SslErrorHandler handler = new SslErrorHandler() {
          @Override
          public void proceed() {
            answers.add("proceed");
          }

          @Override
          public void cancel() {
            answers.add("cancel");
          }
        };
        new SslErrorWebViewClient().onReceivedSslError(new WebView(RuntimeEnvironment.getApplication()),
            handler, new SslError(SslError.SSL_UNTRUSTED, new android.net.http.SslCertificate("CN=a", "CN=b", new java.util.Date(), new java.util.Date()), "https://example.invalid/"));
        assertEquals("API level " + apiLevel, Collections.singletonList("cancel"), answers);
      }
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", current);
    }
  }
}

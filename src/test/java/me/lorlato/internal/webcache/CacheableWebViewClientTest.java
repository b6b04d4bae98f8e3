package me.lorlato.internal.webcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.http.SslError;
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

import me.lorlato.internal.http.CacheConnectionFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheableWebViewClientTest {

  private HttpServer server;
  private String base;

  @Before
  public void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] body = ("page " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.ISO_8859_1);
      exchange.getResponseHeaders().add("Content-Type", "text/html; charset=ISO-8859-1");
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
    CacheableWebViewClient.setLoader(null);
  }

  @Test
  public void servesFetchedPageFromCacheAndNothingForOthers() throws Exception {
    File dir = Files.createTempDirectory("webcache").toFile();
    CacheConnectionFactory loader = new CacheConnectionFactory(dir, 1 << 20);
    try (InputStream in = loader.createConnection(new URL(base + "/cached")).getInputStream()) {
      in.readAllBytes();
    }
    CacheableWebViewClient client = new CacheableWebViewClient();
    WebView view = new WebView(RuntimeEnvironment.getApplication());

    assertNull("no loader set", client.shouldInterceptRequest(view, base + "/cached"));

    CacheableWebViewClient.setLoader(loader);
    server.stop(0);
    WebResourceResponse hit = client.shouldInterceptRequest(view, base + "/cached");
    assertEquals("text/html", hit.getMimeType());
    assertEquals("ISO-8859-1", hit.getEncoding());
    assertEquals("page /cached", new String(hit.getData().readAllBytes(), StandardCharsets.ISO_8859_1));

    assertNull(client.shouldInterceptRequest(view, base + "/never-fetched"));
    assertNull(client.shouldInterceptRequest(view, "not a url"));
  }

  @Test
  public void sslErrorIsNotProceededOnCurrentPlatform() {
    boolean[] answered = new boolean[1];
    SslErrorHandler handler = new SslErrorHandler() {
      @Override
      public void proceed() {
        answered[0] = true;
      }
    };
    new SslErrorWebViewClient().onReceivedSslError(new WebView(RuntimeEnvironment.getApplication()),
        handler, new SslError(SslError.SSL_UNTRUSTED, new android.net.http.SslCertificate("CN=a", "CN=b", new java.util.Date(), new java.util.Date()), "https://example.invalid/"));
    assertFalse(answered[0]);
  }
}

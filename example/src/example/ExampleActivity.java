/*
 * The one example app: an Activity that uses each library the way an app would and prints what
 * happens. ExampleLauncher starts it under Robolectric (see README).
 */
package example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import me.lorlato.internal.http.CacheConnectionFactory;
import me.lorlato.internal.webcache.CacheableWebViewClient;
import me.lorlato.internal.webcache.SslErrorWebViewClient;
import me.lorlato.internal.webui.JsDialogHandler;
import me.lorlato.internal.webui.WebSettingsCompat;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class ExampleActivity extends Activity {

  /**
   * Every demo prints to this stream, System.out.
   */
  private final PrintStream out = System.out;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The demos run in this order. A checked exception from any of them is wrapped in a
    // RuntimeException, so onCreate fails and the demos after it do not run.
    try {
      webHelpers();
      com.fenlania.example.SurveyDemo.run(this, out);
      com.dralatec.example.AdNetworksDemo.run(this, out);
      com.dralatec.example.VideoAdNetworksDemo.run(this, out);
      com.dralatec.example.TracebackDemo.run(this, out);
      // The AdMob and Audience Network integrations are started here, before
      // AdMobFacebookDemo.run, which only drives ads and reports what the started integrations
      // post.
      com.dralatec.traceback.integrations.admob.TracebackAdMob.initialize();
      com.dralatec.traceback.integrations.facebookan.TracebackFacebookAN.initialize();
      com.dralatec.example.AdMobFacebookDemo.run(this, out);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** me.lorlato: a cache-only WebView client, JavaScript dialogs, settings and SSL errors. */
  private void webHelpers() throws Exception {
    // Port 0 lets the system pick a free port; it is read back below to build the site address.
    HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    pages.createContext("/", exchange -> {
      byte[] body = "<html>hello</html>".getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
      // max-age=600 marks the page as cacheable for ten minutes, so the cached copy is still fresh
      // when it is served after the server stops.
      exchange.getResponseHeaders().add("Cache-Control", "max-age=600");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    pages.start();
    String site = "http://127.0.0.1:" + pages.getAddress().getPort();

    CacheConnectionFactory loader = new CacheConnectionFactory(getCacheDir(), 1 << 20);
    // Fetched once through the cache loader, read to its end, and closed by the try block.
    try (InputStream in = loader.createConnection(new URL(site + "/index.html")).getInputStream()) {
      out.println("web: fetched " + site + "/index.html once (" + in.readAllBytes().length + " bytes)");
    }
    // Stopped with no delay before the WebView part, so whatever is served for index.html below
    // cannot come from the server.
    pages.stop(0);

    WebView webView = new WebView(this);
    WebSettingsCompat.setDomStorageEnabled(webView.getSettings(), true);
    WebSettingsCompat.setDatabaseEnabled(webView.getSettings(), true);
    out.println("web: DOM storage " + webView.getSettings().getDomStorageEnabled()
        + ", database " + webView.getSettings().getDatabaseEnabled());

    CacheableWebViewClient client = new CacheableWebViewClient();
    // setLoader is static, so the loader is shared by every client and must be set before
    // shouldInterceptRequest is called.
    CacheableWebViewClient.setLoader(loader);
    webView.setWebViewClient(client);
    WebResourceResponse cached = client.shouldInterceptRequest(webView, site + "/index.html");
    out.println("web: cached page served from cache: " + cached.getMimeType() + ", "
        + new String(cached.getData().readAllBytes(), cached.getEncoding()));
    // other.html was never fetched and the server is gone, so nothing is cached for it; whatever
    // the client returns in that case is printed.
    out.println("web: page never fetched served: " + client.shouldInterceptRequest(webView, site + "/other.html"));

    // A one-element array lets the anonymous handler set a flag, since a captured local must be
    // effectively final.
    final boolean[] proceeded = new boolean[1];
    client.onReceivedSslError(webView, new SslErrorHandler() {
      @Override
      public void proceed() {
        proceeded[0] = true;
      }
    }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("CN=site", "CN=ca", new Date(), new Date()), site));
    out.println("web: SSL error let through: " + proceeded[0]);

    // The receiver passed in does nothing; the answer is read back from the result afterwards.
    JsPromptResult prompt = new JsPromptResult(result -> { });
    new JsDialogHandler().showPrompt(webView, site + "/form", "Your name?", "", prompt);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    ((EditText) Shadows.shadowOf(dialog).getView()).setText("Ada");
    // The text is set in the dialog's view before the positive button is clicked. The looper is
    // idled afterwards so the click's queued work runs before the answer is read.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    out.println("web: prompt titled " + Shadows.shadowOf(dialog).getTitle()
        + " answered: " + prompt.getStringResult());
  }
}

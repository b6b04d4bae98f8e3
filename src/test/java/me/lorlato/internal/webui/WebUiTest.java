/*
 * Tests JsDialogHandler and WebSettingsCompat under Robolectric. Prompt, confirm and alert are
 * shown as AlertDialogs titled with the page host, or with a fixed title if one is given. A typed
 * answer goes back through the result; the negative button or backing out cancels, and the
 * positive button confirms. A null title with a non-URL page gives an empty title. The last test
 * checks that the compat setters turn on database and DOM storage.
 */
package me.lorlato.internal.webui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebUiTest {

  private final JsResult[] confirmed = new JsResult[1];
  /**
   * Keeps the last result handed back, so the alert test can check which result was confirmed.
   */
  private final JsResult.ResultReceiver receiver = result -> confirmed[0] = result;

  private WebView webView() {
    // Each call builds a fresh activity and WebView.
    return new WebView(Robolectric.buildActivity(Activity.class).setup().get());
  }

  private AlertDialog shown() {
    return (AlertDialog) ShadowAlertDialog.getLatestDialog();
  }

  private void click(int pWhich) {
    shown().getButton(pWhich).performClick();
    // Idling lets the click's posted handling run before the result is checked.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void promptHandsBackTypedTextUnderPageHostTitle() {
    JsPromptResult result = new JsPromptResult(receiver);
    new JsDialogHandler().showPrompt(webView(), "http://pages.test/form", "Name?", "", result);
    assertEquals("pages.test", shadowOf(shown()).getTitle());
    ((EditText) shadowOf(shown()).getView()).setText("Ada");
    click(DialogInterface.BUTTON_POSITIVE);
    assertEquals("Ada", result.getStringResult());
  }

  @Test
  public void confirmAndAlertAnswerEveryWayOut() {
    // A handler built with a title uses it for every dialog instead of the host.
    JsDialogHandler handler = new JsDialogHandler("Fixed");
    JsResult confirm = new JsResult(receiver);
    handler.showConfirm(webView(), "http://pages.test/", "Sure?", confirm);
    assertEquals("Fixed", shadowOf(shown()).getTitle());
    click(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(shadowOf(confirm).wasCancelled());

    JsResult backedOut = new JsResult(receiver);
    handler.showConfirmDialog(webView(), "http://pages.test/", "Sure?", backedOut);
    // Cancelling the dialog, as by back, also cancels the JavaScript result.
    shown().cancel();
    ShadowLooper.idleMainLooper();
    assertTrue(shadowOf(backedOut).wasCancelled());

    JsResult alert = new JsResult(receiver);
    handler.setTitle(null);
    // With the title cleared and a page that is not a URL, the title comes out empty.
    handler.showAlert(webView(), "not a url", "Hi", alert);
    assertEquals("", shadowOf(shown()).getTitle().toString());
    click(DialogInterface.BUTTON_POSITIVE);
    // The positive button hands this alert's own result to the receiver, confirmed.
    assertTrue(confirmed[0] == alert && alert.getResult());
  }

  @Test
  public void settingsCompatTurnsOnStorageFeatures() {
    WebSettings settings = webView().getSettings();
    WebSettingsCompat.setDatabaseEnabled(settings, true);
    WebSettingsCompat.setDomStorageEnabled(settings, true);
    // Geolocation and app cache are set too, but only database and DOM storage are checked.
    WebSettingsCompat.setGeolocationEnabled(settings, true);
    WebSettingsCompat.setAppCacheEnabled(settings, true);
    assertTrue(settings.getDatabaseEnabled());
    assertTrue(settings.getDomStorageEnabled());
  }
}

/*
 * Shows the native dialogs a WebView needs for JavaScript alert, confirm and prompt calls, each
 * built with AlertDialog.Builder on the WebView's context. Every way out of a dialog, whether a
 * button or a cancel, ends in confirm or cancel on the passed JsResult, so the page's waiting call
 * always gets an answer. The title is the fixed one given to the constructor or setTitle; when
 * that is null, it is the host of the page URL.
 */
package me.lorlato.internal.webui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * Default handlers for JavaScript alert, confirm and prompt dialogs.
 * 
 */
public class JsDialogHandler {
  
  /**
   * Null means each dialog is titled with the host of the requesting page's URL.
   */
  String title;

  public JsDialogHandler() {
    this(null);
  }

  public JsDialogHandler(String pTitle) {
    title = pTitle;
  }

  public void setTitle(String pTitle) {
    title = pTitle;
  }

  public void showAlert(WebView pWebView, final String pUrl, final String pMessage, final JsResult pResult) {

    OnClickListener confirmClickListener = new OnClickListener() {

      @Override
      public void onClick(DialogInterface pDialog, int pWhich) {
        pResult.confirm();
      }
    };

    // Backing out of an alert counts as cancel, not confirm.
    OnCancelListener cancelListener = new OnCancelListener() {

      @Override
      public void onCancel(DialogInterface pDialog) {
        pResult.cancel();
      }
    };

    AlertDialog.Builder builder = new AlertDialog.Builder(pWebView.getContext());
    builder.setTitle(resolveTitle(pUrl))
      .setMessage(pMessage)
      .setPositiveButton(android.R.string.ok, confirmClickListener)
      .setOnCancelListener(cancelListener).create().show();
  }

  public void showConfirm(WebView pWebView, String pUrl, String pMessage, JsResult pResult) {
    // Just delegates to showConfirmDialog.
    showConfirmDialog(pWebView, pUrl, pMessage, pResult);
  }

  public void showConfirmDialog(WebView pWebView, final String pUrl, final String pMessage, final JsResult pResult) {

    // One listener serves both buttons and tells them apart by the which code; any other code does
    // nothing.
    DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface pDialog, int pWhich) {
        if (DialogInterface.BUTTON_POSITIVE == pWhich) {
          pResult.confirm();
        } else if (DialogInterface.BUTTON_NEGATIVE == pWhich) {
          pResult.cancel();
        }
      }
    };

    OnCancelListener cancelListener = new OnCancelListener() {

      public void onCancel(DialogInterface pDialog) {
        pResult.cancel();
      }
    };

    AlertDialog.Builder builder = new AlertDialog.Builder(pWebView.getContext());

    builder.setTitle(resolveTitle(pUrl))
      .setMessage(pMessage)
      .setPositiveButton(android.R.string.ok, buttonClickListener)
      .setNegativeButton(android.R.string.cancel, buttonClickListener)
      .setOnCancelListener(cancelListener).create().show();
  }

  public void showPrompt(WebView pWebView, final String pUrl, final String pMessage, String pDefaultValue, final JsPromptResult pResult) {
    Context context = pWebView.getContext();

    // Made fresh for each prompt, holding the page's default value; the positive button sends its
    // current text as the prompt's answer.
    final EditText promptText = new EditText(context);
    promptText.setText(pDefaultValue);

    DialogInterface.OnClickListener promptClickListener = new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface pDialog, int pWhich) {
        if (DialogInterface.BUTTON_POSITIVE == pWhich) {
          pResult.confirm(promptText.getText().toString());
        } else if (DialogInterface.BUTTON_NEGATIVE == pWhich) {
          pResult.cancel();
        }
      }
    };

    OnCancelListener cancelListener = new OnCancelListener() {

      public void onCancel(DialogInterface pDialog) {
        pResult.cancel();
      }
    };

    AlertDialog.Builder builder = new AlertDialog.Builder(pWebView.getContext());
    builder.setTitle(resolveTitle(pUrl))
      .setMessage(pMessage)
      .setView(promptText)
      .setPositiveButton(android.R.string.ok, promptClickListener)
      .setNegativeButton(android.R.string.cancel, promptClickListener)
      .setOnCancelListener(cancelListener).create().show();
  }

  /**
   * Reads the field each time a dialog is built, so a title set through setTitle affects only
   * dialogs shown afterwards.
   */
  private String resolveTitle(String pUrl) {

    String title = this.title;
    if (null == title) {
      title = extractHost(pUrl);
    }

    return title;
  }

  private static String extractHost(String pUrl) {

    String host = null;

    try {
      URL url = new URL(pUrl);
      host = url.getHost();
    } catch (MalformedURLException e) {
    }

    return host;
  }
}

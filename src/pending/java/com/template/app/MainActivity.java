package com.template.app;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import jsbridge.AndroidDownloadsBridge;
import jsbridge.AppLockBridge;
import jsbridge.GoogleWalletBridge;
import jsbridge.GuardedWebViewClient;
import jsbridge.ImportIntentBridge;
import jsbridge.InstallReferrerBridge;
import jsbridge.NotificationSettingsBridge;
import jsbridge.OtaGuardBridge;
import jsbridge.PaymentGuardBridge;
import jsbridge.ResourceFlags;

public class MainActivity extends BridgeActivity {
  // Deep-link path from the launch Intent. It is pushed into history once the
  // page has loaded and guards.js has been injected.
  private String launchUrl = null;
  // Serialized JSON array of imported local files from ACTION_SEND /
  // ACTION_VIEW, pending dispatch to the WebView as a shared-files event.
  // Set in onCreate (cold launch) and onNewIntent (while running).
  private String pendingSharedFiles = null;
  private ImportIntentBridge importIntentBridge;
  private GoogleWalletBridge googleWalletBridge;

  /**
   * Extract a navigable path from an incoming Intent's data URI for use in
   * pushState. For a custom scheme the host is treated as the first path
   * segment (e.g. `myapp://scan/abc` yields `/scan/abc`); for http(s) links
   * only the path is kept. The query string, if any, is appended.
   */
  private String extractDeepLinkPath(Intent intent) {
    if (intent == null) return null;
    Uri data = intent.getData();
    if (data == null) return null;
    // Local content / file URIs are handled by the share import instead.
    if (isLocalUri(data)) return null;
    String scheme = data.getScheme();
    String path;
    // A custom scheme counts only when it has a host; for myapp:/x, the else branch keeps just /x.
    // For an https link, only the path and query survive, for example /a?b=1, and the fragment is
    // dropped.
    if (scheme != null && !scheme.equals("http") && !scheme.equals("https") && data.getHost() != null) {
      // Custom scheme: keep the host as part of the route.
      path = "/" + data.getHost() + (data.getEncodedPath() != null ? data.getEncodedPath() : "");
    } else {
      path = data.getEncodedPath() != null ? data.getEncodedPath() : "/";
    }
    String query = data.getEncodedQuery();
    if (query != null) path += "?" + query;
    return path;
  }

  private int getSafeAreaTopDp() {
    WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(getWindow().getDecorView());
    if (insets == null) return 0;
    Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
    float density = getResources().getDisplayMetrics().density;
    // Insets are in pixels; dividing by density gives dp. For example, 63 px at density 2.625
    // gives 24 dp. The result is 0 while the decor view has no insets yet.
    return Math.round(bars.top / density);
  }

  private int getSafeAreaBottomDp() {
    WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(getWindow().getDecorView());
    if (insets == null) return 0;
    Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
    float density = getResources().getDisplayMetrics().density;
    return Math.round(bars.bottom / density);
  }

  /**
   * Build a JS snippet that sets the safe-area inset globals (in dp) and
   * dispatches a resize event. Called on page load and on every inset change.
   */
  private String buildSafeAreaScript() {
    int top = getSafeAreaTopDp();
    int bottom = getSafeAreaBottomDp();
    return "window.__capSafeAreaTop=" + top +
           ";window.__capSafeAreaBottom=" + bottom +
           ";if(window.dispatchEvent){window.dispatchEvent(new Event('resize'));}";
  }

  /**
   * Return true if the given URI's scheme indicates a local file that the
   * ACTION_VIEW import flow should handle: `file://` or `content://`.
   */
  private static boolean isLocalUri(Uri uri) {
    if (uri == null) return false;
    String scheme = uri.getScheme();
    return "content".equals(scheme) || "file".equals(scheme);
  }

  private boolean isPrivateFileUri(Uri uri) {
    if (!"file".equals(uri.getScheme()) || uri.getPath() == null) return false;
    try {
      String path = new File(uri.getPath()).getCanonicalPath();
      String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
      return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
    } catch (IOException e) {
      return true;
    }
  }

  private String sanitizeFileName(String name) {
    if (name == null || name.isEmpty()) return "shared";
    // Replace path separators so the name cannot point into other directories.
    return name.replace('/', '_').replace('\\', '_');
  }

  /**
   * Import any files delivered via ACTION_SEND / ACTION_SEND_MULTIPLE /
   * ACTION_VIEW (content:// or file://) into the app's cache directory and
   * keep their paths as a JSON array for dispatch to the WebView.
   */
  private void importSharedIntent(final Intent intent) {
    if (intent == null) return;
    final String action = intent.getAction();
    final boolean isSend = Intent.ACTION_SEND.equals(action);
    // ACTION_VIEW is only handled for local URIs so plain http(s) links are left alone.
    final boolean isSendMultiple = Intent.ACTION_SEND_MULTIPLE.equals(action);
    // isLocalUri is false for a null URI, so the singleton list built for a view action never
    // holds null.
    final boolean isView = Intent.ACTION_VIEW.equals(action) && isLocalUri(intent.getData());
    if (!isSend && !isSendMultiple && !isView) return;
    final Uri viewUri = isView ? intent.getData() : null;
    final ArrayList<Uri> extraUris;
    if (isView) {
      extraUris = new ArrayList<>(Collections.singletonList(viewUri));
    } else if (isSend) {
      Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
      // EXTRA_STREAM may be absent, giving a null element; the loop skips nulls, so such a send
      // yields no entries.
      extraUris = new ArrayList<>(Collections.singletonList(uri));
    } else {
      ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      // A missing list becomes empty, which ends the import at the next check.
      extraUris = uris != null ? uris : new ArrayList<Uri>();
    }

    // Early returns leave any earlier pendingSharedFiles untouched.
    if (extraUris.isEmpty()) return;

    // Files are copied synchronously.
    File cacheDir = new File(getCacheDir(), "shared-import");
    // If the directory can be neither found nor created, the whole batch is dropped.
    if (!cacheDir.exists() && !cacheDir.mkdirs()) return;

    ContentResolver resolver = getContentResolver();
    JSONArray results = new JSONArray();
    for (Uri uri : extraUris) {
      if (uri == null || isPrivateFileUri(uri)) continue;
      String displayName = resolveDisplayName(resolver, uri);
      String mimeType;
      File outFile = new File(cacheDir, sanitizeFileName(displayName));
      for (int n = 1; outFile.exists(); n++) {
        outFile = new File(cacheDir, n + "-" + sanitizeFileName(displayName));
      }
      try (InputStream in = resolver.openInputStream(uri);
           OutputStream out = new FileOutputStream(outFile)) {
        // mimeType is read below only because every exit from this block that skips its assignment
        // is a continue.
        if (in == null) continue;
        mimeType = resolver.getType(uri);
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      } catch (IOException | SecurityException e) {
        // Skip this file rather than failing the whole batch.
        continue;
      }
      try {
        JSONObject entry = new JSONObject();
        entry.put("path", outFile.getAbsolutePath());
        entry.put("mimeType", mimeType != null ? mimeType : "");
        entry.put("name", displayName != null ? displayName : outFile.getName());
        results.put(entry);
      } catch (Exception e) {
        // Skip entries that cannot be serialized.
      }
    }

    // Without a single successful copy, no event is queued.
    if (results.length() == 0) return;
    // Dispatched later by dispatchPendingSharedFiles().
    pendingSharedFiles = results.toString();
  }

  private String resolveDisplayName(ContentResolver resolver, Uri uri) {
    if (uri == null) return "shared";
    if ("content".equals(uri.getScheme())) {
      try (Cursor cursor =
               resolver.query(uri, new String[] { android.provider.OpenableColumns.DISPLAY_NAME },
                   null, null, null)) {
        if (cursor != null && cursor.moveToFirst()) {
          int idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
          if (idx >= 0) {
            String name = cursor.getString(idx);
            if (name != null && !name.isEmpty()) return name;
          }
        }
      } catch (Exception ignored) {
        // Fall through to lastPathSegment.
      }
    }
    String seg = uri.getLastPathSegment();
    return seg != null && !seg.isEmpty() ? seg : "shared";
  }

  /**
   * Dispatch the pending shared files to the WebView as a CustomEvent, if
   * there are any and the WebView is available.
   */
  private void dispatchPendingSharedFiles() {
    if (pendingSharedFiles == null) return;
    if (this.bridge == null || this.bridge.getWebView() == null) return;
    // The field is cleared before the script runs, so a later page load or new Intent does not
    // dispatch the same batch twice. If the bridge is missing, the batch stays pending for the
    // next call.
    String payload = pendingSharedFiles;
    pendingSharedFiles = null;
    // The payload is JSON array text used directly as a JS literal, so detail is an array of
    // {path, mimeType, name} objects.
    String js = "window.dispatchEvent(new CustomEvent('apptomatonSharedFiles',{detail:" + payload + "}));";
    this.bridge.getWebView().evaluateJavascript(js, null);
  }

  private WindowInsetsCompat onWindowInsetsApplied(View view, WindowInsetsCompat insets) {
    // Refresh the safe-area globals whenever the insets change.
    WebView webView = this.bridge.getWebView();
    if (webView != null) {
      String js = buildSafeAreaScript();
      webView.evaluateJavascript(js, null);
    }
    // The insets are returned unconsumed, so other listeners down the view tree still receive
    // them.
    return insets;
  }

  /** Read public/guards.js from the assets, or null if it cannot be read. */
  private String readGuardsScript() {
    try {
      // The asset is read again on every page load rather than cached.
      InputStream is = getAssets().open("public/guards.js");
      try {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int nRead;
        while ((nRead = is.read(data)) != -1) {
          buffer.write(data, 0, nRead);
        }
        return buffer.toString(StandardCharsets.UTF_8.name());
      } finally {
        is.close();
      }
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Push a history state for the given path and fire a popstate event so the
   * SPA router navigates to it.
   */
  private void pushHistoryState(WebView webView, String path) {
    // Backslashes are escaped before quotes because the path goes inside a single-quoted JS
    // literal; the reverse order would double the backslash added before each quote. For example,
    // a'b\c becomes a\'b\\c.
    String escaped = path.replace("\\", "\\\\").replace("'", "\\'");
    String js = "window.history.pushState(null,'','" + escaped + "');" +
                "window.dispatchEvent(new PopStateEvent('popstate',{bubbles:true}))";
    webView.evaluateJavascript(js, null);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Toggle the WebView's visibility to force a re-layout without reloading.
    if (this.bridge != null && this.bridge.getWebView() != null) {
      final WebView webView = this.bridge.getWebView();
      // Posting defers the toggle until the view's queue runs. GONE followed by VISIBLE in one
      // pass forces a new layout without reloading the page.
      webView.post(new Runnable() {
        @Override public void run() {
          webView.setVisibility(View.GONE);
          webView.setVisibility(View.VISIBLE);
          webView.invalidate();
        }
      });
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (this.bridge == null || this.bridge.getWebView() == null) {
      return;
    }

    // Set minimum font size to 1 so the WebView does not clamp small font sizes.
    WebSettings webSettings = this.bridge.getWebView().getSettings();
    // 1 is the lowest size these setters accept.
    webSettings.setMinimumFontSize(1);
    webSettings.setMinimumLogicalFontSize(1);

    // Inject native-flags.js at document start, if supported.
    try {
      InputStream is = getAssets().open("public/native-flags.js");
      try {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int nRead;
        while ((nRead = is.read(data)) != -1) {
          buffer.write(data, 0, nRead);
        }
        String flagsScript = buffer.toString(StandardCharsets.UTF_8.name());
        // Without document-start support, the flags script is read but never injected.
        if (WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
          // The "*" origin rule runs the script in every frame origin the WebView loads.
          WebViewCompat.addDocumentStartJavaScript(this.bridge.getWebView(), flagsScript, Collections.singleton("*"));
        }
      } finally {
        is.close();
      }
    } catch (IOException e) {
      // Ignore: the flags script is optional.
    }

    // If the launch Intent carries a "url" extra, inject it at document start
    // so the page can replace its initial history entry with the deep link.
    // A sessionStorage marker makes this happen only once per session, and
    // auth links are skipped.
    try {
      Intent launchIntent = getIntent();
      String rawDeepLink = (launchIntent != null) ? launchIntent.getStringExtra("url") : null;
      if (rawDeepLink != null && !rawDeepLink.isEmpty()) {
        // Drop the extra so it is not applied again.
        launchIntent.removeExtra("url");
        // setIntent stores the stripped Intent, so later getIntent() calls in this instance no
        // longer see the url extra.
        this.setIntent(launchIntent);

        if (WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
          // quote yields a double-quoted string with quotes and backslashes escaped, so the link
          // cannot end the JS literal early.
          String encoded = JSONObject.quote(rawDeepLink);
          // Storage errors count as not yet seeded. The marker is set before the link is
          // validated, so an invalid link still uses up the session's one attempt. Resolving
          // against location.origin keeps only the path, query and hash, for example /x?y=1#z.
          String seedScript =
            "window.__LAUNCH_DEEPLINK_RAW__ = " + encoded + ";" +
            "(function(){try{" +
            "var s=false;try{s=!!sessionStorage.getItem('__ln_seeded');}catch(e){}" +
            "if(s)return;try{sessionStorage.setItem('__ln_seeded','1');}catch(e){}" +
            "var raw=window.__LAUNCH_DEEPLINK_RAW__;" +
            "if(!raw)return;" +
            // Skip auth deep links.
            "if((''+raw).toLowerCase().indexOf('://auth/')!==-1)return;" +
            "var p;try{var u=new URL(raw,location.origin);p=u.pathname+u.search+u.hash;}" +
            "catch(e){p=(raw.charAt(0)==='/')?raw:null;}" +
            "if(!p)return;" +
            "if(p.toLowerCase().indexOf('/auth/')===0)return;" +
            "window.__LAUNCH_DEEPLINK__=p;" +
            "var cur=location.pathname+location.search+location.hash;" +
            "if(cur!==p){history.replaceState(null,'',p);}" +
            "}catch(e){}})();";
          WebViewCompat.addDocumentStartJavaScript(this.bridge.getWebView(), seedScript, Collections.singleton("*"));
        }
      }
    } catch (Exception e) {
      // Non-fatal: the launch extra is ignored and the page keeps its default URL.
    }
    // Extract the launch path here; it is pushed into history in onPageLoaded.
    launchUrl = extractDeepLinkPath(getIntent());
    // Import shared files; they are dispatched to JS in onPageLoaded.
    importSharedIntent(getIntent());

    // Wrap the WebView's current client when it can be obtained.
    WebViewClient baseClient;
    // Without this feature a fresh WebViewClient is wrapped, so the client the bridge installed is
    // not delegated to.
    if (WebViewFeature.isFeatureSupported("GET_WEB_VIEW_CLIENT")) {
      baseClient = WebViewCompat.getWebViewClient(this.bridge.getWebView());
    } else {
      baseClient = new WebViewClient();
    }
    GuardedWebViewClient guardedClient = new GuardedWebViewClient(this, baseClient);
    this.bridge.getWebView().setWebViewClient(guardedClient);

    PaymentGuardBridge paymentGuard = new PaymentGuardBridge(guardedClient);
    this.bridge.getWebView().addJavascriptInterface(paymentGuard, "PaymentGuard");

    OtaGuardBridge otaGuard = new OtaGuardBridge(this, this.bridge.getWebView());
    this.bridge.getWebView().addJavascriptInterface(otaGuard, "OtaGuard");

    AndroidDownloadsBridge androidDownloads = new AndroidDownloadsBridge(this, this.bridge.getWebView());
    this.bridge.getWebView().addJavascriptInterface(androidDownloads, "AndroidDownloads");

    importIntentBridge = new ImportIntentBridge(this, this.bridge.getWebView());
    this.bridge.getWebView().addJavascriptInterface(importIntentBridge, "ImportIntent");

    // Google Wallet is only exposed when the resource flag is enabled.
    boolean googleWalletIsGmsEnabled = false;
    try {
      // Throwable covers a missing resource ID as well as NotFoundException.
      googleWalletIsGmsEnabled = getResources().getBoolean(ResourceFlags.googleWalletEnabled);
    } catch (Throwable ignored) {
      // Missing resource: leave the bridge disabled.
    }
    if (googleWalletIsGmsEnabled) {
      googleWalletBridge = new GoogleWalletBridge(this, this.bridge.getWebView());
      this.bridge.getWebView().addJavascriptInterface(googleWalletBridge, "GoogleWallet");
    }

    AppLockBridge appLockBridge = new AppLockBridge(this);
    this.bridge.getWebView().addJavascriptInterface(appLockBridge, "AppLock");

    InstallReferrerBridge installReferrerBridge = new InstallReferrerBridge(this, this.bridge.getWebView());
    this.bridge.getWebView().addJavascriptInterface(installReferrerBridge, "InstallReferrer");

    NotificationSettingsBridge notificationSettingsBridge = new NotificationSettingsBridge(this);
    this.bridge.getWebView().addJavascriptInterface(notificationSettingsBridge, "NotificationSettings");

    // Inject guards.js and the safe-area globals after each page load.
    this.bridge.addWebViewListener(new WebViewListener() {
      @Override
      public void onPageLoaded(WebView webView) {
        String guardsScript = readGuardsScript();
        // Combine the safe-area globals and guards.js into a single call.
        String safeAreaScript = buildSafeAreaScript();
        String combinedScript;
        if (guardsScript != null && !guardsScript.isEmpty()) {
          combinedScript = safeAreaScript + "\n" + guardsScript;
        } else {
          combinedScript = safeAreaScript;
        }
        webView.evaluateJavascript(combinedScript, null);
        // Apply the deep-link path from the launch Intent once.
        if (launchUrl != null) {
          pushHistoryState(webView, launchUrl);
          // Cleared after the first push so reloads and later page loads do not navigate again.
          launchUrl = null;
        }
        dispatchPendingSharedFiles();
      }
    });

    ViewCompat.setOnApplyWindowInsetsListener(
      this.bridge.getWebView(),
      (view, insets) -> onWindowInsetsApplied(view, insets)
    );
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    // The first bridge that claims the request code consumes the result; only unclaimed results
    // reach the superclass.
    if (importIntentBridge != null && importIntentBridge.handleActivityResult(requestCode, resultCode, data)) {
      return;
    }
    if (googleWalletBridge != null && googleWalletBridge.handleActivityResult(requestCode, resultCode, data)) {
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Later getIntent() calls then return this Intent rather than the launch one.
    setIntent(intent);
    String path = extractDeepLinkPath(intent);
    if (path != null && this.bridge != null && this.bridge.getWebView() != null) {
      pushHistoryState(this.bridge.getWebView(), path);
    }
    // The page is already loaded, so import and dispatch shared files right away.
    importSharedIntent(intent);
    dispatchPendingSharedFiles();
  }
}

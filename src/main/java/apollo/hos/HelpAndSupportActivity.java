package apollo.hos;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Objects;

/**
 * Shows the help page in a WebView. The page's HTML is captured through a JavaScript bridge; a
 * refresh fetches the page again.
 */
public class HelpAndSupportActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Static so that the static MyWebViewClient can reach it. It holds the layout of the most
     * recently created screen until that screen is destroyed.
     */
    private static SwipeRefreshLayout mySwipeRefreshLayout;
    private static String HELP_URL = "https://help.example";
    private String stringHtml;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mySwipeRefreshLayout == findViewById(R.id.mySwipeRefreshLayout)) {
            mySwipeRefreshLayout = null;
        }
        super.onDestroy();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_support);
        setTitle(getString(R.string.help_and_support));

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mySwipeRefreshLayout = findViewById(R.id.mySwipeRefreshLayout);

        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The name "HTMLOUT" must match window.HTMLOUT in the script injected in onPageFinished.
        webView.addJavascriptInterface(new MyJavascriptInterface(), "HTMLOUT");
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        //load the saved html if it exists
        if (stringHtml == null || stringHtml.isEmpty()) {
            //get help url
            webView.loadUrl(HELP_URL);
        } else {
            // The help URL is used as the base, so relative links and resources in the saved HTML
            // still resolve against the site.
            webView.loadDataWithBaseURL(HELP_URL, stringHtml, "text/html", "utf-8", null);
        }

        mySwipeRefreshLayout.setOnRefreshListener(() -> {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.loadUrl(HELP_URL);
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class MyWebViewClient extends WebViewClient {

        /**
         * Set when a page starts loading after a navigation went through
         * shouldOverrideUrlLoading, and reset when any other page starts loading.
         */
        private boolean isRedirected;

        /** Set in shouldOverrideUrlLoading until the next page starts loading. */
        private boolean redirectPending;

        private MyWebViewClient() {}

        @Override
        public void onPageFinished(WebView view, String url) {
            // The refresh spinner stops when any page finishes, whether or not its HTML is
            // captured.
            if (mySwipeRefreshLayout != null) {
                mySwipeRefreshLayout.setRefreshing(false);
            }
            // pass the page html to the javascript interface unless the page was redirected
            if (!isRedirected) {
                // Sends the whole document to getHTML as one string. The bridge method runs on a
                // WebView background thread, not the UI thread.
                view.loadUrl("javascript:(function() { " +
                        "window.HTMLOUT.getHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');" +
                        "})();");
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            isRedirected = redirectPending;
            redirectPending = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links to other sites open outside the app, so only help pages reach the bridge.
            if (!Objects.equals(Uri.parse(url).getHost(), Uri.parse(HELP_URL).getHost())) {
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // no app can open the link
                }
                return true;
            }
            // Loading the URL here and returning true keeps the navigation inside this WebView.
            view.loadUrl(url);
            redirectPending = true;
            return true;
        }
    }

    public class MyJavascriptInterface {
        private MyJavascriptInterface() {}

        @JavascriptInterface
        public void getHTML(String html) {
            //get the help html page
            stringHtml = html;
        }
    }
}

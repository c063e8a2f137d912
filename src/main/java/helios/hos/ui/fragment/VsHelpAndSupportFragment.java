/*
 * Shows help pages in a WebView and keeps the markup of the last captured page for reuse. When a
 * page finishes loading and was not reached through a tapped same-host link, MyWebViewClient runs
 * a script that passes the document HTML to MyJavascriptInterface, which stores it in stringHtml.
 * A later onCreateView loads that stored HTML with the help URL as its base instead of fetching,
 * while swipe-to-refresh fetches again without the cache. Links to other hosts open in an external
 * app.
 */
package helios.hos.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Objects;

import apollo.hos.R;

import helios.hos.interfaces.UIRefreshPage;
import helios.hos.ui.activity.VsMainActivity;

public class VsHelpAndSupportFragment extends Fragment implements UIRefreshPage {
    /**
     * Static so the static MyWebViewClient can stop the refresh spinner; it holds the layout of
     * the most recently created view.
     */
    private static SwipeRefreshLayout mySwipeRefreshLayout;
    private static String HELP_URL = "http://mobilehelp.example";
    private WebView webView;
    private View root;
    /**
     * Kept on the fragment, so it survives view recreation, and a returning page shows the
     * captured markup.
     */
    private String stringHtml;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_vs_help_and_support, container, false);

        //Assign VsMainActivity's uiRefreshPage Object to this fragment
        VsMainActivity.uiRefreshPage = this;

        mySwipeRefreshLayout = root.findViewById(R.id.mySwipeRefreshLayout);

        webView = root.findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Registers the "HTMLOUT" name that the script in onPageFinished calls.
        webView.addJavascriptInterface(new MyJavascriptInterface(), "HTMLOUT");
        // Uses the cache first, falling back to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // On first creation stringHtml is null, so the URL is fetched. After a capture, the saved
        // HTML is loaded with HELP_URL as its base so that relative links resolve against the help
        // site.
        if (stringHtml == null || stringHtml.isEmpty())
            webView.loadUrl(HELP_URL);
        else
            webView.loadDataWithBaseURL(HELP_URL, stringHtml, "text/html", "utf-8", null);

        mySwipeRefreshLayout.setOnRefreshListener(() -> {
            // The no-cache mode stays set for all later loads in this WebView.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.loadUrl(HELP_URL);
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        // Clears the static field only if it still holds this view's layout, so a newer instance's
        // layout is kept.
        if (mySwipeRefreshLayout == root.findViewById(R.id.mySwipeRefreshLayout)) {
            mySwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (VsMainActivity.uiRefreshPage == this)
            VsMainActivity.uiRefreshPage = null;
        super.onDestroy();
    }

    @Override
    public void refreshPage() {
        onResume();
    }

    public class MyJavascriptInterface {
        private MyJavascriptInterface() {}

        @JavascriptInterface
        public void getHTML(String html) {
            stringHtml = html;
        }
    }

    public static class MyWebViewClient extends WebViewClient {
        /**
         * redirectPending carries a tapped same-host link to the next onPageStarted, which moves
         * it into isRedirected for that page's load.
         */
        private boolean isRedirected;
        private boolean redirectPending;

        private MyWebViewClient() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links to other sites open outside the app, so only help pages reach the bridge.
            if (!Objects.equals(Uri.parse(url).getHost(), Uri.parse(HELP_URL).getHost())) {
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // no app can open the link
                }
                // Returning true in both branches stops the WebView's own handling; same-host
                // links are loaded explicitly below.
                return true;
            }
            view.loadUrl(url);
            this.redirectPending = true;
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            this.isRedirected = redirectPending;
            this.redirectPending = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mySwipeRefreshLayout != null)
                mySwipeRefreshLayout.setRefreshing(false);
            // Only pages not opened by a tapped link get captured, so the stored HTML comes from
            // loadUrl, stored-data or refresh loads.
            if (!isRedirected) {
                view.loadUrl("javascript:(function() { " + "window.HTMLOUT.getHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');" + "})();");
            }
            super.onPageFinished(view, url);
        }
    }
}

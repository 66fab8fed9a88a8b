/*
 * Shows one news item as an HTML page in a WebView, looked up by the id in the fragment's
 * arguments. init runs its steps in a fixed order: find the views, read the id, load the News row
 * from DatabaseMpm, then build and load the page. Each step depends on the fields the one before
 * it set. The page is the title, the formatted publish date and the stored text. The WebViewClient
 * field shows the progress bar while the page loads and sends links to other apps.
 */
package com.dalsanex.android.mpm.guidedutri.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dalsanex.android.mpm.guidedutri.Model.News;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;
import com.dalsanex.android.mpm.guidedutri.utils.Utils;

public class NewsDetailsFragment extends Fragment {

    /**
     * Key under which the news id is passed in; NewsFragment puts the id in its intent under this
     * same key.
     */
    public static final String ARG_NEWS_ID = "arg_news_id";

    private WebView webView;
    private ProgressBar progressBar;

    private DatabaseMpm databaseMpm;
    private News news;

    /**
     * Stays 0 when no arguments were given, and that 0 is then passed to selectNewsFromId.
     */
    private int idNews;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news_details, container, false);

        init(view);

        return view;
    }

    private void init(View view){

        databaseMpm = DatabaseMpm.getInstance(getActivity());

        initGraphicalComponents(view);
        getBundle();
        initNews();
        initWebView();
    }

    private void initGraphicalComponents(View view){
        if(view != null){
            webView = (WebView)view.findViewById(R.id.webview);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        }
    }

    private void getBundle(){
        Bundle extras = getArguments();
        if(extras != null){
            idNews = extras.getInt(ARG_NEWS_ID);
        }
    }

    private void initNews(){
        if(databaseMpm != null){
            news = databaseMpm.selectNewsFromId(idNews);
        }
    }

    private void initWebView(){
        // If a view lookup or the database lookup gave null, nothing is loaded and the WebView
        // stays empty.
        if(webView != null &&
                news != null) {

            String body = "<font size=\"6\"><center><b>" + news.getTitle() + "</b></center></font><br/>";
            body += "<font color=\"#029177\">" + Utils.formatDate(news.getPublish_up()) + "</font><br/>";
            body += news.getText();
            // Sets every width="..." to 100% so embedded images and frames fit the screen.
            String newBody = body.replaceAll("width=\\\"[^\\\"]*\\\"","width=\"100%\"");

            webView.setWebViewClient(webViewClient);
            // Relative image and link addresses in the stored text resolve against the given base
            // URL, and the data is read as UTF-8 HTML.
            webView.loadDataWithBaseURL("http://www.sorting-guide.example",newBody, "text/html", "UTF-8", "");

            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
    }

    /**
     * Created by a field initializer, so it already exists when initWebView installs it during
     * onCreateView.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            // Because this method returns true, the WebView never follows a link itself. Each link
            // goes to whatever app handles ACTION_VIEW for that URI. If no app does, the exception
            // is printed and the tap has no effect.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Shown at each page start and hidden again in onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    };
}

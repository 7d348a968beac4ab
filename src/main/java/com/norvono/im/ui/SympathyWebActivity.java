package com.norvono.im.ui;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class SympathyWebActivity extends IMActivity {
	public boolean isfinish = false;
	WebView webView;
	ProgressBar progressBar;
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataManager.getIntance().ispassword = false;
		setContentView(R.layout.sympathy_web_activity);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		url = getIntent().getStringExtra("url");
		((TextView) findViewById(R.id.sympathy_web_title_textview)).setText(getIntent().getStringExtra("title"));
		progressBar = (ProgressBar) findViewById(R.id.sympathy_web_progressbar);
		findViewById(R.id.sympathy_web_title_menu_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		webView = (WebView) findViewById(R.id.sympathy_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setVisibility(newProgress == progressBar.getMax() ? View.GONE : View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		});
		if(url != null && url.trim().length() > 0) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void process(Message msg) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sympathyweb_button_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.sympathyweb_main_menu:
			onBackPressed();
			break;
		case R.id.sympathy_url_copy_menu:
			((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(webView.getUrl() != null ? webView.getUrl() : url);
			Toast.makeText(this, R.string.sympathy_url_copy_sub, Toast.LENGTH_SHORT).show();
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(DataManager.getIntance().ispassword) {
			DataManager.getIntance().callPasswordActivity(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(!isfinish) {
			DataManager.getIntance().ispassword = true;
		}
	}

	@Override
	public void onBackPressed() {
		DataManager.getIntance().ispassword = false;
		isfinish = true;
		super.onBackPressed();
	}
}

package com.allelix.mvc.codepromotion.ui.activity;

/**
 * It extends com.allelix.app.ui.activity.WebViewActivity.java which is shared by all 
 * flavours.
 * It shows the web view information or peform operation using custom webview.
 * 
 */
public class WebViewActivity extends com.allelix.app.ui.activity.WebViewActivity {
}

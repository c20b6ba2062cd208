/*
 * Shows a web page inside a host BaseDialog, with an action bar, optional title tabs, a navigation
 * menu and a footer of back, home, refresh and forward buttons around a WebView. The constructor
 * builds and wires every view, then loads the URL it was given. shouldOverrideUrlLoading catches
 * payment URLs: result URLs close the dialog, and Alipay, UnionPay and NFC URLs each fetch payment
 * data from a server with HttpRequester before handing it to that payment library. The flags
 * titleRefreshPending and clearHistoryOnFinish are set by buttons, tabs and the back key, and read
 * once in onPageFinished, which decides which title to show and whether to wipe history. A
 * LoadingDialog is shown when each page starts and dismissed when it finishes or when a payment
 * request ends.
 */
package com.dorrevik.ui.ucenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorrevik.Dorrevik;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.api.ApiConfig;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.to.WebTab;
import com.dorrevik.util.R;
import com.dorrevik.util.Util;
import com.dorrevik.widget.base.BaseDialog;
import com.dorrevik.widget.base.OnBackListener;
import com.dorrevik.widget.base.OnResizeListener;
import com.dorrevik.widget.base.ResizeLinearLayout;
import com.dorrevik.widget.dialog.LoadingDialog;
import com.net.http.async.client.HttpCallback;
import com.net.http.async.client.HttpRequester;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.wepayplugin.nfcstd.WepayPlugin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

/**
 * 通用浏览器组件
 */
public final class CommonWebLayout implements OnClickListener,
        OnCheckedChangeListener {

    /**
     * Passed unchanged as the last argument of UPPayAssistEx.startPayByJAR each time a UnionPay
     * payment starts.
     */
    private static final String unionPayEnvMode = "00";

    /**
     * Must be an Activity: page start and both Alipay and UnionPay launches cast it to Activity,
     * and the NFC path casts it to SdkActivity.
     */
    Context context;
    /**
     * Built on the Looper of the thread running the constructor, so that thread must have one; it
     * turns resize events into menu visibility changes and delays the dialog's dismissal after a
     * menu jump.
     */
    Handler handler;

    /** 承载本布局的对话框 */
    BaseDialog dialog;
    /** 网页主布局 */
    private ResizeLinearLayout rootLayout;
    /** 显示加载进度 */
    LoadingDialog loadingDialog;

    /** 菜单按钮区域 */
    private View menuGroup;
    /** 显示标题用的文本框 */
    private TextView titleView;
    /** 新消息数目（在菜单上显示用） */
    private TextView msgCountView;
    /** 点击菜单时显示的导航菜单 */
    CommonNavigationMenu navMenu;
    /** 浏览器中间的头部标签选择 */
    RadioGroup titleRadioGroup;
    /** 设置按钮 */
    CheckBox settingCheckBox;
    /** 网络加载内容用的控件 */
    WebView webView;
    /** 后退/前进后，页面加载完成时需要刷新标题 */
    boolean titleRefreshPending;

    /** 头部标签列表 */
    List<WebTab> tabs;
    /** 用于显示标题 */
    String title;
    /** 要加载的网页地址 */
    private String url;
    /** 是否显示头部标签栏 */
    boolean titleBarVisible = false;
    /**
     * Set from the constructor's isMoreVisible argument; it decides whether the menu group and the
     * unread-count badge are shown.
     */
    private boolean showMenuGroup = false;

    /**
     * Cached from the context; initTitleTabs takes each tab's bottom drawable from it.
     */
    private Resources resources;

    /** 底部条 */
    LinearLayout footerBar;
    /** 底部条的后退按钮 */
    ImageView goBackButton;
    /** 底部条的主页按钮 */
    private ImageView homeButton;
    /** 底部条的刷新按钮 */
    private ImageView refreshButton;
    /** 底部条的前进按钮 */
    ImageView goForwardButton;

    /**
     * Message codes sent by the resize listener: GROW when the layout got taller, SHRINK when it
     * got shorter.
     */
    private final static int MSG_RESIZE_GROW = 1;
    private final static int MSG_RESIZE_SHRINK = 2;

    
    /**
     * Removed from an Alipay URL by handleAliPayUrl; the remainder is used as query text for the
     * server request.
     */
    private static final String ALIPAY_SCHEME_PREFIX = "http://quickpay_alipay:";
    /**
     * Removed from a UnionPay URL by handleUnionPayUrl in the same way.
     */
    private static final String UNIONPAY_SCHEME_PREFIX = "http://quickpay_udpay:";
    /**
     * Holds the last non-empty UnionPay server response, which is passed to the payment library as
     * its transaction argument.
     */
    String unionPayTn;
    /**
     * Static, so every CommonWebLayout shares it; the request callback writes it and startAliPay's
     * worker thread reads it.
     */
    static String aliPayParameters;

    /**
     * Splits the screen width among at most five tabs: on a 1080 px screen 4 tabs get 270 px each,
     * while 8 tabs get 216 px each and overflow the row. numTabs must be above zero, which
     * initTitleTabs checks.
     */
    private int computeItemWidth(int numTabs) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return numTabs <= 5 ? screenWidth / numTabs : screenWidth / 5;
    }

    /**
     * 构造方法，会初始化内部所有组件
     * @param context 构造使用的Context
     * @param dialog 承载本布局的对话框
     * @param url 网页加载地址
     * @param title 用于显示的标题
     * @param isMoreVisible 是否显示菜单按钮
     */
    @SuppressWarnings("deprecation")
    public CommonWebLayout(Context context, final BaseDialog dialog, String url,
            String title, boolean isMoreVisible) {
        this.context = context;
        this.resources = this.context.getResources();
        this.dialog = dialog;
        this.url = url;
        this.title = title;
        // The tab list read here feeds the title tabs and the title lookup in onPageStarted, so it
        // must be set before the first load starts.
        DatabaseUtil db = DatabaseUtil.getInstance(this.context);
        tabs = db.getWebTabs(4);
        titleBarVisible = false;
        showMenuGroup = isMoreVisible;
        // Both resize codes arrive here; true is passed only for a shrink, and
        // setMenuGroupVisible(true) hides the menu group.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case MSG_RESIZE_GROW:
                case MSG_RESIZE_SHRINK:
                    setMenuGroupVisible(msg.what == MSG_RESIZE_SHRINK);
                    break;
                }

                return true;
            }
        });
        // Inflated with no parent; getView hands this root to the caller, which attaches it.
        rootLayout = (ResizeLinearLayout) LayoutInflater.from(this.context)
                .inflate(R.layout.dcn_common_web, null);

        // Full display height, captured once so resize events reporting this height can be
        // ignored.
        final int systemHeight = context.getResources().getDisplayMetrics().heightPixels;
        rootLayout.onResizeListener = new OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // Acts only while titleBarVisible is set, when neither height equals the full
                // display height and the width did not change, so a pure height change such as a
                // soft keyboard opening is what triggers it.
                if (titleBarVisible && h != systemHeight && oldh != systemHeight
                        && w == oldw) {
                    int what = MSG_RESIZE_GROW;
                    // Example: oldh 1200 and h 700 gives SHRINK, which hides the menu group; going
                    // back from 700 to 1200 gives GROW and shows it again.
                    if (h < oldh) {                        
                        what = MSG_RESIZE_SHRINK;
                    }
                    if(handler != null) {
                    	handler.obtainMessage(what).sendToTarget();
                    }
                    
                }
            }
        };
        // This object is the click listener for the menu group, the back-to-game button and,
        // further down, all four footer buttons; onClick tells them apart by view id.
        menuGroup = rootLayout.findViewById(R.id.dcn_actionbar_menu_group);
        menuGroup.setOnClickListener(this);
        rootLayout.findViewById(R.id.dcn_actionbar_btn_back_game)
                .setOnClickListener(this);
        titleView = (TextView) rootLayout
                .findViewById(R.id.dcn_actionbar_tv_title);
        msgCountView =  (TextView)rootLayout.findViewById(R.id.dcn_actionbar_tv_count);
        titleView.setText(title);
        // The unread badge is only updated when the menu group is shown; a count of zero or less
        // keeps it invisible but still laid out.
        if (showMenuGroup) {
            int msgCount = Dorrevik.getInstance().getNewMsgNum();
            if (msgCountView != null) {
                msgCountView.setVisibility(msgCount > 0 ? View.VISIBLE
                        : View.INVISIBLE);
            }
        }
        menuGroup.setVisibility(showMenuGroup ? View.VISIBLE : View.INVISIBLE);

        navMenu = (CommonNavigationMenu) rootLayout
                .findViewById(R.id.dcn_nav_menu);
        // Gives the navigation menu the starting URL.
        navMenu.setCurrentUrl(this.url);
        navMenu.setOnMenuItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Each menu item view carries its WebTab as its tag.
                WebTab tab = (WebTab) view.getTag();
                Intent intent = new Intent(CommonWebLayout.this.context,
                        SdkActivity.class);
                // A tab URL starting with "sdk_msg" opens the message screen and sends no link;
                // any other URL opens SdkActivity's web screen with the link and title and no
                // title bar.
                if (tab.url.startsWith("sdk_msg")) {
                    intent.putExtra("KEY_POSITION", SdkActivity.POSITION_MSG);
                } else {
                    intent.putExtra("KEY_POSITION", SdkActivity.POSITION_WEB);
                    intent.putExtra("KEY_LINK", tab.url);
                    intent.putExtra("KEY_TITLE", tab.title);
                    intent.putExtra("KEY_SHOW_TITLE_BAR", false);
                }
                // After the new activity starts, the menu is hidden, the setting box unchecked,
                // and the host dialog closed 200 ms later through the handler.
                CommonWebLayout.this.context.startActivity(intent);
                navMenu.setVisibility(View.GONE);
                settingCheckBox.setChecked(false);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        CommonWebLayout.this.dialog.dismiss();
                    }
                }, 200);
            }
        });

        settingCheckBox = (CheckBox) rootLayout
                .findViewById(R.id.dcn_actionbar_iv_setting);

        webView = (WebView) rootLayout.findViewById(R.id.dcn_common_wv_content);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // JavaScript is enabled because pages call into the native bridge and use alert, confirm
        // and prompt, all of which the chrome client below handles.
        settings.setJavaScriptEnabled(true);
        String ua = settings.getUserAgentString();
        // Every occurrence of "Mozilla/5.0" is removed from the default user agent before it is
        // set back.
        ua = ua.replace("Mozilla/5.0", "");
        settings.setUserAgentString(ua);

        // Network state is checked once, here: with no connection the WebView prefers cached
        // copies for this whole session.
        if (Util.hasConnectedNetwork(this.context)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the loading dialog that onPageStarted opened.
                super.onPageFinished(view, url);
                dismissLoading();
                if (Util.hasKitKat()) { // 4.4以上需要特殊处理
                    // Only on KitKat and later, and only after back, forward, the back key or an
                    // onPageStarted tab match, is the title recomputed; titleRefreshPending is
                    // cleared at the end of this method either way.
                    if (titleRefreshPending) {
                        // A tab title stored by onPageStarted wins and is used once, then reset to
                        // "" so the next refresh reads the page's own title.
                        if (!TextUtils.isEmpty(CommonWebLayout.this.title)) {
                            setTitle(CommonWebLayout.this.title);
                            CommonWebLayout.this.title = "";
                        } else {
                            String pageTitle = view.getTitle();
                            if (!TextUtils.isEmpty(pageTitle)) {
                                // The page title is cut at its first underscore: "News_Portal"
                                // shows "News"; a title starting with "_" has index 0 and is kept
                                // whole.
                                int index = pageTitle.indexOf("_");
                                if (index > 0) {
                                    pageTitle = pageTitle.substring(0, index);
                                }
                                setTitle(pageTitle);
                            } else {
                                setTitle(null);
                            }
                        }
                    }
                }
                // Set by a tab switch or the home button; the clear is posted so it runs after
                // this callback, when the new page is current, and clearHistoryTask updates the
                // buttons itself.
                if (clearHistoryOnFinish) {
                    // 清除主页地址加载之前的所有历史记录
                    webView.post(clearHistoryTask);
                } else {
                    goBackButton.setEnabled(view.canGoBack());
                    goForwardButton.setEnabled(view.canGoForward());
                }
                // Reset after every finished page, so a flag set for one navigation never leaks
                // into the next.
                titleRefreshPending = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Nothing is shown once the Activity is finishing, since a dialog cannot be shown
                // over it then.
                if (!((Activity) CommonWebLayout.this.context).isFinishing()) {
                    showLoading(CommonWebLayout.this.context.getString(R.string.dcn_forum_web_loading));
                    // Case-insensitive match of the starting URL against every tab; if several
                    // tabs share a URL, the last one's title is kept.
                    for (int i = 0, N = tabs.size(); i < N; i++) {
                        WebTab tab = tabs.get(i);
                        if (url.equalsIgnoreCase(tab.url)) {
                            CommonWebLayout.this.title = tab.title;
                        }
                    }
                }
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	super.onReceivedError(view, errorCode, description, failingUrl);
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            	// Falls through to the default WebViewClient handling.
            	super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Context context = view.getContext();
                boolean handled = false;
                // Payment-result URLs close the dialog; the three payment URL types start their
                // flows. Each handler returns true, so the WebView does not load those URLs; any
                // other URL returns false and loads normally.
                if(url.contains("djpaymentresult://success")
    					|| url.contains("djpaymentresult://fail")
    					|| url.contains("djpaymentresult://wait")) {
    				handled = dismissDialog();
    			} else if(url.contains("alipayclient.do")) {
                    handled = handleAliPayUrl(context, url);
                } else if(url.contains("upmpclient.do")) {
                    handled = handleUnionPayUrl(context, url);
                } else if(url.contains("nfcclient.do")) {
					handled = handleNfcUrl(context, url);
				}
                return handled;
            }
            
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 不用实现，用titleRefreshPending合法性来确定设置哪个title
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Mirrors onPageFinished's title trimming at 100% progress while the WebView is
                // visible, covering in-page jumps; unlike it, an empty title leaves the current
                // text alone and the stored tab title is not used.
                if (newProgress >= 100) {
                    if (Util.hasKitKat()
                            && CommonWebLayout.this.titleRefreshPending
                            && webView.getVisibility() == View.VISIBLE) { // 当内部跳转的时候使用此种方式进行设置文字
                        String pageTitle = view.getTitle();
                        if (!TextUtils.isEmpty(pageTitle)) {
                            int index = pageTitle.indexOf("_");
                            if (index > 0) {
                                pageTitle = pageTitle.substring(0, index);
                            }
                            setTitle(pageTitle);
                        }
                    }
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final JsResult result) {
                // The alert cannot be dismissed by the back key, so the page waits until the
                // button is pressed, which completes the JsResult.
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        result.cancel();
                                    }
                                }).setCancelable(false).create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                    String message, final JsResult result) {
                // Confirm reports true only for the positive button; the dialog is not cancelable,
                // so one of the two buttons always completes the result.
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        result.cancel();
                                    }
                                }).setCancelable(false).create().show();
                return true;
            }

            // 设置响应js 的Prompt事件
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                    String defaultValue, final JsPromptResult result) {
                // The field starts with the page's default value; the padding is Util.getInt's
                // value for 10 on every side.
                final EditText text = new EditText(view.getContext());
                text.setText(defaultValue);
                text.setPadding(Util.getInt(view.getContext(), 10), Util.getInt(view.getContext(), 10),
                        Util.getInt(view.getContext(), 10), Util.getInt(view.getContext(), 10));

                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setView(text)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        String input = text.getText()
                                                .toString();
                                        // Empty input confirms with no value rather than an empty
                                        // string; the negative button cancels.
                                        if (!TextUtils.isEmpty(input)) {
                                            result.confirm(input);
                                        } else {
                                            result.confirm();
                                        }
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        result.cancel();
                                    }
                                }).setCancelable(false).create().show();

                return true;
            }
        });
        // Exposes an AndroidObject to page scripts under the name "androidtojs".
        webView.addJavascriptInterface(new AndroidObject(), "androidtojs");
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the page closes an open navigation menu and unchecks the setting
                // box; returning false lets the WebView still handle the touch.
                if (navMenu.getVisibility() == View.VISIBLE) {
                    navMenu.setVisibility(View.GONE);
                    settingCheckBox.setChecked(false);
                }
                return false;
            }
        });
        // Loads before the tabs are built; if a tab's URL matches, checking it in initTitleTabs
        // loads the same URL again through onCheckedChanged.
        webView.loadUrl(this.url);
        // Needs webView already assigned, because checking the matching tab calls
        // onCheckedChanged, which loads through it.
        initTitleTabs();
        footerBar = (LinearLayout) rootLayout
                .findViewById(R.id.dcn_ll_web_footer_bar);
        goBackButton = (ImageView) rootLayout
                .findViewById(R.id.dcn_footerbar_iv_go_back);
        goBackButton.setOnClickListener(this);
        homeButton = (ImageView) rootLayout
                .findViewById(R.id.dcn_footerbar_iv_home);
        homeButton.setOnClickListener(this);
        refreshButton = (ImageView) rootLayout
                .findViewById(R.id.dcn_footerbar_iv_refresh);
        refreshButton.setOnClickListener(this);
        goForwardButton = (ImageView) rootLayout
                .findViewById(R.id.dcn_footerbar_iv_go_forward);
        goForwardButton.setOnClickListener(this);
        // The dialog's back key first walks the page history; returning false when there is none
        // lets the dialog handle back itself.
        this.dialog.setOnBackListener(new OnBackListener() {

            @Override
            public boolean onBack() {
                boolean handled = false;
                if (webView != null && webView.canGoBack()) {
                    // Marks the next finished page to refresh the title, since going back does not
                    // pass through a tab.
                    titleRefreshPending = true;
                    webView.goBack();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Inverted: true hides the menu group entirely (GONE) and false shows it; null is ignored.
     */
    private void setMenuGroupVisible(boolean visible) {
        if (menuGroup != null) {
            menuGroup.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Set while an Alipay data request is outstanding; each of the callbacks below clears it.
     */
    boolean aliPayInProgress = false;

    /**
     * 判断有无支付宝支付的内容
     */
    final boolean handleAliPayUrl(Context context, String url) {
        // replace removes every occurrence of the prefix; a URL without it is kept whole and
        // appended to the request as is.
        String param = url.replace(ALIPAY_SCHEME_PREFIX, "");

        try {
            // Turns a string whose chars each hold one UTF-8 byte back into text: the bytes C3 A9
            // read as "Ã©" become "é". On failure the undecoded text is used.
            param = new String(param.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A second Alipay URL while one request is outstanding only closes the loading dialog.
        if (aliPayInProgress) { //如果上一次的请求对话框还存在 就不再请求
            dismissLoading();
        } else {
            // Without a network no request is sent, but the URL is still reported as handled.
            if(!Util.checkNet(context)){
                dismissLoading();
            }else{
                aliPayInProgress = true;
                // The stripped URL text sits between the act parameter and ApiConfig's common
                // parameters, so it must form valid query pairs.
                String aliPayAddress = ApiConfig.getAlipayServerUrl() + "?act=getquickpay_alipay&"
                        + param + ApiConfig.getCommonParams();
                new HttpRequester().request(aliPayAddress,new HttpCallback() {
                    
                    @Override
                    public void onFinish() {
                        // Clears the loading dialog and the busy flag whatever the outcome.
                        super.onFinish();
                        dismissLoading();
                        aliPayInProgress = false;
                    }

                    @Override
                    public void onSuccess(String content) {
                        // Cleared before starting payment so a later Alipay URL can request again;
                        // empty content starts nothing.
                        aliPayInProgress = false;
                        if (!TextUtils.isEmpty(content)) {
                            // Stored in the static field because startAliPay reads it from its
                            // worker thread instead of taking an argument.
                            aliPayParameters = content;
                            startAliPay();
                        }
                    }

                    @Override 
                    public void onFailure(Throwable error, String msg) {
                        super.onFailure(error, msg);
                        dismissLoading();
                        aliPayInProgress = false;
                    }
                });
            }
        }

        // Always true, so the WebView never loads an Alipay URL, even when no request was sent.
        return true;
    }

    boolean clearHistoryOnFinish = false;
    /**
     * Posted by onPageFinished; clearHistory drops the entries before the current page, so after a
     * tab switch or home, back cannot return to earlier pages. The flag reset and button updates
     * run after the clear so the buttons match the trimmed history.
     */
    Runnable clearHistoryTask = new Runnable() {

        @Override
        public void run() {
            webView.clearHistory();
            clearHistoryOnFinish = false;
            goBackButton.setEnabled(webView.canGoBack());
            goForwardButton.setEnabled(webView.canGoForward());
        }
    };

    /**
     * 设置ACTIONBAR里的未读消息
     */
    private void updateMsgCount(int num) {
        // Same rule as the constructor: the badge is visible only for a count above zero.
        if (msgCountView != null) {
            msgCountView.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Set while a UnionPay data request is outstanding; onSuccess, onFailure and onFinish each
     * clear it.
     */
    boolean unionPayInProgress = false;

    /**
     * 判断有无银联支付的内容
     */
    final boolean handleUnionPayUrl(Context context, String url) {
        // Same prefix removal and UTF-8 re-decoding as the Alipay path; any exception keeps the
        // undecoded text.
        String param = url.replace(UNIONPAY_SCHEME_PREFIX, "");

        try {
            param = new String(param.getBytes("ISO-8859-1"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A busy flag or no network skips the request silently; the URL is still reported handled.
        if (!unionPayInProgress && Util.checkNet(context)) {
            unionPayInProgress = true;

            String unionPayAddress = ApiConfig.getPayServerUrl()
                    + "?act=getquickpay_udpay&" + param + ApiConfig.getCommonParams();
            new HttpRequester().request(unionPayAddress,new HttpCallback() {
                @Override
                public void onSuccess(String content) {
                    unionPayInProgress = false;
                    if (!TextUtils.isEmpty(content)) {
                        unionPayTn = content;
                        // Launches the UnionPay PayActivity with the returned content as the
                        // transaction argument; empty content starts nothing.
                        UPPayAssistEx.startPayByJAR((Activity) CommonWebLayout.this.context,
                                PayActivity.class, null, null, unionPayTn,
                                unionPayEnvMode);
                    }
                }
                @Override 
                public void onFailure(Throwable error, String msg) {
                    super.onFailure(error, msg);
                    unionPayInProgress = false;
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                    unionPayInProgress = false;
                }
            });
        }
        // Always true, so the UnionPay URL itself is never loaded.
        return true;
    }

    /**
     * One LoadingDialog is created on first use and reused; later calls only change its message
     * and show it if it is hidden.
     */
    private void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            // Cancelling the loading dialog reloads the page, turns network image blocking off,
            // and reopens the host dialog if it is no longer showing.
            loadingDialog.setOnCancelListener(new OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    webView.reload();
                    webView.getSettings().setBlockNetworkImage(false);
                    if (!CommonWebLayout.this.dialog.isShowing()) {
                        CommonWebLayout.this.dialog.show();
                    }
                }
            });
        }
        loadingDialog.setMessage(msg);
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }
    
    /**
     * Does nothing when no loading dialog was ever created or it is already hidden.
     */
    final void dismissLoading() {
    	if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }



     /**
     * 开始支付宝支付
     */
    public final void startAliPay() {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread rather than
        // the caller's.
        new Thread( new Runnable() {  
            public void run() {   
                PayTask alipay = new PayTask((Activity) context);

                String result = alipay.pay(aliPayParameters);
                
                PayResult payResult = new PayResult(result);  
                // Only a status of "8000" leaves the host dialog open; "9000" and every other
                // value, including a missing one, close it.
                String resultStatus = payResult.resultStatus;
                // 判断resultStatus 为"9000"则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    dismissDialog();
                } else if(!TextUtils.equals(resultStatus, "8000")) {
                    dismissDialog();
                }  
            }  
        }).start();
        // Runs at once on the calling thread, while the payment thread is still working.
        dismissLoading();
    }



    /**
     * Always returns true so shouldOverrideUrlLoading treats payment-result URLs as handled even
     * when the dialog is already closed.
     */
    private boolean dismissDialog() {
    	if (dialog != null && dialog.isShowing()) {
    		dialog.dismiss();
    	}
    	return true;
    }

    /**
     * Set while an NFC payment request is outstanding; onSuccess, onFailure and onFinish each
     * clear it.
     */
    boolean nfcPayInProgress = false;

    /**
     * 判断有无nfc支付的内容
     */
    final boolean handleNfcUrl(Context context, String url) {
		// Unlike the other two payment paths, no prefix is removed: the whole re-decoded URL is
		// placed into the query. If re-decoding fails, param stays null and "null" is appended.
		String param = null;
		try {
			param = new String(url.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A busy flag or no network skips the request; the URL is still reported handled.
		if (!nfcPayInProgress && Util.checkNet(context)) {			
			nfcPayInProgress = true;
			String nfcPayAddress = ApiConfig.getPayServerUrl() + "?act=getquickpay_nfc&" + param +  ApiConfig.getCommonParams();
			new HttpRequester().request(nfcPayAddress, new HttpCallback() {
				@Override
				public void onFinish() {
					super.onFinish();
					nfcPayInProgress = false;
				}

				@Override
				public void onSuccess(String content) {
					nfcPayInProgress = false;
					if (!TextUtils.isEmpty(content)) {	    				
						try {
							// The response is URL-decoded, parsed as JSON and serialized again
							// before being passed to WepayPlugin; any parse or launch exception is
							// printed and ignored.
							JSONObject params = new JSONObject(URLDecoder.decode(content));
							// The context must be an SdkActivity here, a stricter requirement than
							// the Activity the other paths need.
							WepayPlugin.genWepayPayRequestJar((SdkActivity) CommonWebLayout.this.context, SdkActivity.class, params.toString(), true);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String msg) {
					super.onFailure(error, msg);
					nfcPayInProgress = false;
				}
			});
		}
		// Always true, so the NFC URL is never loaded by the WebView.
		return true;
	}
    
    /** 初始化处理View发来的消息的handler对象 */
    private void initHandler() {
        // Builds the same resize handler as the constructor: shrink hides the menu group, grow
        // shows it.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case MSG_RESIZE_GROW:
                case MSG_RESIZE_SHRINK:
                    setMenuGroupVisible(msg.what == MSG_RESIZE_SHRINK);
                    break;
                }

                return true;
            }
        });
    }

    /** 初始化布局 */
    @SuppressWarnings("deprecation")
    private void initLayout() {
        // Inflates the root layout and installs the same resize rule as the constructor, then
        // wires the views in order.
        rootLayout = (ResizeLinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.dcn_common_web, null);

        final int systemHeight = context.getResources().getDisplayMetrics().heightPixels;
        rootLayout.onResizeListener = new OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                if (titleBarVisible && h != systemHeight && oldh != systemHeight
                        && w == oldw) {
                    int what = MSG_RESIZE_GROW;
                    if (h < oldh) {                        
                        what = MSG_RESIZE_SHRINK;
                    }
                    if(handler != null) {
                    	handler.obtainMessage(what).sendToTarget();
                    }
                }
            }
        };

        // The web view must be set up before initTitleTabs, because checking a matching tab loads
        // its URL through webView.
        initActionBar();
        initWebView();
        initTitleTabs();
        initFooterBar();
    }

    /** 初始化头部动作条 */
    private void initActionBar() {
        // Wires the action bar, badge and navigation menu exactly as the constructor does, reading
        // url and title from the fields.
        menuGroup = rootLayout.findViewById(R.id.dcn_actionbar_menu_group);
        menuGroup.setOnClickListener(this);
        rootLayout.findViewById(R.id.dcn_actionbar_btn_back_game)
                .setOnClickListener(this);
        titleView = (TextView) rootLayout
                .findViewById(R.id.dcn_actionbar_tv_title);
        msgCountView = (TextView) rootLayout
                .findViewById(R.id.dcn_actionbar_tv_count);
        titleView.setText(title);
        if (showMenuGroup) {
            int msgCount = Dorrevik.getInstance().getNewMsgNum();
            if (msgCountView != null) {
                msgCountView.setVisibility(msgCount > 0 ? View.VISIBLE
                        : View.INVISIBLE);
            }
        }
        menuGroup.setVisibility(showMenuGroup ? View.VISIBLE : View.INVISIBLE);

        navMenu = (CommonNavigationMenu) rootLayout
                .findViewById(R.id.dcn_nav_menu);
        navMenu.setCurrentUrl(url);
        navMenu.setOnMenuItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                WebTab tab = (WebTab) view.getTag();
                Intent intent = new Intent(context,
                        SdkActivity.class);
                if (tab.url.startsWith("sdk_msg")) {
                    intent.putExtra("KEY_POSITION", SdkActivity.POSITION_MSG);
                } else {
                    intent.putExtra("KEY_POSITION", SdkActivity.POSITION_WEB);
                    intent.putExtra("KEY_LINK", tab.url);
                    intent.putExtra("KEY_TITLE", tab.title);
                    intent.putExtra("KEY_SHOW_TITLE_BAR", false);
                }
                context.startActivity(intent);
                navMenu.setVisibility(View.GONE);
                settingCheckBox.setChecked(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 200);
            }
        });

        settingCheckBox = (CheckBox) rootLayout
                .findViewById(R.id.dcn_actionbar_iv_setting);
    }

    /** 初始化网页加载内容 */
    @SuppressWarnings("deprecation")
    private void initWebView() {
        // Applies the same WebView settings, clients, script bridge and touch rule as the
        // constructor, then loads url.
        webView = (WebView) rootLayout.findViewById(R.id.dcn_common_wv_content);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        String ua = settings.getUserAgentString();
        ua = ua.replace("Mozilla/5.0", "");
        settings.setUserAgentString(ua);

        if (Util.hasConnectedNetwork(context)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoading();
                if (Util.hasKitKat()) { // 4.4以上需要特殊处理
                    if (titleRefreshPending) {
                        if (!TextUtils.isEmpty(CommonWebLayout.this.title)) {
                            setTitle(CommonWebLayout.this.title);
                            CommonWebLayout.this.title = "";
                        } else {
                            String pageTitle = view.getTitle();
                            if (!TextUtils.isEmpty(pageTitle)) {
                                int index = pageTitle.indexOf("_");
                                if (index > 0) {
                                    pageTitle = pageTitle.substring(0, index);
                                }
                                setTitle(pageTitle);
                            } else {
                                setTitle(null);
                            }
                        }
                    }
                }
                if (clearHistoryOnFinish) {
                    // 清除主页地址加载之前的所有历史记录
                    webView.post(clearHistoryTask);
                } else {
                    goBackButton.setEnabled(view.canGoBack());
                    goForwardButton.setEnabled(view.canGoForward());
                }
                titleRefreshPending = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!((Activity) context).isFinishing()) {
                    showLoading(context.getString(R.string.dcn_forum_web_loading));
                    for (int i = 0, N = tabs.size(); i < N; i++) {
                        WebTab tab = tabs.get(i);
                        if (url.equalsIgnoreCase(tab.url)) {
                            title = tab.title;
                        }
                    }
                }
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	super.onReceivedError(view, errorCode, description, failingUrl);
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            	super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Context context = view.getContext();
                boolean handled = false;
                if(url.contains("djpaymentresult://success")
    					|| url.contains("djpaymentresult://fail")
    					|| url.contains("djpaymentresult://wait")) {
    				handled = dismissDialog();
    			} else if(url.contains("alipayclient.do")) {
                    handled = handleAliPayUrl(context, url);
                } else if(url.contains("upmpclient.do")) {
                    handled = handleUnionPayUrl(context, url);
                } else if(url.contains("nfcclient.do")) {
					handled = handleNfcUrl(context, url);
				}
                return handled;
            }
            
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 不用实现，用titleRefreshPending合法性来确定设置哪个title
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Same rule as the constructor's onProgressChanged: at full progress on KitKat and
                // later, with a refresh pending and the view visible, the trimmed page title is
                // shown.
                if (newProgress >= 100 && Util.hasKitKat()) {
                    if (titleRefreshPending
                            && webView.getVisibility() == View.VISIBLE) { // 当内部跳转的时候使用此种方式进行设置文字
                        String pageTitle = view.getTitle();
                        if (!TextUtils.isEmpty(pageTitle)) {
                            int index = pageTitle.indexOf("_");
                            if (index > 0) {
                                pageTitle = pageTitle.substring(0, index);
                            }
                            setTitle(pageTitle);
                        }
                    }
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        result.cancel();
                                    }
                                }).setCancelable(false).create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                    String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        result.cancel();
                                    }
                                }).setCancelable(false).create().show();
                return true;
            }

            // 设置响应js 的Prompt事件
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                    String defaultValue, final JsPromptResult result) {
                final EditText text = new EditText(view.getContext());
                text.setText(defaultValue);
                text.setPadding(Util.getInt(view.getContext(), 10), Util.getInt(view.getContext(), 10),
                        Util.getInt(view.getContext(), 10), Util.getInt(view.getContext(), 10));

                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setView(text)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        String input = text.getText()
                                                .toString();
                                        if (!TextUtils.isEmpty(input)) {
                                            result.confirm(input);
                                        } else {
                                            result.confirm();
                                        }
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        result.cancel();
                                    }
                                }).setCancelable(false).create().show();

                return true;
            }
        });
        webView.addJavascriptInterface(new AndroidObject(), "androidtojs");
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (navMenu.getVisibility() == View.VISIBLE) {
                    navMenu.setVisibility(View.GONE);
                    settingCheckBox.setChecked(false);
                }
                return false;
            }
        });
        // Loads the current url field, so any tab change made before this call decides the first
        // page.
        webView.loadUrl(url);
    }

    /** 初始化标题标签栏 */
    private void initTitleTabs() {
        // Fills the radio group with one button per stored tab; with no tabs the group just gets
        // its visibility set.
        titleRadioGroup = (RadioGroup) rootLayout
                .findViewById(R.id.dcn_rg_web_title_bar);
        LayoutInflater inflater = LayoutInflater.from(context);
        int N = tabs.size();
        if (N > 0) {
            int width = computeItemWidth(N);
            // The underline drawable is three fifths of the tab width: 270 px tabs get a 162 px
            // line.
            int bitmapWidth = width * 3 / 5;
            // Line height is Util.getInt's value for 5.
            int bitmapHeight = Util.getInt(context, 5);

            for (int i = 0; i < N; i++) {
                WebTab tab = tabs.get(i);

                RadioButton button = (RadioButton) inflater.inflate(
                        R.layout.dcn_web_title_bar_item, null);
                // Button ids are the tab indexes 0 to N-1, which keeps them apart inside the
                // group.
                button.setId(i);
                button.setLayoutParams(new RadioGroup.LayoutParams(width,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                // getDrawable gives each button its own Drawable object, so setting bounds on one
                // does not change another.
                Drawable bottomDrawable = resources.getDrawable(R.drawable.dcn_web_title);
                bottomDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                button.setCompoundDrawables(null, null, null, bottomDrawable);

                button.setText(tab.title);
                button.setTag(tab);
                button.setOnCheckedChangeListener(this);

                // The listener is already set, so checking the tab whose URL matches url (ignoring
                // case) triggers onCheckedChanged, which reloads that URL and marks history for
                // clearing.
                if (url.equalsIgnoreCase(tab.url)) {
                    button.setChecked(true);
                }

                titleRadioGroup.addView(button);
            }
        }
        // The group is hidden unless titleBarVisible is set; the constructor sets it false.
        titleRadioGroup.setVisibility(titleBarVisible ? View.VISIBLE : View.GONE);
    }

    /** 初始化底部动作条 */
    private void initFooterBar() {
        // Looks up the four footer buttons and makes this object their click listener, as the
        // constructor does.
        footerBar = (LinearLayout) rootLayout
                .findViewById(R.id.dcn_ll_web_footer_bar);
        goBackButton = (ImageView) rootLayout
                .findViewById(R.id.dcn_footerbar_iv_go_back);
        goBackButton.setOnClickListener(this);
        homeButton = (ImageView) rootLayout
                .findViewById(R.id.dcn_footerbar_iv_home);
        homeButton.setOnClickListener(this);
        refreshButton = (ImageView) rootLayout
                .findViewById(R.id.dcn_footerbar_iv_refresh);
        refreshButton.setOnClickListener(this);
        goForwardButton = (ImageView) rootLayout
                .findViewById(R.id.dcn_footerbar_iv_go_forward);
        goForwardButton.setOnClickListener(this);
    }

    /**
     * 设置窗口标题内容
     */
    public final void setTitle(String title) {
        // Null or empty text clears the title; nothing happens before the title view exists.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 获取窗口视图对象
     */
    public final View getView() {
        // The caller places this view in the host dialog; it holds every view this class builds.
        return rootLayout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        // Unchecking is ignored; only a RadioButton becoming checked switches pages.
        if (isChecked) {
            if (buttonView instanceof RadioButton) {
                WebTab tab = (WebTab) buttonView.getTag();
                // The history clear is marked and any pending clear removed so only the one run
                // after the new page finishes takes effect.
                clearHistoryOnFinish = true;
                webView.removeCallbacks(clearHistoryTask);
                // url becomes the tab's URL, so the home button later reloads the tab last chosen.
                url = tab.url;
                webView.loadUrl(url);
                setTitle(tab.title);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Dispatches on the clicked view's id across the action bar and footer buttons registered
        // above.
        int id = v.getId();
        if (id == R.id.dcn_actionbar_btn_back_game) {
        	// The back-to-game button closes the loading dialog first, then the host dialog if it
        	// is showing.
        	dismissLoading();
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        } else if (id == R.id.dcn_actionbar_menu_group) {
            // Toggles the navigation menu, keeps the setting box checked only while the menu
            // shows, and has the menu refresh itself.
            navMenu.setVisibility(navMenu.getVisibility() == View.VISIBLE ? View.GONE
                    : View.VISIBLE);
            settingCheckBox
                    .setChecked(navMenu.getVisibility() == View.VISIBLE);
            navMenu.refresh();
        } else if (id == R.id.dcn_footerbar_iv_go_back) {
            // Back and forward set titleRefreshPending so onPageFinished updates the title for the
            // page they reach.
            titleRefreshPending = true;
            webView.goBack();
        } else if (id == R.id.dcn_footerbar_iv_home) {
            // Home reloads the current url and clears earlier history once it finishes, leaving
            // back disabled.
            clearHistoryOnFinish = true;
            webView.loadUrl(url);
        } else if (id == R.id.dcn_footerbar_iv_refresh) {
            // Reload leaves both flags alone, so the title and history stay as they are.
            webView.reload();
        } else if (id == R.id.dcn_footerbar_iv_go_forward) {
            titleRefreshPending = true;
            webView.goForward();
        }
    }

}

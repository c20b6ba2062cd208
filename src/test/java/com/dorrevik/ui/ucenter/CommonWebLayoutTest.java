/*
 * Each test builds the game activity to set the platform up, then opens SdkActivity at position 11
 * with a link and a title. It takes the latest dialog, its WebView and that WebView's clients, and
 * drives their callbacks and views directly. The checks cover titles, dialogs, started intents,
 * toasts and the requests a LocalServer records. Payment tests point the "dorrevik.server" system
 * property at that server and wait for log lines from the payment classes, idling the paused main
 * looper while background work finishes. tearDown undoes the shared state the tests touch: the
 * database helper, the server property, PayTask's result status and the default uncaught-exception
 * handler.
 */
package com.dorrevik.ui.ucenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorrevik.Dorrevik;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.util.R;
import com.dorrevik.widget.base.BaseDialog;
import com.dorrevik.widget.dialog.LoadingDialog;
import com.landero.bladebeauty.dorrevik.LocalServer;
import com.landero.bladebeauty.dorrevik.Unity3DActivity;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** CommonWebLayout's jobs, through SdkActivity started as the navigation menu starts it. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebLayoutTest {
    /**
     * Opening link for most tests; getLastLoadedUrl is compared against it.
     */
    static final String LINK = "http://127.0.0.1/page";

    private Unity3DActivity game;
    private SdkActivity page;
    private BaseDialog dialog;
    private WebView web;
    private WebViewClient client;
    private WebChromeClient chrome;

    @Before
    public void setUp() {
        // DatabaseUtil keeps its helper in a static field, which is cleared here so that
        // getInstance builds a helper on this test's application context instead of reusing one
        // from an earlier test.
        ReflectionHelpers.setStaticField(DatabaseUtil.class, "instance", null);
        // The platform is set up as the game sets it up.
        game = Robolectric.buildActivity(Unity3DActivity.class).setup().get();
        // Runs the tasks the game activity posted during setup before any page is opened.
        idle();
    }

    @After
    public void tearDown() {
        // Closes the helper that addTab and the menu used, releasing the database before the next
        // test clears the singleton.
        DatabaseUtil.getInstance(game).close();
        System.clearProperty("dorrevik.server");
        PayTask.setResultStatus("6001");
        // The default uncaught-exception handler is process-wide, so it is cleared to keep it from
        // carrying into the next test.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    static void idle() {
        // Robolectric's main looper is paused, so posted work such as dialog dismiss callbacks
        // runs only when this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open(String link, String title) {
        Intent intent = new Intent(game, SdkActivity.class).putExtra("KEY_POSITION", 11)
                .putExtra("KEY_LINK", link).putExtra("KEY_TITLE", title);
        // setup() runs onCreate through onResume, by which time SdkActivity has shown its dialog,
        // so the latest dialog belongs to this page; each call replaces the fields read below.
        page = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        web = (WebView) dialog.findViewById(R.id.dcn_common_wv_content);
        // The clients are read back from the shadow so tests can call the layout's callbacks
        // directly, as a real page load would.
        client = shadowOf(web).getWebViewClient();
        chrome = shadowOf(web).getWebChromeClient();
    }

    View find(int id) {
        return dialog.findViewById(id);
    }

    String title() {
        return ((TextView) find(R.id.dcn_actionbar_tv_title)).getText().toString();
    }

    void addTab(int type, String title, String url) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("title", title);
        values.put("url", url);
        // Rows go straight into web_tab, and their insertion order is the rowid order in which
        // getWebTabs returns them.
        DatabaseUtil.getInstance(game).getWritableDatabase().insert("web_tab", null, values);
    }

    /** Idles the main looper until the tag has logged the message. */
    static void awaitLog(String tag, String message) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, for work on background threads to log its
        // message.
        for (int i = 0; i < 500; i++) {
            idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.equals(message)) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        fail("no log " + tag + ": " + message);
    }

    /** Idles the main looper until the page's dialog has gone, or two seconds have passed. */
    boolean awaitDismissed() throws InterruptedException {
        // Sleeps before each idle so a background thread can post the dismissal; the result is
        // false if the dialog is still up after the wait.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        return !dialog.isShowing();
    }

    @Test
    public void pageLoadsWithTitleAndLoadingDialog() {
        open(LINK, "Payment");
        assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
        assertEquals("Payment", title());
        // Starting a load should put up a LoadingDialog carrying the loading message, and
        // finishing the load should take it down.
        client.onPageStarted(web, LINK, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        assertEquals(page.getString(R.string.dcn_forum_web_loading),
                shadowOf((ProgressDialog) loading).getMessage());
        client.onPageFinished(web, LINK);
        assertFalse(loading.isShowing());
        // With no history yet, both footer arrows are disabled.
        assertFalse(find(R.id.dcn_footerbar_iv_go_back).isEnabled());
        assertFalse(find(R.id.dcn_footerbar_iv_go_forward).isEnabled());
        // After back or forward the pending title comes first, then the page's own up to "_"
        // (the shadow WebView's page title is its url).
        shadowOf(web).pushEntryToHistory("Shop_Home");
        shadowOf(web).pushEntryToHistory("Cart_Page");
        find(R.id.dcn_footerbar_iv_go_back).performClick();
        client.onPageFinished(web, "Shop_Home");
        assertEquals("Payment", title());
        find(R.id.dcn_footerbar_iv_go_forward).performClick();
        chrome.onProgressChanged(web, 100);
        assertEquals("Cart", title());
    }

    @Test
    public void footerButtonsAndBackKeyDriveTheWebView() {
        open(LINK, "Payment");
        // Two history entries give back and forward somewhere to go, so each click is counted.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/a");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/b");
        find(R.id.dcn_footerbar_iv_go_back).performClick();
        find(R.id.dcn_footerbar_iv_go_forward).performClick();
        find(R.id.dcn_footerbar_iv_refresh).performClick();
        // Loading another url first shows that the home button reloads the opening link rather
        // than keeping the last one.
        web.loadUrl("http://127.0.0.1/elsewhere");
        find(R.id.dcn_footerbar_iv_home).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(LINK, shadowOf(web).getLastLoadedUrl());

        // With history to go back to, the back key moves the WebView back and the dialog stays
        // open.
        shadowOf(web).setCanGoBack(true);
        dialog.onBackPressed();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertTrue(dialog.isShowing());
        // Without history the back key dismisses the dialog; idling delivers the dismiss callback,
        // which finishes the activity.
        shadowOf(web).setCanGoBack(false);
        dialog.onBackPressed();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void actionBarTogglesMenuShowsBadgeAndGoesBackToGame() {
        open(LINK, "Payment");
        // With no new messages the badge is INVISIBLE, keeping its space, rather than GONE.
        assertEquals(View.INVISIBLE, find(R.id.dcn_actionbar_tv_count).getVisibility());
        Dorrevik.getInstance().setNewMsgNum(2);
        // The page is opened again after the count is set, and the new page shows the badge.
        open(LINK, "Payment");
        assertEquals(View.VISIBLE, find(R.id.dcn_actionbar_tv_count).getVisibility());

        View menu = find(R.id.dcn_nav_menu);
        CheckBox setting = (CheckBox) find(R.id.dcn_actionbar_iv_setting);
        // Each click on the menu group toggles the navigation menu between VISIBLE and GONE, and
        // the setting checkbox with it.
        find(R.id.dcn_actionbar_menu_group).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(setting.isChecked());
        find(R.id.dcn_actionbar_menu_group).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(setting.isChecked());

        // The back-to-game button closes the dialog and, through its dismiss listener, the
        // activity.
        find(R.id.dcn_actionbar_btn_back_game).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void menuItemsOpenSdkActivityWithTheirTabs() {
        // Of the three rows, only the two of type 4 reach the menu; the "sdk_msg" url is expected
        // to open the message page instead of a web page.
        addTab(4, "论坛", "http://127.0.0.1/forum");
        addTab(3, "Other", "http://127.0.0.1/other");
        addTab(4, "消息", "sdk_msg");
        Dorrevik.getInstance().setNewMsgNum(2);
        open(LINK, "Payment");
        find(R.id.dcn_actionbar_menu_group).performClick();
        CommonNavigationMenu menu = (CommonNavigationMenu) find(R.id.dcn_nav_menu);
        assertEquals(2, menu.getAdapter().getCount());

        View forum = menu.getAdapter().getView(0, null, menu);
        assertEquals("论坛", ((TextView) forum).getText().toString());
        // Clicking a web tab starts another SdkActivity at position 11 with the tab's url and
        // title, and hides the menu.
        menu.performItemClick(forum, 0, 0);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SdkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("KEY_POSITION", 0));
        assertEquals("http://127.0.0.1/forum", next.getStringExtra("KEY_LINK"));
        assertEquals("论坛", next.getStringExtra("KEY_TITLE"));
        assertEquals(View.GONE, menu.getVisibility());
        // Advances the paused clock by 200 ms, after which the current page is expected to have
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(page.isFinishing());

        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(8, next.getIntExtra("KEY_POSITION", 0));
        // Building the started activity runs its position 8 branch, whose text view is the first
        // child of the dialog's content frame; with 2 new messages it shows the unread-count text
        // for 2.
        Robolectric.buildActivity(SdkActivity.class, next).setup();
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(page.getString(R.string.dcn_ucenter_unread_msg_cnt, 2),
                ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void pageOfATabChecksItAndTakesItsTitle() {
        addTab(4, "论坛", "http://127.0.0.1/forum");
        addTab(4, "活动", "http://127.0.0.1/events");
        // The link differs from the first tab's url only in case, yet the page should match that
        // tab: check its radio button, take its title instead of "Page", and load the stored
        // lowercase url.
        open("HTTP://127.0.0.1/FORUM", "Page");
        RadioGroup tabs = (RadioGroup) find(R.id.dcn_rg_web_title_bar);
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
        assertFalse(((RadioButton) tabs.getChildAt(1)).isChecked());
        assertEquals("论坛", title());
        assertEquals("http://127.0.0.1/forum", shadowOf(web).getLastLoadedUrl());
        // The menu marks its item once the ListView has laid it out.
        find(R.id.dcn_actionbar_menu_group).performClick();
        idle();
        CommonNavigationMenu menu = (CommonNavigationMenu) find(R.id.dcn_nav_menu);
        // Both tabs are laid out after the idle, and only the row for the open url is activated.
        assertEquals(2, menu.getChildCount());
        assertTrue(menu.getChildAt(0).isActivated());
        assertFalse(menu.getChildAt(1).isActivated());

        // A page started at a tab's url takes that tab's title once it has finished.
        client.onPageStarted(web, "http://127.0.0.1/events", null);
        find(R.id.dcn_footerbar_iv_go_forward).performClick();
        client.onPageFinished(web, "http://127.0.0.1/events");
        assertEquals("活动", title());
    }

    @Test
    public void paymentResultLinkClosesThePage() {
        open(LINK, "Payment");
        // A djpaymentresult link is consumed (true) and closes the page, while an ordinary http
        // link returns false so the WebView loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "djpaymentresult://success?order=1"));
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(page.isFinishing());
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/other"));
    }

    @Test
    public void aliPayLinkPaysAndItsStatusDecides() throws Exception {
        // The local server answers /alipay with an order string, and the system property points
        // the layout's requests at it.
        LocalServer server = new LocalServer().answer("/alipay", "partner=1&sign=abc");
        System.setProperty("dorrevik.server", server.url(""));
        try {
            // Each pair is the status PayTask reports and whether the page should close: 6001 and
            // 9000 close it, 8000 leaves it open.
            String[][] cases = { { "6001", "closes" }, { "9000", "closes" }, { "8000", "stays" } };
            for (String[] c : cases) {
                PayTask.setResultStatus(c[0]);
                // Clearing the log keeps awaitLog from matching the line left by the previous
                // case.
                ShadowLog.clear();
                open(LINK, "Payment");
                assertTrue(client.shouldOverrideUrlLoading(web, "http://quickpay_alipay:alipayclient.do?orderid=42"));
                // The pay call runs off the main thread; its log line shows that PayTask received
                // the server's answer unchanged.
                awaitLog("PayTask", "pay partner=1&sign=abc");
                // awaitDismissed is false when the dialog is still showing after two seconds,
                // which is the expected result for the staying case.
                assertEquals(c[0], "closes".equals(c[1]), awaitDismissed());
            }
            // The first recorded request carries act=getquickpay_alipay and the part of the link
            // after "quickpay_alipay:", followed by merchantid, appid and serverseqnum.
            assertEquals("GET /alipay?act=getquickpay_alipay&alipayclient.do?orderid=42"
                    + "&merchantid=YOUR_MERCHANT_ID&appid=YOUR_APP_ID&serverseqnum=1\n", server.requests.get(0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void unionPayAndNfcLinksHandTheirAnswerToThePlugin() throws Exception {
        // The same server path answers both payment links, and its answer is changed between them.
        LocalServer server = new LocalServer().answer("/pay", "TN123");
        System.setProperty("dorrevik.server", server.url(""));
        try {
            open(LINK, "Payment");
            assertTrue(client.shouldOverrideUrlLoading(web, "http://quickpay_udpay:upmpclient.do?orderid=7"));
            // The plugin is expected to receive the server's answer as tn, with mode 00; this link
            // is sent to the server from "upmpclient.do" on.
            awaitLog("UPPayAssistEx", "startPayByJAR tn=TN123 mode=00");
            assertTrue(server.requests.get(0).startsWith("GET /pay?act=getquickpay_udpay&upmpclient.do?orderid=7&merchantid="));

            // The answer is URL-encoded JSON, and the plugin's log shows it decoded; this link
            // goes to the server whole, scheme and host included.
            server.answer("/pay", URLEncoder.encode("{\"orderid\":\"9\"}", "UTF-8"));
            assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/nfcclient.do?orderid=9"));
            awaitLog("WepayPlugin", "genWepayPayRequestJar {\"orderid\":\"9\"}");
            assertTrue(server.requests.get(1).startsWith("GET /pay?act=getquickpay_nfc&http://127.0.0.1/nfcclient.do?orderid=9&merchantid="));

            // With no active network the link is still consumed, a no-network toast is shown, and
            // no request is sent: after 100 ms the server has still seen only two.
            shadowOf(page.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            assertTrue(client.shouldOverrideUrlLoading(web, "http://quickpay_udpay:upmpclient.do?orderid=8"));
            assertEquals(page.getString(R.string.dcn_no_network), ShadowToast.getTextOfLatestToast());
            Thread.sleep(100);
            assertEquals(2, server.requests.size());
        } finally {
            server.stop();
        }
    }

    /** A JsPromptResult whose confirmed text is kept in answer[0]; the shadow records a cancel. */
    static JsPromptResult result(final String[] answer) {
        return new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                // Confirming without text leaves getStringResult null, which shows up as
                // "confirmed:null".
                answer[0] = "confirmed:" + ((JsPromptResult) result).getStringResult();
            }
        });
    }

    static boolean cancelled(JsResult result) {
        return ((ShadowJsResult) Shadow.extract(result)).wasCancelled();
    }

    static AlertDialog clickLatest(int which) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(which).performClick();
        // Idles so the button's click handling and the dialog's dismissal run before the caller
        // checks results.
        idle();
        return alert;
    }

    @Test
    public void javaScriptAlertConfirmAndPromptAreAnswered() {
        open(LINK, "Payment");
        String[] answer = new String[1];
        JsPromptResult alert = result(answer);
        // The alert is handled (true) and shows the script's message, and its OK ends the result
        // with cancel.
        assertTrue(chrome.onJsAlert(web, LINK, "Hello", alert));
        assertEquals("Hello", shadowOf(clickLatest(DialogInterface.BUTTON_POSITIVE)).getMessage());
        assertTrue(cancelled(alert));

        // A confirm's OK confirms with no text, and its negative button cancels.
        chrome.onJsConfirm(web, LINK, "Sure?", result(answer));
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertEquals("confirmed:null", answer[0]);
        JsPromptResult confirm = result(answer);
        chrome.onJsConfirm(web, LINK, "Sure?", confirm);
        clickLatest(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled(confirm));

        // A prompt's OK confirms with the field's text, which starts as the default "7".
        chrome.onJsPrompt(web, LINK, "Name?", "7", result(answer));
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertEquals("confirmed:7", answer[0]);
        chrome.onJsPrompt(web, LINK, "Name?", "7", result(answer));
        // An emptied field confirms with no text, giving null rather than an empty string; the
        // negative button then cancels.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("");
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertEquals("confirmed:null", answer[0]);
        JsPromptResult refused = result(answer);
        chrome.onJsPrompt(web, LINK, "Name?", "7", refused);
        clickLatest(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled(refused));
    }

    @Test
    public void payResultParsesEachPart() {
        // Inner braces in result survive because it runs to the last "}", while status and memo
        // stop at their first "}".
        PayResult paid = new PayResult("resultStatus={9000};memo={ok};result={partner=\"1\"&a={b};c}");
        assertEquals("9000", paid.resultStatus);
        assertEquals("ok", paid.memo);
        assertEquals("partner=\"1\"&a={b};c", paid.result);
        // Keys absent from the string leave their fields null, and a null string leaves all three
        // null.
        PayResult partial = new PayResult("resultStatus={6001}");
        assertEquals("6001", partial.resultStatus);
        assertNull(partial.memo);
        assertNull(partial.result);
        assertNull(new PayResult(null).resultStatus);
    }
}

/*
 * Hosts one full-screen BaseDialog and ties the Activity's life to it. The KEY_POSITION extra
 * picks the dialog's content: either a web layout built from KEY_LINK and KEY_TITLE, or a text
 * with the unread message count. Dismissing the dialog finishes the Activity, and any other
 * position finishes it at once without showing anything.
 */
package com.dorrevik.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.ui.ucenter.CommonWebLayout;
import com.dorrevik.util.R;
import com.dorrevik.widget.base.BaseDialog;

/**
 * 平台页面的承载Activity，KEY_POSITION为11时显示网页，为8时显示消息中心；对话框关闭时结束
 */
public class SdkActivity extends Activity {

    /** 网页 */
    public static final int POSITION_WEB = 11;
    /** 消息中心 */
    public static final int POSITION_MSG = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        BaseDialog dialog = new BaseDialog(this);
        int position = intent.getIntExtra("KEY_POSITION", 0);
        if (position == POSITION_WEB) {
            dialog.setContentView(new CommonWebLayout(this, dialog,
                    intent.getStringExtra("KEY_LINK"), intent.getStringExtra("KEY_TITLE"), true)
                    .getView());
        } else if (position == POSITION_MSG) {
            Dorrevik dorrevik = Dorrevik.getInstance();
            // With no platform instance the count is 0, so the text falls back to the no-data
            // string; a count of 2 shows the unread-count string formatted with 2.
            int count = dorrevik == null ? 0 : dorrevik.getNewMsgNum();
            TextView text = new TextView(this);
            text.setGravity(Gravity.CENTER);
            text.setText(count > 0 ? getString(R.string.dcn_ucenter_unread_msg_cnt, count)
                    : getString(R.string.dcn_no_data));
            dialog.setContentView(text);
        } else {
            // Returning here skips the dismiss listener and show(), so the dialog built above is
            // never displayed.
            finish();
            return;
        }
        // Finishing on dismiss keeps the Activity, which has no content view of its own, from
        // staying open behind the closed dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}

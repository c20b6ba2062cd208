package com.landero.bladebeauty.dorrevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the game scripts' part, as the Unity engine (not rebuilt) would, on the activity
 * that Robolectric hosts, and prints what came back through UnityPlayer.UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptsExample {

	@Test
	public void run() throws Exception {
		Unity3DActivity activity = Robolectric.buildActivity(Unity3DActivity.class).setup().get();
		// Runs the tasks that activity setup posted to the main looper, so their callbacks have
		// landed before the scripts start calling in.
		shadowOf(Looper.getMainLooper()).idle();

		activity.GetDeviceInfomation();
		System.out.println("getCurrentSystemlanguage: " + activity.getCurrentSystemlanguage());
		activity.SetServerId("3", "1001", "s1");
		activity.ShowAlertDialog("Notice", "Start the game?", "OK", "Cancel");
		// Lets any posted work run, so getLatestAlertDialog returns the dialog that
		// ShowAlertDialog opened.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The engine reaches private methods too, as JNI does.
		Method exit = Unity3DActivity.class.getDeclaredMethod("dorrevikExit");
		exit.setAccessible(true);
		exit.invoke(activity);
		AlertDialog exitDialog = ShadowAlertDialog.getLatestAlertDialog();
		exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the exit button posted before the logs are printed and isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();

		// UnityPlayer.UnitySendMessage writes every message back to the scripts under this tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println(item.msg);
		}
		System.out.println("dorrevikExit: activity finishing = " + activity.isFinishing());
	}
}

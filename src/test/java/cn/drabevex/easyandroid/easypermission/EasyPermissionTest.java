/*
 * Drives EasyPermission's storage request under Robolectric, using BarHistoryActivity as host. The
 * test answers the system prompt by hand and records each callback in order. The first request
 * shows the ask alert, and a refusal reports denied and brings up the never-ask alert. On a new
 * screen the ask alert is skipped and a grant reports granted. A further request for the now
 * granted permission reports granted with no prompt at all.
 */
package cn.drabevex.easyandroid.easypermission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.drabevex.android.R;
import cn.drabevex.qrcode.barcreater.ui.BarHistoryActivity;

import java.util.ArrayList;
import java.util.List;

/** The storage request that Save makes on API 24 to 28. */
@RunWith(RobolectricTestRunner.class)
public class EasyPermissionTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Callback results in arrival order, kept across both activities in the test.
     */
    private final List<String> answers = new ArrayList<>();

    private void start(BarHistoryActivity activity) {
        // askAlertShowOnce(true) is what makes the second start skip the ask alert; one string
        // serves as the content of both alerts.
        EasyPermission.with(activity).permissions(STORAGE).askAlertShowOnce(true)
                .askAlertContent(R.string.easypermission_write_external_storage).neverAskAlertContent(R.string.easypermission_write_external_storage)
                .start(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, @NonNull String[] permissions) {
                        answers.add("granted");
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, @NonNull String[] permissions) {
                        answers.add("denied");
                    }
                });
        // Runs posted work so the dialog or permission request is in place before the test looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog showingDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null once the latest dialog is dismissed, so a dialog from an earlier step does not
        // count as showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void answer(BarHistoryActivity activity, int result) {
        // Replies to the last request the shadow recorded, after checking it was for storage, by
        // calling onRequestPermissionsResult as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksOnceThenRequestsAndReportsTheAnswer() {
        // setup takes the activity through create, start and resume so it can show dialogs.
        BarHistoryActivity activity = Robolectric.buildActivity(BarHistoryActivity.class).setup().get();
        start(activity);
        AlertDialog ask = showingDialog();
        assertEquals(activity.getString(R.string.easypermission_write_external_storage), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("denied"), answers);
        // Refused without a rationale to show: the never-ask alert explains it.
        showingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The system takes one request at a time per activity, so the next one comes from a new screen.
        activity = Robolectric.buildActivity(BarHistoryActivity.class).setup().get();
        start(activity);
        // The ask alert was already shown once, so this request goes straight to the system
        // prompt.
        assertEquals(null, showingDialog());
        // Grants the permission in the shadow too, so later checks see it as held.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("denied", "granted"), answers);

        // Already granted, so the callback fires at once with no new request to answer.
        start(activity);
        assertEquals(List.of("denied", "granted", "granted"), answers);
    }
}

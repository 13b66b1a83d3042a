/*
 * The chained setters after with configure the request, and they must be set before start. start
 * reports granted immediately if everything is already held. Otherwise it goes to request, either
 * directly or from the OK button of the explaining alert. request adds a headless RequestFragment
 * that holds this object and the callback. That fragment asks the system, removes itself when the
 * answer arrives, and reports either granted or denied. The shown-once flag for the alert is kept
 * in PreferencesUtils.
 */
package cn.drabevex.easyandroid.easypermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.util.PreferencesUtils;

/**
 * Asks for runtime permissions: an explaining alert first (once only, if askAlertShowOnce), then the
 * system request; a refusal with "don't ask again" shows the never-ask alert.
 */
public class EasyPermission {
    /**
     * A fixed code, used both for the system request and for the granted callback from start.
     */
    private static final int REQUEST_CODE = 20092;
    protected FragmentActivity activity;
    /**
     * Empty by default, so start with no permissions reports granted immediately.
     */
    protected String[] permissions = new String[0];
    protected boolean askAlertShowOnce;
    protected int askAlertContent;
    protected int neverAskAlertContent;

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode, @NonNull String[] permissions);

        void onPermissionDenied(int requestCode, @NonNull String[] permissions);
    }

    /**
     * True only when every permission is granted. An empty list gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for(String permission : permissions) {
            if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static EasyPermission with(FragmentActivity activity) {
        EasyPermission easyPermission = new EasyPermission();
        easyPermission.activity = activity;
        return easyPermission;
    }

    public EasyPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public EasyPermission askAlertShowOnce(boolean askAlertShowOnce) {
        this.askAlertShowOnce = askAlertShowOnce;
        return this;
    }

    public EasyPermission askAlertContent(int askAlertContent) {
        this.askAlertContent = askAlertContent;
        return this;
    }

    public EasyPermission neverAskAlertContent(int neverAskAlertContent) {
        this.neverAskAlertContent = neverAskAlertContent;
        return this;
    }

    public void start(final PermissionCallback callback) {
        if(hasPermissions(activity, permissions)) {
            callback.onPermissionGranted(REQUEST_CODE, permissions);
            return;
        }
        // The key joins the permissions in the order given, so the same permissions in another
        // order count as a separate request. For example, CAMERA then RECORD_AUDIO gives
        // "easypermission_asked_android.permission.CAMERA,android.permission.RECORD_AUDIO".
        String shownKey = "easypermission_asked_" + TextUtils.join(",", permissions);
        // With no alert text, or with askAlertShowOnce on and the alert already shown, the system
        // request starts directly.
        if(askAlertContent == 0 || (askAlertShowOnce && PreferencesUtils.get(activity, shownKey, false))) {
            request(callback);
            return;
        }
        // The flag is recorded before the alert is displayed, even when askAlertShowOnce is off,
        // so alerts shown earlier still count if the option is turned on later.
        PreferencesUtils.set(activity, shownKey, true);
        // The request only starts from the OK button. Closing the alert any other way calls
        // neither callback.
        EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(askAlertContent).positiveButton(R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
            @Override
            public void onClick(EasyAlertDialogFragment dialog, int button) {
                request(callback);
            }
        }).show(activity);
    }

    protected void request(PermissionCallback callback) {
        RequestFragment fragment = new RequestFragment();
        fragment.easyPermission = this;
        fragment.callback = callback;
        // commitNowAllowingStateLoss runs the add immediately rather than posting it, and is also
        // allowed after the activity state has been saved.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "EasyPermission").commitNowAllowingStateLoss();
    }

    /** Headless fragment that receives the system's answer. */
    public static class RequestFragment extends Fragment {
        /**
         * Plain fields set by request before the fragment is added. A fragment recreated by the
         * system has them null.
         */
        EasyPermission easyPermission;
        PermissionCallback callback;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no easyPermission set, the fragment removes itself without asking the system.
            if(easyPermission == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(easyPermission.permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Removed first, whatever the outcome, so a finished request leaves no fragment
            // behind.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Granted is decided by checking all configured permissions again, not by reading
            // grantResults.
            if(hasPermissions(requireContext(), easyPermission.permissions)) {
                callback.onPermissionGranted(requestCode, permissions);
                return;
            }
            boolean neverAsk = false;
            for(String permission : easyPermission.permissions) {
                // shouldShowRequestPermissionRationale returns false after a refusal with "don't
                // ask again", so one such permission is enough to set neverAsk.
                neverAsk |= !shouldShowRequestPermissionRationale(permission);
            }
            if(neverAsk && easyPermission.neverAskAlertContent != 0) {
                // The null listener means this button only closes the alert.
                EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(easyPermission.neverAskAlertContent).positiveButton(R.string.dialog_know, null).show(requireActivity());
            }
            // Denied is reported whether or not the alert was shown, with the permissions array
            // passed in by the system.
            callback.onPermissionDenied(requestCode, permissions);
        }
    }
}

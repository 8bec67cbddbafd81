package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions (runtime()) and opening a file for install (install()).
 */
public class PermissionRequest {
    /**
     * Must be an Activity whenever Runtime.start() has to ask, since it casts to one.
     */
    private final Context context;

    private PermissionRequest(Context context) {
        this.context = context;
    }

    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    public Runtime runtime() {
        return new Runtime();
    }

    public Install install() {
        return new Install();
    }

    public class Runtime {
        private String[] permissions;
        private PermissionAction<List<String>> granted;
        private PermissionAction<List<String>> denied;

        /**
         * Must be set before start(), which iterates the array.
         */
        public Runtime permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * Both actions must be set before start(). Either may be called, and neither is
         * null-checked.
         */
        public Runtime onGranted(PermissionAction<List<String>> action) {
            granted = action;
            return this;
        }

        public Runtime onDenied(PermissionAction<List<String>> action) {
            denied = action;
            return this;
        }

        /**
         * Runs onGranted at once when every permission is held; otherwise the activity asks for
         * them and onDenied gets the ones refused.
         */
        public void start() {
            List<String> missing = new ArrayList<String>();
            for (String permission : permissions) {
                if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                // Receives every requested permission, not only those that were missing.
                granted.onAction(Arrays.asList(permissions));
                return;
            }
            // A headless fragment carries the request, because only an Activity or a Fragment
            // receives onRequestPermissionsResult.
            ResultFragment fragment = new ResultFragment();
            fragment.request = this;
            // Only the missing permissions are asked for.
            fragment.missing = missing.toArray(new String[0]);
            ((Activity) context).getFragmentManager().beginTransaction().add(fragment, ResultFragment.TAG).commit();
        }

        /**
         * asked and results are parallel arrays. On success, granted gets the full original list,
         * including permissions that were already held.
         */
        void onResult(String[] asked, int[] results) {
            List<String> refused = new ArrayList<String>();
            for (int i = 0; i < asked.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    refused.add(asked[i]);
                }
            }
            if (refused.isEmpty()) {
                granted.onAction(Arrays.asList(permissions));
            } else {
                denied.onAction(refused);
            }
        }
    }

    /**
     * Receives the activity's answer to the permission request.
     */
    public static class ResultFragment extends Fragment {
        public static final String TAG = "permission_request";
        Runtime request;
        String[] missing;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Request code 1 is fixed. Each start() adds its own fragment for its own request.
            requestPermissions(missing, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment removes itself before reporting, so none lingers after the answer.
            getFragmentManager().beginTransaction().remove(this).commit();
            request.onResult(permissions, grantResults);
        }
    }

    public class Install {
        private File file;

        public Install file(File file) {
            this.file = file;
            return this;
        }

        /**
         * Opens the package file with the installer; from API 24 through the app's FileProvider.
         */
        public void start() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                // Gives the installer temporary read access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Needed so start() also works from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

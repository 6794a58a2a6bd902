/*
 * Turns package broadcasts into three callbacks that a subclass may override. The subclass calls
 * register once, and onReceive then sorts each broadcast into an add, an update or a removal. For
 * a replacing install, the REMOVED half is dropped and the ADDED half becomes the update. When
 * external storage becomes available, each app in the broadcast's list is reported as added.
 */
package com.cyvetec.comic.distribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Receiver for app installs, updates and removals. A replacing install arrives as
 * REMOVED(replacing) + ADDED(replacing) and is reported once, as onPackageUpdateFinished.
 */
abstract class PackageMonitor extends BroadcastReceiver {
    private Context registeredContext;

    /**
     * @param externalStorage also listen for apps on external storage becoming available
     */
    public void register(Context context, boolean externalStorage) {
        // registeredContext guards against registering the same receiver twice.
        if (registeredContext != null) {
            return;
        }
        registeredContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry the package name as a package: URI, so the filter only matches
        // them when it declares this scheme.
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
        if (externalStorage) {
            // Uses its own filter because this broadcast carries no data URI and would not match a
            // filter that requires the package scheme.
            IntentFilter sdFilter = new IntentFilter();
            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            context.registerReceiver(this, sdFilter);
        }
    }

    public void onPackageAdded(String packageName, int uid) {
    }

    public void onPackageUpdateFinished(String packageName, int uid) {
    }

    public void onPackageRemoved(String packageName, int uid) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing uid extra gives 0; for the storage broadcast, the same uid is passed along
        // with every package in the list.
        int uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            if (packages != null) {
                for (String pkg : packages) {
                    onPackageAdded(pkg, uid);
                }
            }
            return;
        }
        Uri data = intent.getData();
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        if (packageName == null) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // During an update the system sends both REMOVED and ADDED flagged as replacing; the
            // ADDED one becomes onPackageUpdateFinished, and the REMOVED one is dropped below.
            if (replacing) {
                onPackageUpdateFinished(packageName, uid);
            } else {
                onPackageAdded(packageName, uid);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            onPackageRemoved(packageName, uid);
        }
    }
}

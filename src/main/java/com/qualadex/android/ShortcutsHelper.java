/*
 * On Android 7.1 (API 25) and later, rebuilds the app's dynamic launcher shortcuts from the
 * navigation items in the group named "shortcuts". It loads the group, then its items, builds one
 * shortcut per item with a label, an optional rank, an optional icon and a deep-link intent, and
 * replaces the whole dynamic set in a single setDynamicShortcuts call. On older versions the
 * method does nothing.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.annotation.NonNull;

import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class ShortcutsHelper {
    /**
     * Action set on every shortcut intent, paired with the item's deep-link URI as the intent
     * data.
     */
    public static final String ACTION = "com.qualadex.crc.shortcuts";

    public static void updateShortcuts(@NonNull Context context) {
        Debug.v();

        // ShortcutManager and ShortcutInfo are only available from API 25 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                List<ShortcutInfo> shortcuts = new ArrayList<>();

                // Get navigation group
                final BaseAsset baseAsset = AssetHelper.loadNavigationGroupByName(context.getContentResolver(), "shortcuts");
                // If the group is missing, the list stays empty and the update below removes all
                // existing dynamic shortcuts.
                if (baseAsset != null) {
                    // Build shortcuts from navigation items
                    final List<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupId(context.getContentResolver(), baseAsset.getId(), null);
                    for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
                        Debug.v("Creating shortcut for navigation item: %s", navigationItemAsset);

                        // The item id is used as the shortcut id, so a given item keeps the same
                        // shortcut id across updates.
                        final ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, String.valueOf(navigationItemAsset.getId()));

                        // Set label
                        builder.setShortLabel(navigationItemAsset.getName());

                        // Set rank if an order value exists
                        if (navigationItemAsset.getOrder() > 0) {
                            builder.setRank(navigationItemAsset.getOrder());
                        }

                        // Set icon
                        final int navigationIconId = navigationItemAsset.getNavigationIconId();
                        if (navigationIconId != 0) {
                            // The drawable name is built from the icon id, for example id 5 gives
                            // "nav_icon_5"; a result of 0 means no such drawable, and the shortcut
                            // gets no icon.
                            final int iconResource = Utils.getResourceDrawableFromString(context, "nav_icon_" + navigationIconId);
                            if (iconResource != 0) {
                                builder.setIcon(Icon.createWithResource(context, iconResource));
                            }
                        }

                        // Set destination intent
                        builder.setIntent(new Intent(ACTION, Utils.createDeeplinkUri(navigationItemAsset)));

                        shortcuts.add(builder.build());
                    }
                }

                // Update shortcuts
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        }
    }
}

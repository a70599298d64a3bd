/*
 * Publishes three launcher shortcuts, toggle, start and stop, and each one sends its own action to
 * ExternalControlActivity. Nothing is published when hideAppIcon is set. The three builders differ
 * only in id, labels, icon, action and rank. Their list is handed to ShortcutManagerCompat in a
 * single call.
 */
package com.github.kr328.clash.util;

import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.github.kr328.clash.BaseActivity;
import com.github.kr328.clash.ExternalControlActivity;
import com.github.kr328.clash.common.constants.Intents;
import com.onevms.app.R;

import java.util.Arrays;
import java.util.List;

public abstract class Shortcuts {

    public static final void setupShortcuts(BaseActivity context, boolean hideAppIcon) {
            // With hideAppIcon true it returns before any shortcut call, so whatever dynamic
            // shortcuts an earlier call published are not touched here.
            if (hideAppIcon) return;

            // The id is a fixed string, so each run republishes the same shortcut instead of
            // adding a new one. NEW_TASK starts ExternalControlActivity in a task of its own. The
            // other two flags keep it out of recents and start it without a transition.
            ShortcutInfoCompat shortcutToggle = new ShortcutInfoCompat.Builder(context, "toggle_clash")
                    .setShortLabel(context.getString(R.string.shortcut_toggle_short))
                    .setLongLabel(context.getString(R.string.shortcut_toggle_long))
                    .setIcon(IconCompat.createWithResource(context.getResources(), context.getPackageName(), R.drawable.ic_toggle_all))
                    .setIntent(
                            new Intent(Intents.ACTION_TOGGLE_CLASH)
                                    .setClassName(context, ExternalControlActivity.class.getName())
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    )
                    .setRank(0)
                    .build();
            // Rank 1 places start between toggle (rank 0) and stop (rank 2) in the launcher's
            // list. Only the labels, icon and action differ from the toggle shortcut.
            ShortcutInfoCompat shortcutStart = new ShortcutInfoCompat.Builder(context, "start_clash")
                    .setShortLabel(context.getString(R.string.shortcut_start_short))
                    .setLongLabel(context.getString(R.string.shortcut_start_long))
                    .setIcon(IconCompat.createWithResource(context.getResources(), context.getPackageName(), R.drawable.ic_toggle_on))
                    .setIntent(
                            new Intent(Intents.ACTION_START_CLASH)
                                    .setClassName(context, ExternalControlActivity.class.getName())
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    )
                    .setRank(1)
                    .build();
            ShortcutInfoCompat shortcutStop = new ShortcutInfoCompat.Builder(context, "stop_clash")
                    .setShortLabel(context.getString(R.string.shortcut_stop_short))
                    .setLongLabel(context.getString(R.string.shortcut_stop_long))
                    .setIcon(IconCompat.createWithResource(context.getResources(), context.getPackageName(), R.drawable.ic_toggle_off))
                    .setIntent(
                            new Intent(Intents.ACTION_STOP_CLASH)
                                    .setClassName(context, ExternalControlActivity.class.getName())
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    )
                    .setRank(2)
                    .build();

            // The list order does not set the display order; the ranks given above do.
            List<ShortcutInfoCompat> shortcuts = Arrays.asList(shortcutToggle, shortcutStart, shortcutStop);

            // setDynamicShortcuts replaces the whole dynamic set with this list, so repeated calls
            // leave exactly these three rather than piling up copies.
            ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts);
    }
}

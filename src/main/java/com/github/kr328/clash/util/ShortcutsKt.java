package com.github.kr328.clash.util;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.github.kr328.clash.BaseActivity;
import com.github.kr328.clash.ExternalControlActivity;
import com.github.kr328.clash.common.constants.Intents;
import com.onevms.app.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class ShortcutsKt {

    public static final void setupShortcuts(BaseActivity context, boolean isKitKat) {
            if (isKitKat) return;

            ShortcutInfoCompat shortcutToggle = new ShortcutInfoCompat.Builder((Context) context, "toggle_clash")
                    .setShortLabel(context.getString(R.string.shortcut_toggle_short))
                    .setLongLabel(context.getString(R.string.shortcut_toggle_long))
                    .setIcon(IconCompat.createWithResource(context.getResources(), context.getPackageName(), R.drawable.ic_toggle_all))
                    .setIntent(
                            new Intent(Intents.ACTION_TOGGLE_CLASH)
                                    .setClassName((Context) context, ExternalControlActivity.class.getName())
                                    .addFlags(276889600)
                    )
                    .setRank(0)
                    .build();
            ShortcutInfoCompat shortcutStart = new ShortcutInfoCompat.Builder((Context) context, "start_clash")
                    .setShortLabel(context.getString(R.string.shortcut_start_short))
                    .setLongLabel(context.getString(R.string.shortcut_start_long))
                    .setIcon(IconCompat.createWithResource(context.getResources(), context.getPackageName(), R.drawable.ic_toggle_on))
                    .setIntent(
                            new Intent(Intents.ACTION_START_CLASH)
                                    .setClassName((Context) context, ExternalControlActivity.class.getName())
                                    .addFlags(276889600)
                    )
                    .setRank(1)
                    .build();
            ShortcutInfoCompat shortcutStop = new ShortcutInfoCompat.Builder((Context) context, "stop_clash")
                    .setShortLabel(context.getString(R.string.shortcut_stop_short))
                    .setLongLabel(context.getString(R.string.shortcut_stop_long))
                    .setIcon(IconCompat.createWithResource(context.getResources(), context.getPackageName(), R.drawable.ic_toggle_off))
                    .setIntent(
                            new Intent(Intents.ACTION_STOP_CLASH)
                                    .setClassName((Context) context, ExternalControlActivity.class.getName())
                                    .addFlags(276889600)
                    )
                    .setRank(2)
                    .build();

            List<ShortcutInfoCompat> shortcuts = CollectionsKt.listOf(new ShortcutInfoCompat[]{shortcutToggle, shortcutStart, shortcutStop});

            ShortcutManagerCompat.setDynamicShortcuts((Context) context, shortcuts);
    }
}

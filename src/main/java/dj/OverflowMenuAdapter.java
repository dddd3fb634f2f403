/*
 * Adapts a list of MenuItem2 objects to rows of the overflow menu list. Each item's type selects
 * both the view type and the layout: 1 is a separator, 3 uses the buy layout, and the rest use the
 * regular item layout. getView inflates a row only when none is recycled. It fills the title,
 * summary, ad mark and icon only for types 0, 3 and 4, and returns other rows as inflated.
 */
package dj;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import i18n.Strings;

import pf.CrashReporter;

import yo.app.R;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.ui.AndroidImages;

import app.menu.MenuItem2;

public class OverflowMenuAdapter extends BaseAdapter {
    /**
     * This is a raw list, so every element must be a MenuItem2 or the casts in getItemViewType and
     * getView throw ClassCastException.
     */
    private final List items;
    private final Activity activity;
    private LayoutInflater inflater;

    public OverflowMenuAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        // Item types must lie in 0 to 4, because the list requires getItemViewType to stay below
        // this count.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        MenuItem2 item = (MenuItem2) items.get(position);
        return item.type;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    private View inflateView(ViewGroup parent, int type) {
        int layoutResId = R.layout.overflow_menu_list_item;
        if (type == 1) {
            layoutResId = R.layout.overflow_menu_list_separator;
        } else if (type == 3) {
            layoutResId = R.layout.buy_unlimited_menu_list_item;
        }

        return inflater.inflate(layoutResId, parent, false);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem2 menuItem = (MenuItem2) items.get(position);

        // A recycled view is reused as is; the list passes only views of the same view type, so
        // its layout already matches menuItem.type.
        if (convertView == null) {
            convertView = inflateView(parent, menuItem.type);
        }

        // With no activity, the failure is reported and the row is returned without content.
        if (this.activity == null) {
            CrashReporter.Companion.recordException(new RuntimeException("Activity null"));
            return convertView;
        }

        // Only regular, buy and type 4 items carry title, summary and icon
        if (menuItem.type != 0 && menuItem.type != 3 && menuItem.type != 4) {
            return convertView;
        }

        TextView title = convertView.findViewById(R.id.title);
        TextView subtitle = convertView.findViewById(R.id.summary);
        ImageView icon = convertView.findViewById(R.id.icon);
        TextView emojiIcon = convertView.findViewById(R.id.emoji);

        // -1 marks an unset color; any other value is narrowed to an int color.
        if(menuItem.getBackgroundColor() != -1L) {
            convertView.setBackgroundColor((int) menuItem.getBackgroundColor());
        }

        if(menuItem.getTitleColor() != -1L) {
            title.setTextColor((int) menuItem.getTitleColor());
        }

        // The typeface is set in both branches because a recycled row may still be bold from a
        // sale item.
        if(menuItem.isOnSale) {
            title.setTypeface(null, Typeface.BOLD);
        }
        else {
            title.setTypeface(null, Typeface.NORMAL);
        }

        title.setText(menuItem.title);

        if (subtitle != null) {
            subtitle.setText(menuItem.subtitle);
        }

        boolean isAdNotification = false;

        // The notification item counts as an ad unless the remote config flag
        // "overflow_notification_not_ad" is true.
        if("notification".equals(menuItem.id)) {
            isAdNotification = !YoModel.remoteConfig.getBoolean("overflow_notification_not_ad");

        }

        if (menuItem.type == 3 || isAdNotification) {
            TextView adMark = convertView.findViewById(R.id.ad_mark);
            if (adMark != null) {
                String adMarkText = Strings.translate("Advertising");
                // When translate returns the English key unchanged, the shorter "Ad" is shown
                // instead.
                if ("Advertising".equals(adMarkText)) {
                    adMarkText = "Ad";
                }

                adMark.setText(adMarkText);
            }
        }

        // A non-null icon field holds emoji text, so the image view is hidden and the emoji view
        // shown; with a null icon it is the reverse.
        icon.setVisibility(menuItem.icon != null ? View.GONE : View.VISIBLE);
        if (emojiIcon != null) {
            emojiIcon.setVisibility(menuItem.icon == null ? View.GONE : View.VISIBLE);
        }
        if(menuItem.iconName != null) {
            int iconResId = AndroidImages.INSTANCE.get(menuItem.iconName);
            // Only plain type 0 items are tinted with the icon tint color. Highlighted items and
            // the "test" and "notification" entries keep their original colors.
            if(!menuItem.isHighlighted && menuItem.type == 0 && !"test".equals(menuItem.id) && !"notification".equals(menuItem.id)) {
                Drawable iconDrawable = xd.DrawableUtils.getTintedDrawable(activity, iconResId, ur.Colors.iconTint);
                icon.setImageDrawable(iconDrawable);
            }
            else {
                icon.setImageResource(iconResId);
            }
        }
        else if(menuItem.icon != null && emojiIcon != null) {
            emojiIcon.setText(menuItem.icon);
        }
        else {
            icon.setImageDrawable(null);
        }

        return convertView;
    }

}

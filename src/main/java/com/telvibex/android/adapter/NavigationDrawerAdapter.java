/*
 * Builds the navigation drawer rows: each position gets its label from the string array, and
 * positions 0 to 5 get a fixed icon. Row 4 also carries a notification badge. The adapter keeps
 * that row's counter view and the latest count, so setNotificationCounter updates the badge
 * whether it is called before or after the row is drawn.
 */
package com.telvibex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;

public class NavigationDrawerAdapter extends ArrayAdapter<String> {

    /**
     * Kept, together with the layout ids and the array, for getView, which inflates and fills rows
     * itself.
     */
    private Context context;
    private int resource;
    private int textViewResourceId;
    private String[] objects;
    /**
     * Counter view of the most recently bound row 4; null until that row is first bound.
     */
    private TextView notificationCounterTextView;
    /**
     * The latest count given. It starts at 0, which keeps the badge hidden.
     */
    private int notificationCounter;

    public NavigationDrawerAdapter(Context context, int resource,
                                   int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.resource = resource;
        this.objects = objects;
        this.textViewResourceId = textViewResourceId;
        notificationCounter = 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses the recycled view when there is one and inflates a new row only otherwise.
        View itemView = convertView;

        if (itemView == null) {
            // Requires the constructor's context to be an Activity; with any other context this
            // cast throws.
            LayoutInflater li = ((Activity) context).getLayoutInflater();
            itemView = li.inflate(resource, null);
        }

        // Icons depend only on position, so the label array must follow this order. Positions
        // above 5 get no icon set and keep whatever the reused view already showed.
        switch (position) {
            case 0:
                ((ImageView) itemView.findViewById(R.id.drawer_item_icon))
                        .setImageDrawable(context.getResources().getDrawable(R.drawable.drawer_gallery_icon));
                break;
            case 1:
                ((ImageView) itemView.findViewById(R.id.drawer_item_icon))
                        .setImageDrawable(context.getResources().getDrawable(R.drawable.drawer_newsfeed_icon));
                break;
            case 2:
                ((ImageView) itemView.findViewById(R.id.drawer_item_icon))
                        .setImageDrawable(context.getResources().getDrawable(R.drawable.drawer_howto_icon));
                break;
            case 3:
                ((ImageView) itemView.findViewById(R.id.drawer_item_icon))
                        .setImageDrawable(context.getResources().getDrawable(R.drawable.drawer_explore_icon));
                break;
            case 4:
                ((ImageView) itemView.findViewById(R.id.drawer_item_icon))
                        .setImageDrawable(context.getResources().getDrawable(R.drawable.drawer_notifications_icon));
                // Keeps row 4's counter view so setNotificationCounter can update the badge
                // without rebinding the list, and shows the count stored so far on it.
                notificationCounterTextView = ButterKnife.findById(itemView, R.id.notifications_counter);
                showNotificationCounter();
                break;
            case 5:
                ((ImageView) itemView.findViewById(R.id.drawer_item_icon))
                        .setImageDrawable(context.getResources().getDrawable(R.drawable.drawer_artists_icon));
                break;
            default:
                break;
        }

        ((TextView) itemView.findViewById(textViewResourceId)).setText(objects[position]);

        return itemView;
    }

    /**
     * Stores the count and updates the badge at once. While row 4 has not yet been bound, the
     * count is shown when it is.
     */
    public void setNotificationCounter(int notificationCounter) {
        this.notificationCounter = notificationCounter;
        showNotificationCounter();
    }

    private void showNotificationCounter() {
        if (notificationCounterTextView != null) {
            // Any positive count shows the number, so 3 shows "3". A count of zero or less hides
            // the badge.
            if (notificationCounter > 0) {
                notificationCounterTextView.setVisibility(View.VISIBLE);
                notificationCounterTextView.setText(String.valueOf(notificationCounter));
            }
            else {
                notificationCounterTextView.setVisibility(View.GONE);
            }
        }
    }
}

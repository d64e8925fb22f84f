/*
 * Frame that inflates a layout holding an icon and a name label and shows one Collection in it.
 * updateCollection keeps the collection for getCollection, loads its retina thumbnail into the
 * icon through Picasso and sets the label text. setChecked only changes the label background, so
 * selection shading is separate from the data shown.
 */
package com.telvibex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvibex.R;
import com.telvibex.java.model.Collection;
import com.squareup.picasso.Picasso;

public class CollectionThumbnailView extends FrameLayout {

    private ImageView iconImage;
    private TextView nameLabel;

    private Collection collection;

    private boolean checked = false;

    public CollectionThumbnailView(Context context) {
        super(context);
        init(context);
    }

    public CollectionThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CollectionThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors call this, so the child views exist however the view is created.
     * Inflating into this attaches the layout's views as children before findViewById looks them
     * up.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.collection_thumbnail_layout, this);

        iconImage = (ImageView) findViewById(R.id.icon_image);
        nameLabel = (TextView) findViewById(R.id.name_label);
    }

    /**
     * getCollection returns null until this has been called.
     */
    public void updateCollection(Collection collection) {
        this.collection = collection;

        Picasso.with(getContext())
                .load(collection.getThumbnailRetina())
                .into(iconImage);
        nameLabel.setText(collection.getName());
    }

    /**
     * A selected thumbnail gets a grey label background and an unselected one black.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            nameLabel.setBackgroundResource(R.color.stylenote_collection_selected_background_grey);
        } else {
            nameLabel.setBackgroundResource(android.R.color.black);
        }
    }

    public Collection getCollection() {
        return collection;
    }
}

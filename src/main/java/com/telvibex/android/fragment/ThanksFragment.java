/*
 * Shows seven thank icons for one Note and lets a tap record a thank kind from 1 to 7. newInstance
 * stores the note in the arguments, and onCreate reads it back. onViewCreated sets each icon's
 * label, adds the click listeners, then marks the note's current kind as active. A tap swaps that
 * icon's image and calls thank. thank reports the choice through ThanksController, adjusts the
 * note's thanks count, hands the note back as the activity result and finishes the host activity.
 */
package com.telvibex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.telvibex.R;
import com.telvibex.java.controller.ThanksController;
import com.telvibex.java.model.Note;

public class ThanksFragment extends BaseFragment {

    /**
     * Each icon layout must hold an ImageView at child 0 and a TextView at child 1, because
     * onViewCreated, the listeners and setActionThank cast those children without checks.
     */
    @InjectView(R.id.smile_icon)
    LinearLayout smileIcon;

    @InjectView(R.id.inspitarion_icon)
    LinearLayout inspirationIcon;

    @InjectView(R.id.laugh_icon)
    LinearLayout laughIcon;

    @InjectView(R.id.story_icon)
    LinearLayout storyIcon;

    @InjectView(R.id.mindtrip_icon)
    LinearLayout mindtripIcon;

    @InjectView(R.id.help_icon)
    LinearLayout helpIcon;

    @InjectView(R.id.feelings_icon)
    LinearLayout feelingsIcon;

    /**
     * Read from the arguments in onCreate; read for its current thank kind and count, and given a
     * new count in thank.
     */
    private Note note;

    /**
     * The key "note" must match the one onCreate reads, and Note must be Serializable for the
     * bundle to accept it.
     */
    public static ThanksFragment newInstance(Note note) {
        ThanksFragment fragment = new ThanksFragment();
        Bundle args = new Bundle();
        args.putSerializable("note", note);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this no-argument constructor and restores the arguments
     * bundle, so state must travel in arguments and not in constructor parameters.
     */
    public ThanksFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was not built through newInstance, and this
        // line then throws NullPointerException.
        note = (Note) getArguments().getSerializable("note");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_thanks;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The icon fields must already be bound here; index 1 is the label TextView in each icon
        // layout.
        TextView smileText = (TextView)smileIcon.getChildAt(1);
        smileText.setText(getString(R.string.note_thank_smile));

        TextView inspirationText = (TextView)inspirationIcon.getChildAt(1);
        inspirationText.setText(getString(R.string.note_thank_inspiration));

        TextView laughText = (TextView)laughIcon.getChildAt(1);
        laughText.setText(getString(R.string.note_thank_laugh));

        TextView storyText = (TextView)storyIcon.getChildAt(1);
        storyText.setText(getString(R.string.note_thank_story));

        TextView mindtripText = (TextView)mindtripIcon.getChildAt(1);
        mindtripText.setText(getString(R.string.note_thank_mindtrip));

        TextView helpText = (TextView)helpIcon.getChildAt(1);
        helpText.setText(getString(R.string.note_thank_help));

        TextView feelingsText = (TextView)feelingsIcon.getChildAt(1);
        feelingsText.setText(getString(R.string.note_thank_feelings));

        // Each listener shows its icon's active drawable right away and then calls thank with its
        // own number. The numbers run smile 1, inspiration 2, laugh 3, story 4, mindtrip 5, help 6
        // and feelings 7, and they must match the cases in setActionThank.
        smileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView smileImage = (ImageView)smileIcon.getChildAt(0);
                Drawable imageSmile = getResources().getDrawable(R.drawable.thank_smile_active);
                smileImage.setImageDrawable(imageSmile);
                thank(1);
            }
        });

        inspirationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView inspirationImage = (ImageView)inspirationIcon.getChildAt(0);
                Drawable imageInspiration = getResources().getDrawable(R.drawable.thank_inspiration_active);
                inspirationImage.setImageDrawable(imageInspiration);
                thank(2);
            }
        });

        laughIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView laughImage = (ImageView)laughIcon.getChildAt(0);
                Drawable imageLaugh = getResources().getDrawable(R.drawable.thank_laugh_active);
                laughImage.setImageDrawable(imageLaugh);
                thank(3);
            }
        });

        storyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView storyImage = (ImageView)storyIcon.getChildAt(0);
                Drawable imageStory = getResources().getDrawable(R.drawable.thank_story_active);
                storyImage.setImageDrawable(imageStory);
                thank(4);
            }
        });

        mindtripIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView mindtripImage = (ImageView)mindtripIcon.getChildAt(0);
                Drawable imageMindtrip = getResources().getDrawable(R.drawable.thank_mindtrip_active);
                mindtripImage.setImageDrawable(imageMindtrip);
                thank(5);
            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView helpImage = (ImageView)helpIcon.getChildAt(0);
                Drawable imageHelp = getResources().getDrawable(R.drawable.thank_help_active);
                helpImage.setImageDrawable(imageHelp);
                thank(6);
            }
        });

        feelingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView feelingsImage = (ImageView)feelingsIcon.getChildAt(0);
                Drawable imageFeelings = getResources().getDrawable(R.drawable.thank_feelins_active);
                feelingsImage.setImageDrawable(imageFeelings);
                thank(7);
            }
        });
        // Runs after the labels and listeners are set, so the icon for the stored kind starts out
        // active.
        setActionThank();
    }

    /**
     * Highlights the icon for note.getThank(). A value of 0, or any value outside 1 to 7, changes
     * no image. The other icons keep whatever drawable the layout gave them, because nothing here
     * resets them.
     */
    private void setActionThank(){
        if(note.getThank() != 0 ){
            switch (note.getThank()){
                case 1:
                    ImageView smileImage = (ImageView)smileIcon.getChildAt(0);
                    Drawable imageSmile = getResources().getDrawable(R.drawable.thank_smile_active);
                    smileImage.setImageDrawable(imageSmile);
                    break;

                case 2:
                    ImageView inspirationImage = (ImageView)inspirationIcon.getChildAt(0);
                    Drawable imageInspiration = getResources().getDrawable(R.drawable.thank_inspiration_active);
                    inspirationImage.setImageDrawable(imageInspiration);
                    break;

                case 3:
                    ImageView laughImage = (ImageView)laughIcon.getChildAt(0);
                    Drawable imageLaugh = getResources().getDrawable(R.drawable.thank_laugh_active);
                    laughImage.setImageDrawable(imageLaugh);
                    break;

                case 4:
                    ImageView storyImage = (ImageView)storyIcon.getChildAt(0);
                    Drawable imageStory = getResources().getDrawable(R.drawable.thank_story_active);
                    storyImage.setImageDrawable(imageStory);
                    break;

                case 5:
                    ImageView mindeTripImage = (ImageView)mindtripIcon.getChildAt(0);
                    Drawable imageMindTrip = getResources().getDrawable(R.drawable.thank_mindtrip_active);
                    mindeTripImage.setImageDrawable(imageMindTrip);
                    break;

                case 6:
                    ImageView helpImage = (ImageView)helpIcon.getChildAt(0);
                    Drawable imageHelp = getResources().getDrawable(R.drawable.thank_help_active);
                    helpImage.setImageDrawable(imageHelp);
                    break;

                case 7:
                    ImageView feelingsImage = (ImageView)feelingsIcon.getChildAt(0);
                    Drawable imageFeelings = getResources().getDrawable(R.drawable.thank_feelins_active);
                    feelingsImage.setImageDrawable(imageFeelings);
                    break;
            }
        }
    }

    /**
     * Treats a tap on the current kind as undo and any other tap as setting that kind. The count
     * rises only when the note had no thank before, so switching kinds leaves it unchanged. The
     * note's own thank value is never changed here, so every getThank() call in this method still
     * returns the previous kind.
     */
    private void thank(int kind) {
        int totalThanks = note.getThanksCount();
        // Example: count 5 with current kind 3; tapping 3 gives 4 and sends 0; tapping 2 keeps 5
        // and sends 2. With no thank yet (kind 0), tapping 2 gives 6.
        if(note.getThank() == kind){
            --totalThanks;
            // Keeps the count from going negative, for example when the stored count is already 0
            // while a kind is still set.
            if(totalThanks < 0){
                totalThanks = 0;
            }
            ThanksController.getInstance().thank(getActivity(), note.getNoteId(), 0 /* un-thank */);
        }
        else{
            if (note.getThank() == 0) {
                ++totalThanks;
            }
            ThanksController.getInstance().thank(getActivity(), note.getNoteId(), kind);
        }
        // The count is updated before the note goes into the Intent, so the result carries the new
        // count but the old thank kind.
        note.setThanksCount(totalThanks);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("note", note);
        // This repeats the undo test against the unchanged stored kind, so the receiver gets 0 for
        // an undo; for example, stored 3 and tap 3 gives 0, while stored 3 and tap 5 gives 5.
        resultIntent.putExtra("kind", note.getThank() == kind ? 0 : kind);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        // Finishing the host activity closes the screen right after the result is set, so every
        // tap ends the thank screen.
        getActivity().finish();
    }
}

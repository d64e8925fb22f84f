/*
 * Shows one page of a slide tour, chosen by a zero-based index. newInstance stores the index in
 * the argument bundle and onCreate reads it back. onCreateView inflates the layout, binds the
 * views and wires the two buttons. onViewCreated then looks up the slide image by a name built
 * from the index and shows the button row only on index 3. Sign in logs an analytics event and
 * opens NewGenesisActivity, and explore opens ExploreActivity.
 */
package com.telvibex.android.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.ExploreActivity;
import com.telvibex.android.activity.NewGenesisActivity;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class RegisterSlidePagerFragment extends Fragment {

    /**
     * Bundle key that both newInstance and onCreate use, so the two must stay the same.
     */
    private static final String SLIDE_ID = "slide_id";

    @InjectView(R.id.slideID)
    ImageView imageView;

    @InjectView(R.id.buttonsLayout)
    LinearLayout buttonsLayout;

    @InjectView(R.id.btnSignIn)
    Button btnSignIn;

    @InjectView(R.id.btnExplore)
    Button btnExplore;

    /**
     * Zero-based slide index. It stays 0, the first slide, when no arguments were set.
     */
    private int slide_id;

    public RegisterSlidePagerFragment() {
        // Required empty public constructor
    }

    /**
     * The index goes into the arguments rather than a constructor parameter, so it survives when
     * the system recreates the fragment through the empty constructor.
     */
    public static RegisterSlidePagerFragment newInstance(int slide_id) {
        RegisterSlidePagerFragment fragment = new RegisterSlidePagerFragment();
        Bundle args = new Bundle();
        args.putInt(SLIDE_ID, slide_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, slide_id keeps its default of 0.
        if (getArguments() != null) {
            slide_id = getArguments().getInt(SLIDE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_register_slide_pager, container, false);
        // This must run before the listeners are set, because btnSignIn and btnExplore are null
        // until they are injected here.
        ButterKnife.inject(this, v);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Email log in tapped");
                Intent intent = new Intent(getActivity(), NewGenesisActivity.class);
                startActivity(intent);
            }
        });

        btnExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ExploreActivity.class);
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only index 3 makes the button row visible; any other index leaves the visibility the
        // layout gives it.
        if (slide_id == 3) {
            buttonsLayout.setVisibility(View.VISIBLE);
        }

        // The name is one-based, so slide_id 0 gives "tour_slides_01" and 3 gives
        // "tour_slides_04". The "0" prefix is fixed, so index 9 would give "tour_slides_010".
        String slideID = "tour_slides_0" + (slide_id+1) ;
        // getIdentifier returns 0 when no drawable has that name, and getDrawable then throws
        // Resources.NotFoundException.
        int resID = getResources().getIdentifier(slideID, "drawable", getActivity().getPackageName());

        Drawable drawable = getResources().getDrawable(resID);

        imageView.setImageDrawable(drawable);
    }
}

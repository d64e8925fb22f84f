/*
 * Lists the how-to section names. onCreate requests the sections from HowToController, and onEvent
 * keeps the returned list and fills the ListView with the names. A tap maps the row position back
 * to that same list.
 */
package com.telvibex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvibex.R;
import com.telvibex.android.activity.HowToNotesActivity;
import com.telvibex.java.controller.HowToController;
import com.telvibex.java.event.HowToSectionsEvent;
import com.telvibex.java.model.HowToSection;

import java.util.ArrayList;
import java.util.List;

/**
 * The how-to sections, fetched on every creation and never stored. A tap opens the notes of that
 * section.
 */
public class HowToSectionsFragment extends BaseFragment {

    private ListView listView;

    /**
     * Row positions index into this list, so it must stay the one the current adapter was built
     * from.
     */
    private List<HowToSection> sections;

    public static HowToSectionsFragment newInstance() {
        return new HowToSectionsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notes_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request goes out before the view exists, so onEvent needs listView to be set by the
        // time the answer comes.
        HowToController.getInstance().getHowToSections();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        // Until the sections arrive the list has no adapter, and the empty view shows in its
        // place.
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HowToSection section = sections.get(position);
                startActivity(HowToNotesActivity.getCallingIntent(getActivity(), section.getSectionId(), section.getName()));
            }
        });
    }

    public void onEvent(HowToSectionsEvent event) {
        sections = event.getSections();
        List<String> names = new ArrayList<String>();
        for (HowToSection section : sections) {
            names.add(section.getName());
        }
        // A new adapter replaces the old one on each answer, keeping the names and sections in
        // step.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }
}

/*
 * Holds a panel of filter controls: a distance seek bar with a live text label, discount and open
 * switches, and four rating radio buttons that can also be chosen by tapping their star images.
 * onCreateView inflates the layout and calls init at once, which binds every control and attaches
 * its listeners. The delete button restores defaults through resetFilters. The search button
 * closes the host activity.
 */
package com.sollelia.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sollelia.app.R;
import com.sollelia.app.widgets.KarenTextView;

import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * <p>
 * Use the {@link SortLocationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SortLocationFragment extends Fragment {

    private View view;
    private KarenTextView tvDistanceMeter;
    private Switch swDiscount, swOpen;
    private SeekBar sbDistance;
    private RadioButton rdbtnAny, rdbtn2, rdbtn3, rdbtn4;
    private Button btnDelete, btnSerach;
    private ImageView imgAllStart, imgTwoStar, imgThreeStar, imgFourStar;

    public SortLocationFragment() {
        // Required empty public constructor
    }


    private void init() {
        tvDistanceMeter = view.findViewById(R.id.frag_map_sort_tv_meter);
        swDiscount = view.findViewById(R.id.frag_map_sort_sw_discount);
        swOpen = view.findViewById(R.id.frag_map_sort_sw_open);
        sbDistance = view.findViewById(R.id.frag_map_sort_seekbar);
        rdbtnAny = view.findViewById(R.id.frag_map_sort_rdbtn_any);
        rdbtn2 = view.findViewById(R.id.frag_map_sort_rdbtn_2);
        rdbtn3 = view.findViewById(R.id.frag_map_sort_rdbtn_3);
        rdbtn4 = view.findViewById(R.id.frag_map_sort_rdbtn_4);
        btnDelete = view.findViewById(R.id.frag_map_sort_btn_delete);
        btnSerach = view.findViewById(R.id.frg_map_sort_btn_search);
        imgAllStart = view.findViewById(R.id.frg_map_sort_img_all);
        imgTwoStar = view.findViewById(R.id.frg_map_sort_img_two);
        imgThreeStar = view.findViewById(R.id.frg_map_sort_img_three);
        imgFourStar = view.findViewById(R.id.frg_map_sort_img_four);

        // Each star image checks its matching radio button, so tapping the picture acts like
        // tapping the button.
        imgAllStart.setOnClickListener(view -> rdbtnAny.setChecked(true));
        imgTwoStar.setOnClickListener(view -> rdbtn2.setChecked(true));
        imgThreeStar.setOnClickListener(view -> rdbtn3.setChecked(true));
        imgFourStar.setOnClickListener(view -> rdbtn4.setChecked(true));

        sbDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for calls to setProgress alike. Example: progress 350
                // sets the label to 350 followed by the unit text.
                tvDistanceMeter.setText(progress + " متر");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFilters();
            }
        });

        btnSerach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs an attached activity, because requireNonNull throws when getActivity()
                // returns null.
                Objects.requireNonNull(getActivity()).finish();
            }
        });


    }

    /**
     * Factory with no arguments. It builds the fragment with the empty constructor and sets no
     * argument Bundle.
     */
    public static SortLocationFragment newInstance() {
        SortLocationFragment fragment = new SortLocationFragment();
        return fragment;
    }

    /**
     * Restores the defaults: distance 200, both switches off and the any-rating button checked.
     */
    private void resetFilters() {
        // SeekBar calls onProgressChanged only when setProgress changes the value, so the label
        // follows to 200. If the bar is already at 200, no callback runs and the label keeps its
        // text.
        sbDistance.setProgress(200);
        swDiscount.setChecked(false);
        swOpen.setChecked(false);
        rdbtnAny.setChecked(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sort_location, container, false);

        // init runs synchronously here rather than in a delayed task, so every listener is
        // attached before the view is returned.
        init();

        return view;
    }
}

/*
 * Fetches the same guild list as the category-split screen but shows it in one RecyclerView: each
 * group's title appears as a header row, followed by that group's detail entries. onCreateView
 * inflates fragment_map_filter2 and posts a short delayed task that runs init, hides the spinner
 * and starts the request. init must come first, because the result handler uses recyclerView,
 * linearAllViews and dataCallback. Row events reach the host activity through dataCallback, which
 * forwards to the activity stored in onAttach.
 */
package com.sollelia.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DataCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.guild.Detail;
import com.sollelia.app.data.guild.GuildModel;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.karenAdapters.MapsFilterRecyclerAdapter2;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;

public class MapFilterFragment2 extends Fragment {

    private View view;
    private LinearLayout linearAllViews;
    private RecyclerView recyclerView;
    private Animation in;

    /**
     * activityDataCallBack is the host activity cast in onAttach. dataCallback, built in init, is
     * handed to the adapter and forwards each item event to it.
     */
    private DataCallback activityDataCallBack, dataCallback;

    public MapFilterFragment2() {
        // Required empty public constructor
    }


    /**
     * Launches the service call with the authorization MTI, the code 120013 and a null argument.
     * The overrides below react to each outcome on this fragment's views.
     */
    private void getShopGuildFromCloud() {
        new MasoudService(getActivity(),
                Statics.AUTHORIZATION_TRANSACTION_MTI,
                120013, null,
                new LaunchServiceTask() {
                    @Override
                    public void jobsWhenResultReceived(ResponseObject serverResult) {
                        progressbarContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void jobsWhenResultIsNull(String cause) {
                        progressbarContainer.setVisibility(View.GONE);
                        // Returns early once the fragment has no activity, so the dialog is never
                        // built without a context. The spinner is hidden before this check either
                        // way.
                        if (getActivity() == null) return;

                        Tools.displaySafeDialog(getActivity(), new AnnounceDialog(getActivity(), cause, null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject serverResult) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "صنف ها دریافت شد.", Toast.LENGTH_SHORT).show();
                        String GuildList = "";

                        try {
                            // A missing or non-string GuildList makes getString throw
                            // JSONException. That is only logged, and GuildList keeps its initial
                            // value.
                            GuildList = serverResult.getExtraData().getString("GuildList");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Gson gson = new Gson();
                        ArrayList<GuildModel> guildModelList = gson.fromJson(GuildList,
                                new TypeToken<ArrayList<GuildModel>>() {
                                }.getType());

                        // Gson returns null when the input decodes to no value, such as a JSON
                        // null. Swapping in an empty list makes the loop run zero times, so the
                        // adapter gets an empty list rather than the code failing.
                        if (guildModelList == null) {
                            guildModelList = new ArrayList<>();
                        }

                        try {
                            ArrayList<Detail> dataList = new ArrayList<>();

                            // each group is preceded by a header item holding its id and title
                            for (int i = 0; i < guildModelList.size(); i++) {
                                // Header rows are plain Detail objects with only groupId and
                                // groupTitle set, mixed into the same list as the real entries.
                                // Example: group A with three details and group B with a null
                                // detail list give [header A, a1, a2, a3, header B], five rows.
                                Detail detail = new Detail();
                                detail.setGroupId(guildModelList.get(i).getGroupId());
                                detail.setGroupTitle(guildModelList.get(i).getGroupTitle());
                                dataList.add(detail);
                                // A group without a detail list adds only its header.
                                if (guildModelList.get(i).getDetail() != null) {
                                    dataList.addAll(guildModelList.get(i).getDetail());
                                }
                            }

                            // There is no group-id switch here. Rows keep the server's group
                            // order, and within each group the order of its detail list.
                            initListView(recyclerView, dataList);
                            linearAllViews.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            // Any failure in this block is only logged. No dialog is shown and
                            // linearAllViews is not made visible.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject serverResultFailure) {
                        if (getActivity() == null) return;

                        // The server's failure description becomes the dialog text unchanged.
                        Tools.displaySafeDialog(getActivity(), new AnnounceDialog(getActivity(),
                                serverResultFailure.getDescription(), null, 3, null));
                    }
                }).launch();
        // Re-shows the spinner that the delayed task in onCreateView has just hidden.
        // jobsWhenResultReceived or jobsWhenResultIsNull hide it again.
        progressbarContainer.setVisibility(View.VISIBLE);
    }

    private ProgressbarContainer progressbarContainer;

    /**
     * Needs view from onCreateView and must run before the request, whose handler uses these
     * fields. The lambda reads activityDataCallBack at call time.
     */
    private void init() {
        dataCallback = dataModel -> {
            activityDataCallBack.onDataInserted(dataModel);
        };
        linearAllViews = view.findViewById(R.id.frag_map_filter_linear_all);
        recyclerView = view.findViewById(R.id.frag_map_filter_rec_food);
    }

    private void initListView(RecyclerView recyclerView, ArrayList<Detail> list) {
        // Objects.requireNonNull throws when the fragment has no activity. The caller runs this
        // inside its try, so that failure is only logged.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(Objects.requireNonNull(getActivity()), DividerItemDecoration.VERTICAL);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // One adapter receives the mixed header and entry list together with dataCallback for row
        // events.
        MapsFilterRecyclerAdapter2 adapter = new MapsFilterRecyclerAdapter2(getActivity(), list, dataCallback);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement DataCallback, the cast throws ClassCastException.
            // That is only logged, and activityDataCallBack stays null.
            activityDataCallBack = (DataCallback) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_map_filter2, container, false);
        progressbarContainer = view.findViewById(R.id.loading_container);
        progressbarContainer.setVisibility(View.VISIBLE);
        // The Handler uses the main thread's looper. The task runs about 10 ms later, after this
        // method has returned the inflated view.
        new Handler().postDelayed(() -> {
            init();
            progressbarContainer.setVisibility(View.GONE);
            getShopGuildFromCloud();
        }, 10);
        return view;
    }
}

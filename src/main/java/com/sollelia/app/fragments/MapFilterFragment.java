/*
 * Loads a guild list from the server and sorts each guild's detail entries into four category
 * lists, each shown in its own RecyclerView. onCreateView inflates the layout and posts a short
 * delayed task that runs init, then hides the spinner, then starts the request. That order matters
 * because the result handler writes into the views init looks up and gives each adapter the
 * dataCallback init builds. Item events from the adapters pass through dataCallback to the host
 * activity that onAttach stored. One ProgressbarContainer is shown while the request is pending
 * and is hidden in jobsWhenResultReceived and jobsWhenResultIsNull.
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
import com.sollelia.app.karenAdapters.MapsFilterRecyclerAdapter;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;

public class MapFilterFragment extends Fragment {

    private View view;
    private LinearLayout linearAllViews;
    private RecyclerView drinkAndFoodlistView, shoppinglistView, serviceslistView, thinsToGolistView;
    private Animation in;

    /**
     * activityDataCallBack is the host activity as cast in onAttach. dataCallback is built in
     * init, given to every adapter, and forwards each item event to activityDataCallBack.
     */
    private DataCallback activityDataCallBack, dataCallback;

    public MapFilterFragment() {
        // Required empty public constructor
    }


    /**
     * Builds a service call from the authorization MTI in Statics, the code 120013 and a null
     * argument, then launches it. The anonymous LaunchServiceTask overrides below handle each
     * outcome on this fragment's views.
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
                        // The handlers that need a context return early when getActivity() is
                        // null, which happens once the fragment is no longer attached, so no
                        // dialog or toast is built without an activity.
                        if (getActivity() == null) return;

                        Tools.displaySafeDialog(getActivity(), new AnnounceDialog(getActivity(), cause, null, 3, null));
                    }

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject serverResult) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "صنف ها دریافت شد.", Toast.LENGTH_SHORT).show();
                        String GuildList = "";

                        try {
                            // If the extra data has no usable GuildList value, getString throws
                            // JSONException. That is only logged and GuildList keeps its initial
                            // value.
                            GuildList = serverResult.getExtraData().getString("GuildList");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds GuildModel objects instead of plain maps.
                        ArrayList<GuildModel> guildModelList = gson.fromJson(GuildList,
                                new TypeToken<ArrayList<GuildModel>>() {
                                }.getType());

                        // The sorting and list setup all sit in one try. A null guildModelList, a
                        // guild whose detail list is null, or initListView throwing all jump to
                        // the catch below, which shows the error dialog instead of the lists.
                        try {
                            ArrayList<Detail> drinkAndFoodList = new ArrayList<>();
                            ArrayList<Detail> shoppingList = new ArrayList<>();
                            ArrayList<Detail> servicesList = new ArrayList<>();
                            ArrayList<Detail> thinsToGoList = new ArrayList<>();
                            for (int i = 0; i < guildModelList.size(); i++) {

                                for (int j = 0; j < guildModelList.get(i).getDetail().size(); j++) {

                                    // the first digit of the group id selects the category list
                                    switch (String.valueOf(String.valueOf(guildModelList.get(i).getDetail().get(j).getGroupId()).charAt(0))) {
                                        // Example: a group id of 305 becomes the string "305",
                                        // whose first character '3' matches case "3", so the entry
                                        // goes to servicesList. An id whose text starts with any
                                        // other character, such as 5 or a minus sign, matches no
                                        // case and the entry is dropped.
                                        case "1":
                                            drinkAndFoodList.add(guildModelList.get(i).getDetail().get(j));
                                            break;
                                        case "2":
                                            shoppingList.add(guildModelList.get(i).getDetail().get(j));
                                            break;
                                        case "3":
                                            servicesList.add(guildModelList.get(i).getDetail().get(j));
                                            break;
                                        case "4":
                                            thinsToGoList.add(guildModelList.get(i).getDetail().get(j));
                                            break;
                                    }
                                }

                            }

                            // Every category gets its own adapter, even an empty one, which then
                            // has zero rows.
                            initListView(drinkAndFoodlistView, drinkAndFoodList);
                            initListView(shoppinglistView, shoppingList);
                            initListView(serviceslistView, servicesList);
                            initListView(thinsToGolistView, thinsToGoList);

                            // The container of the four lists is made visible only after all
                            // adapters are set. On an exception its visibility is left unchanged.
                            linearAllViews.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The dialog always shows this fixed message. The actual exception is
                            // only printed to the log.
                            Tools.displaySafeDialog(getActivity(), new AnnounceDialog(getActivity(),
                                    "دریافت صنف ها با خطا مواجه شد.", null, 3, null));
                        }

                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject serverResultFailure) {
                        if (getActivity() == null) return;

                        // The server's own failure description becomes the dialog text.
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
     * Must run after onCreateView assigns view and before getShopGuildFromCloud, whose handler
     * uses these fields. The lambda reads activityDataCallBack each time it is called, so it
     * forwards to whatever onAttach stored.
     */
    private void init() {
        dataCallback = dataModel -> {
            activityDataCallBack.onDataInserted(dataModel);
        };
        linearAllViews = view.findViewById(R.id.frag_map_filter_linear_all);
        drinkAndFoodlistView = view.findViewById(R.id.frag_map_filter_rec_food);
        shoppinglistView = view.findViewById(R.id.frag_map_filter_rec_shopping);
        serviceslistView = view.findViewById(R.id.frag_map_filter_rec_services);
        thinsToGolistView = view.findViewById(R.id.frag_map_filter_rec_things_togo);
    }

    private void initListView(RecyclerView recyclerView, ArrayList<Detail> list) {
        // Objects.requireNonNull throws NullPointerException when the fragment has no activity.
        // The only caller runs this inside its try, so the error dialog path handles it.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(Objects.requireNonNull(getActivity()), DividerItemDecoration.VERTICAL);

        // Each call adds another divider decoration. Calling this twice on the same RecyclerView
        // would stack the dividers, so it runs once per list.
        recyclerView.addItemDecoration(itemDecoration);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives the category list and dataCallback, which is how a row's event
        // reaches the host activity.
        MapsFilterRecyclerAdapter adapter = new MapsFilterRecyclerAdapter(getActivity(), list, dataCallback);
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
        view = inflater.inflate(R.layout.fragment_map_filter, container, false);
        progressbarContainer = view.findViewById(R.id.loading_container);
        progressbarContainer.setVisibility(View.VISIBLE);
        // new Handler() binds to the calling thread's looper, here the main thread. The task
        // therefore runs about 10 ms later on that thread, after this method has returned the
        // view.
        new Handler().postDelayed(() -> {
            init();
            progressbarContainer.setVisibility(View.GONE);
            getShopGuildFromCloud();
        }, 10);
        return view;
    }
}

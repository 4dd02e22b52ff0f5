/*
 * Shows a shop's comments and vote ratings, and posts new comments and votes, through remote
 * requests built by the service class. Votes are fetched first, when the fragment's menu becomes
 * visible; that request's received handler then fetches the comments, which fill the recycler
 * through the adapter. Posting goes from a CommentDialog through datasCallback to
 * sendCommentToCloud; in mode 0 it then sends the votes and fetches votes and comments again. The
 * isPanel mode decides which host activity's static loading view is toggled, which button is shown
 * and whether ratings are drawn. The fields replyId and commentId carry the reply target from the
 * tap that opens the dialog to the request built when the dialog returns.
 */
package com.sollelia.app.karenActivity.shopInfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.bizlayer.DatasCallback;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.ShopComment;
import com.sollelia.app.data.ShopModel;
import com.sollelia.app.data.ShopVote;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.dialogs.CommentDialog;
import com.sollelia.app.karenActivity.ShopCommentsActivity;
import com.sollelia.app.karenAdapters.ShopCommentsAdapter;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import timber.log.Timber;

public class ShopCommentsFragment extends Fragment {

    /**
     * Argument keys read back in onCreateView; newInstance must write under the same keys.
     */
    private static final String ARG_PARAM1 = "shop";
    private static final String ARG_PARAM2 = "isNew";
    private static final String ARG_PARAM3 = "isPanel";

    private String shopId;
    /**
     * Mode flag read from the arguments. Value 0 ties the fragment to ShopInformationActivity,
     * with ratings and an add button; 1 ties it to ShopCommentsActivity, with a refresh button.
     * Any other value toggles no loading view at all.
     */
    private int isNew;
    private int isPanel;
    private ProgressbarContainer loadingContainer;

    private CardView cardViewRate;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RatingBar ratBarAverage, ratBarService, ratBarLocation, ratBarRespect, ratBarCost;
    private TextView tvCommentCounter;
    private TextView tvNoComment;
    private RecyclerView recyclerView;
    private FloatingActionButton fabAddComment, fabRefresh;
    /**
     * Latest list from the comment fetch. positionCallback looks up entries by the index the
     * adapter passes, so it must match the list the adapter was built with.
     */
    private ArrayList<ShopComment> shopAllComments;
    private String strComment;
    /**
     * Reply target for the next post. Both are reset to 0 before a dialog opens; positionCallback
     * then fills them from the tapped comment. commentId -1 means the tapped comment has no reply
     * origin, and the key is then left out of the request.
     */
    private int replyId = 0;
    private int commentId = 0;

    private DatasCallback datasCallback;
    private DatasCallback positionCallback;
    private LinearLayout linerRefresh;
    /**
     * Becomes true once a vote response has been parsed, even if it held no votes, so
     * setMenuVisibility fetches only once. A failed request or a JSONException leaves it false, so
     * the next time the fragment becomes visible it tries again.
     */
    private boolean sendedRequest = false;
    private ArrayList<ShopVote> shopVotes;

    private View view;


    /**
     * Fetches the shop's comments and either shows them in the recycler or shows the empty-state
     * text and refresh row. It is called from the vote fetch, the swipe and refresh controls, and
     * after a panel post.
     */
    private void getCommentFromCloud() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shopid", shopId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(getActivity(), Statics.AUTHORIZATION_TRANSACTION_MTI,
                120006,
                jsonObject,
                new LaunchServiceTask() {

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject response) {

                        Timber.e("نظرات دریافت شد.");
                        // The list is reset first, so a JSONException leaves an empty list and the
                        // empty state is shown.
                        shopAllComments = new ArrayList<>();
                        try {
                            String shopcomments = response.getExtraData().getString("shopcomments");

                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<ShopComment>>() {
                            }.getType();
                            // Gson can return null here, for example when the field holds a JSON
                            // null. The null check below covers that case.
                            shopAllComments = gson.fromJson(shopcomments, type);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        if (shopAllComments != null && shopAllComments.size() > 0) {
                            tvNoComment.setVisibility(View.GONE);
                            linerRefresh.setVisibility(View.GONE);
                            showCommentWithRecycler(shopAllComments);
                        } else {
                            tvNoComment.setVisibility(View.VISIBLE);
                            linerRefresh.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject result) {

                        // The loading view lives as a static field on the host activity, so the
                        // mode picks which one to hide. The same pattern repeats in every handler
                        // below.
                        if (isPanel == 0) {
                            ShopInformationActivity.loadingProgressbar.setVisibility(View.GONE);
                        } else if (isPanel == 1) {
                            ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject result) {
                        if (isPanel == 0) {
                            ShopInformationActivity.loadingProgressbar.setVisibility(View.GONE);
                        } else if (isPanel == 1) {
                            ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
                        }

                        Tools.displaySafeDialog(getActivity(), new AnnounceDialog(
                                getActivity(),
                                result.getDescription(),
                                null,
                                3,
                                null));
                    }

                    @Override
                    public void jobsWhenResultIsNull(String result) {
                        if (isPanel == 0) {
                            ShopInformationActivity.loadingProgressbar.setVisibility(View.GONE);
                        } else if (isPanel == 1) {
                            ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
                        }

                        Tools.displaySafeDialog(getActivity(), new AnnounceDialog(
                                getActivity(),
                                result,
                                null,
                                3,
                                null));
                    }
                }
        ).launch();

        // The loading view is shown only after launch() is called. Each handler above hides it
        // again.
        if (isPanel == 0) {
            ShopInformationActivity.loadingProgressbar.setVisibility(View.VISIBLE);
        } else if (isPanel == 1) {
            ShopCommentsActivity.loadingContainer.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Fetches the shop's votes, draws them on the rating bars in mode 0, and saves the average as
     * the shop's rate in the local LitePal table. Its received handler then starts the comment
     * fetch, which chains the two loads.
     */
    private void getVoteFromCloud() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shopid", shopId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(getActivity(), Statics.AUTHORIZATION_TRANSACTION_MTI,
                120008,
                jsonObject,
                new LaunchServiceTask() {

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject response) {
                        Timber.e("رای ها دریافت شد.");
                        try {
                            String strShopVotes = response.getExtraData().getString("shopvotes");
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<ShopVote>>() {
                            }.getType();
                            shopVotes = new ArrayList<>();
                            shopVotes = gson.fromJson(strShopVotes, type);
                            // In mode 1 this branch is skipped even when votes exist, so the panel
                            // always hides the rating card and zeroes the bars.
                            if (shopVotes != null && shopVotes.size() > 0 && isPanel == 0) {
                                float sumJustVote = 0;
                                for (int i = 0; i < shopVotes.size(); i++) {
                                    // Ids 1 to 4 pick a rating bar. Votes with other ids are drawn
                                    // on no bar, but they still count toward the sum and the
                                    // average.
                                    int id = shopVotes.get(i).getId();
                                    // The vote is turned into a float through its string form, so
                                    // a vote of 4 becomes "4" and then 4.0f.
                                    float vote = Float.parseFloat(String.valueOf(shopVotes.get(i).getVote()));

                                    switch (id) {
                                        case 1:
                                            ratBarService.setRating(vote);
                                            break;
                                        case 2:
                                            ratBarLocation.setRating(vote);
                                            break;
                                        case 3:
                                            ratBarRespect.setRating(vote);
                                            break;
                                        case 4:
                                            ratBarCost.setRating(vote);
                                            break;
                                    }
                                    sumJustVote += vote;
                                }
                                // Average over every vote in the list. For example, ids 1 to 4
                                // with votes 4, 3, 5 and 2 sum to 14, and 14 / 4 gives 3.5, which
                                // is drawn on ratBarAverage.
                                float average = sumJustVote / shopVotes.size();
                                ratBarAverage.setRating(average);
                                cardViewRate.setVisibility(View.VISIBLE);

                                // The stored rate is the string form of the float, such as "3.5",
                                // written to the first row whose shopid matches.
                                ShopModel shopModel = LitePal.where(" shopid = ?", shopId).findFirst(ShopModel.class);
                                shopModel.setRate(String.valueOf(average));
                                shopModel.update(shopModel.getId());
                            } else {
                                cardViewRate.setVisibility(View.GONE);
                                ratBarAverage.setRating(0F);
                                ratBarService.setRating(0F);
                                ratBarLocation.setRating(0F);
                                ratBarRespect.setRating(0F);
                                ratBarCost.setRating(0F);
                            }
                            sendedRequest = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject result) {
                        if (isPanel == 0) {
                            ShopInformationActivity.loadingProgressbar.setVisibility(View.GONE);
                        } else if (isPanel == 1) {
                            ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
                        }
                        // The comments are loaded from this handler, so every vote fetch,
                        // including the one after a successful vote post, also refreshes the list.
                        getCommentFromCloud();

                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject result) {
                        if (isPanel == 0) {
                            ShopInformationActivity.loadingProgressbar.setVisibility(View.GONE);
                        } else if (isPanel == 1) {
                            ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
                        }
                        Tools.displaySafeDialog(getActivity(), new AnnounceDialog(
                                getActivity(),
                                result.getDescription(),
                                null,
                                3,
                                null));
                    }

                    @Override
                    public void jobsWhenResultIsNull(String result) {
                        if (isPanel == 0) {
                            ShopInformationActivity.loadingProgressbar.setVisibility(View.GONE);
                        } else if (isPanel == 1) {
                            ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
                        }

                        Tools.displaySafeDialog(getActivity(), new AnnounceDialog(
                                getActivity(),
                                result,
                                null,
                                3,
                                null));
                    }
                }
        ).launch();
        if (isPanel == 0) {
            ShopInformationActivity.loadingProgressbar.setVisibility(View.VISIBLE);
        } else if (isPanel == 1) {
            ShopCommentsActivity.loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the two dialog callbacks, binds the views, sets up the controls for the mode, and
     * starts with an empty list. In mode 1 it fetches comments at once; in mode 0 it waits for
     * setMenuVisibility to start the vote and comment chain.
     */
    @SuppressLint("RestrictedApi")
    private void init() {

        // Receives the dialog's result. results[0] holds a JSON array of votes and results[1] the
        // comment text. If the array can't be parsed, an empty array is sent with the comment. The
        // reply fields are read when this fires, not when the dialog opened.
        datasCallback = results -> {
            JSONArray jsonArray = new JSONArray();
            try {
                jsonArray = new JSONArray(results[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendCommentToCloud(results[1], jsonArray, replyId, commentId);

        };

        //when click on comment icon or reply icon
        positionCallback = comment -> {
            // The comment[0] string is an index into shopAllComments. The dialog is prefilled with
            // the comment text in mode 0 and with the reply text otherwise.
            replyId = 0;
            commentId = 0;
            if (isPanel == 0) {
                Tools.displaySafeDialog(getActivity(), new CommentDialog(
                                getActivity(),
                                shopAllComments.get(Integer.parseInt(comment[0])).getCommentText(),
                                datasCallback,
                                0));
            } else {
                Tools.displaySafeDialog(getActivity(), new CommentDialog(
                                getActivity(),
                                shopAllComments.get(Integer.parseInt(comment[0])).getReplyCommentText(),
                                datasCallback,
                                0));
            }
            // These are assigned after the dialog is shown. datasCallback only reads them when the
            // dialog returns its result, so they must be set before that happens.
            replyId = shopAllComments.get(Integer.parseInt(comment[0])).getId();
            commentId = shopAllComments.get(Integer.parseInt(comment[0])).getReplyOrgId() == null ? -1 :
                    shopAllComments.get(Integer.parseInt(comment[0])).getReplyOrgId();
        };


        // find views
        loadingContainer = view.findViewById(R.id.frg_map_loading_container);
        cardViewRate = view.findViewById(R.id.frg_shop_crd_rate);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // The swipe spinner stops at once. Progress is shown by the host activity's loading view,
        // which getCommentFromCloud toggles.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            getCommentFromCloud();
            mSwipeRefreshLayout.setRefreshing(false);
        });
        ratBarAverage = view.findViewById(R.id.shop_rate_average);
        ratBarService = view.findViewById(R.id.shop_rate_service);
        ratBarLocation = view.findViewById(R.id.shop_rate_location);
        ratBarRespect = view.findViewById(R.id.shop_rate_respect);
        ratBarCost = view.findViewById(R.id.shop_rate_cost);
        tvCommentCounter = view.findViewById(R.id.frg_shop_comment_tv_comment_counter);
        tvNoComment = view.findViewById(R.id.frg_shop_comment_no_comment);
        recyclerView = view.findViewById(R.id.frg_shop_comment_recycler);
        fabAddComment = view.findViewById(R.id.frg_shop_comment_fab_add);
        fabRefresh = view.findViewById(R.id.frg_shop_comment_fab_refresh);
        linerRefresh = view.findViewById(R.id.act_shop_list_shop_refresh);


        // Only one button is shown per mode. The panel gets refresh, and the other mode gets the
        // add button, which opens a blank dialog with replyId and commentId both 0.
        if (isPanel == 1) {
            fabAddComment.setVisibility(View.GONE);
            fabRefresh.setVisibility(View.VISIBLE);
        } else {
            fabAddComment.setVisibility(View.VISIBLE);
            fabRefresh.setVisibility(View.GONE);
        }

        fabAddComment.setOnClickListener(view -> {
            replyId = 0;
            commentId = 0;
            Tools.displaySafeDialog(getActivity(), new CommentDialog(
                            getActivity(),
                            null,
                            datasCallback,
                            1));
        });

        fabRefresh.setOnClickListener(view -> {
            // This check matches the visibility rule above, so refresh only fetches in panel mode.
            if (isPanel == 1)
                getCommentFromCloud();
        });


        // An empty adapter makes the counter read 0 and wires positionCallback before any data
        // arrives.
        showCommentWithRecycler(new ArrayList<>());
        if (isPanel == 1)
            getCommentFromCloud();

    }


    /**
     * Builds the fragment with its shop id, new flag and mode stored as arguments. They are read
     * in onCreateView, before init uses them.
     */
    public static ShopCommentsFragment newInstance(String head, int isnew, int isPanel) {
        ShopCommentsFragment fragment = new ShopCommentsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, head);
        args.putInt(ARG_PARAM2, isnew);
        args.putInt(ARG_PARAM3, isPanel);
        fragment.setArguments(args);
        return fragment;
    }

    public ShopCommentsFragment() {
    }

    /**
     * @param strComment comment field text
     * @param jsonArray  votes given to the shop
     */
    private void sendCommentToCloud(String strComment, JSONArray jsonArray, int replyid, int commentId) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shopid", shopId);
            jsonObject.put("comment", strComment);
            jsonObject.put("replyid", replyid);
            if ((commentId != -1)) {
                jsonObject.put("commentId", commentId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MasoudService(getActivity(), Statics.AUTHORIZATION_TRANSACTION_MTI,
                120005,
                jsonObject,
                new LaunchServiceTask() {

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject response) {
                        Timber.e("کامنت ارسال شد.");
                        // Votes are sent only after the comment succeeds, and only in mode 0. The
                        // panel posts the comment alone and fetches its list again, as its refresh
                        // does.
                        if (isPanel == 0)
                            sendVoteToCloud(jsonArray);
                        else if (isPanel == 1)
                            getCommentFromCloud();
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject result) {
                        if (isPanel == 0) {
                            ShopInformationActivity.loadingProgressbar.setVisibility(View.GONE);
                        } else if (isPanel == 1) {
                            ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject result) {
                        Tools.displaySafeDialog(getActivity(), new AnnounceDialog(
                                getActivity(),
                                result.getDescription(),
                                null,
                                3,
                                null));
                        if (isPanel == 0) {
                            ShopInformationActivity.loadingProgressbar.setVisibility(View.GONE);
                        } else if (isPanel == 1) {
                            ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
                        }


                    }

                    @Override
                    public void jobsWhenResultIsNull(String result) {
                        Tools.displaySafeDialog(getActivity(), new AnnounceDialog(
                                getActivity(),
                                result,
                                null,
                                3,
                                null));
                        if (isPanel == 0) {
                            ShopInformationActivity.loadingProgressbar.setVisibility(View.GONE);
                        } else if (isPanel == 1) {
                            ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
                        }
                    }
                }
        ).launch();
        if (isPanel == 0) {
            ShopInformationActivity.loadingProgressbar.setVisibility(View.VISIBLE);
        } else if (isPanel == 1) {
            ShopCommentsActivity.loadingContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * @param jsonArray votes given to the shop
     */
    private void sendVoteToCloud(JSONArray jsonArray) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shopid", shopId);
            // The votes array is sent as its string form, not as a nested JSON array.
            jsonObject.put("votes", jsonArray.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new MasoudService(getActivity(), Statics.AUTHORIZATION_TRANSACTION_MTI,
                120007,
                jsonObject,
                new LaunchServiceTask() {

                    @Override
                    public void jobsWhenResultIsSuccessful(ResponseObject response) {
                        Timber.e("رای ارسال شد.");
                        // A success notice is shown after the votes are saved. In mode 0 the votes
                        // are then fetched again, and that fetch also reloads the comments, so the
                        // new comment and rating appear.
                        Tools
                                .displaySafeDialog(
                                        getActivity(),
                                        new AnnounceDialog(
                                                getActivity(),
                                                "نظر شما با موفقیت ثبت شد.",
                                                null,
                                                2,
                                                null));
                        if (isPanel == 0)
                            getVoteFromCloud();
                    }

                    @Override
                    public void jobsWhenResultReceived(ResponseObject result) {

                        if (isPanel == 0) {
                            ShopInformationActivity.loadingProgressbar.setVisibility(View.GONE);
                        } else if (isPanel == 1) {
                            ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
                        }


                    }

                    @Override
                    public void jobsWhenResultIsFailed(ResponseObject result) {
                        Tools.displaySafeDialog(getActivity(), new AnnounceDialog(
                                getActivity(),
                                result.getDescription(),
                                null,
                                3,
                                null));

                        if (isPanel == 0) {
                            ShopInformationActivity.loadingProgressbar.setVisibility(View.GONE);
                        } else if (isPanel == 1) {
                            ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void jobsWhenResultIsNull(String result) {
                        if (isPanel == 0) {
                            ShopInformationActivity.loadingProgressbar.setVisibility(View.GONE);
                        } else if (isPanel == 1) {
                            ShopCommentsActivity.loadingContainer.setVisibility(View.GONE);
                        }

                        Tools.displaySafeDialog(getActivity(), new AnnounceDialog(
                                getActivity(),
                                result,
                                null,
                                3,
                                null));
                    }
                }
        ).launch();

        if (isPanel == 0) {
            ShopInformationActivity.loadingProgressbar.setVisibility(View.VISIBLE);
        } else if (isPanel == 1) {
            ShopCommentsActivity.loadingContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * This serves as the fragment's shown-to-user signal. The first time it turns true, the vote
     * fetch starts, and its received handler loads the comments. Later calls do nothing once
     * sendedRequest is set.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (isVisibleToUser)
            if (!sendedRequest)
                getVoteFromCloud();
    }

    /**
     * A new adapter and layout manager replace the old ones on each call. The counter shows the
     * size of the list followed by a fixed suffix.
     */
    private void showCommentWithRecycler(ArrayList<ShopComment> shopComments) {
        tvCommentCounter.setText(shopComments.size() + " نظر");
        recyclerView.setVisibility(View.VISIBLE);
        ShopCommentsAdapter adapter = new ShopCommentsAdapter(getActivity(), shopComments, positionCallback, isPanel);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read before init, because init and the requests it starts depend on
        // isPanel and shopId. If there are no arguments, shopId stays null and isPanel stays 0.
        view = inflater.inflate(R.layout.fragment_shop_comments, container, false);
        if (getArguments() != null) {
            shopId = getArguments().getString(ARG_PARAM1);
            isNew = getArguments().getInt(ARG_PARAM2);
            isPanel = getArguments().getInt(ARG_PARAM3);
        }

        init();

        return view;
    }
}

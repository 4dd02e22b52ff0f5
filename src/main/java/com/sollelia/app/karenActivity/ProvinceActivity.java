/*
 * Lets the user pick a province (type 1) or a city within province pId (type 2) and returns the
 * choice to the calling activity. onCreate runs init, which installs an empty list and the search
 * watcher, then reads the intent extras and sends one MasoudService request (code 100011 for
 * provinces, 100012 for cities). A successful response has its JSON array parsed with Gson into
 * the full list. Typing filters that list into a reusable buffer, and updateListView rebuilds the
 * adapter and click handler each time. A click, or Back, calls finish(int), which packs the id and
 * name for the current type into the result intent.
 */
package com.sollelia.app.karenActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollelia.app.R;
import com.sollelia.app.activities.CSActivity;
import com.sollelia.app.bizlayer.LaunchServiceTask;
import com.sollelia.app.bizlayer.MasoudService;
import com.sollelia.app.bizlayer.ResponseObject;
import com.sollelia.app.data.City;
import com.sollelia.app.data.Province;
import com.sollelia.app.data.Statics;
import com.sollelia.app.dialogs.AnnounceDialog;
import com.sollelia.app.karenAdapters.ProvinceAdapter;
import com.sollelia.app.utilities.Tools;
import com.sollelia.app.widgets.ProgressbarContainer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@SuppressWarnings("ALL")
public class ProvinceActivity extends CSActivity {


    private ListView listView;
    private ProvinceAdapter provinceAdapter;
    private int id, pId, provinceId, cityId;
    private int type;
    private String stateName = "", cityName = "";
    private EditText etSearch;
    private ProgressbarContainer loadingContainer;
    /**
     * Reusable buffers for search results, cleared on every text change.
     */
    private ArrayList<Province> provinceModels = new ArrayList<>();
    private ArrayList<City> citiesModels = new ArrayList<>();
    private ArrayList<Province> provinces;
    private ArrayList<City> cities = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);
        init();

        // Each extra is read only when present; a missing type leaves it 0, so neither request
        // runs and the list stays empty.
        if (getIntent().hasExtra("id"))
            id = Objects.requireNonNull(getIntent().getExtras()).getInt("id");
        if (getIntent().hasExtra("type"))
            type = Objects.requireNonNull(getIntent().getExtras()).getInt("type");
        if (getIntent().hasExtra("pId"))
            pId = Objects.requireNonNull(getIntent().getExtras()).getInt("pId");
        // Type 1 -> get provinces
        // Type 2 -> get cities
        if (type == 1) {
            getStateFromCloud();
        } else if (type == 2) {
            getCityFromCloud(pId);
            actionbarTitle.setText("شهرها");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getCityFromCloud(int pId) {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("pid", pId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The province id is sent under "pid", and the response's "cities" string is parsed as a
        // JSON array of City.
        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 100012, jsonData, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                Timber.e("استان ها دریافت شد.");
                String data = "";
                try {
                    // If the key is missing, data stays "" and Gson returns null for empty input,
                    // so cities becomes null.
                    data = responseObject.getExtraData().getString("cities");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Gson gson = new Gson();

                Type listType = new TypeToken<ArrayList<City>>() {
                }.getType();
                cities = new ArrayList<>();
                cities = gson.fromJson(data, listType);
                updateListView(null, cities);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                // Each failure path hides the loading container before showing the message in a
                // dialog.
                loadingContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(ProvinceActivity.this, new AnnounceDialog(ProvinceActivity.this, responseObject.getDescription(), null, 3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                loadingContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(ProvinceActivity.this, new AnnounceDialog(ProvinceActivity.this, message, null, 3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                loadingContainer.setVisibility(View.GONE);
            }
        }).launch();
        // The callbacks hide the container again once a result, a failure or a null result
        // arrives.
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void getStateFromCloud() {

        // No payload is sent; the "provinces" string is trimmed before Gson parses it.
        new MasoudService(this, Statics.AUTHORIZATION_TRANSACTION_MTI, 100011, null, new LaunchServiceTask() {
            @Override
            public void jobsWhenResultIsSuccessful(ResponseObject responseObject) {
                Timber.e("استان ها دریافت شد.");
                String data = "";
                try {
                    data = responseObject.getExtraData().getString("provinces").trim();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Gson gson = new Gson();

                Type listType = new TypeToken<ArrayList<Province>>() {
                }.getType();
                provinces = new ArrayList<>();
                provinces = gson.fromJson(data, listType);
                updateListView(provinces, null);
            }

            @Override
            public void jobsWhenResultIsFailed(ResponseObject responseObject) {
                loadingContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(ProvinceActivity.this, new AnnounceDialog(ProvinceActivity.this, responseObject.getDescription(), null, 3, null));
            }

            @Override
            public void jobsWhenResultIsNull(String message) {
                loadingContainer.setVisibility(View.GONE);
                Tools.displaySafeDialog(ProvinceActivity.this, new AnnounceDialog(ProvinceActivity.this, message, null, 3, null));
            }

            @Override
            public void jobsWhenResultReceived(ResponseObject responseObject) {
                loadingContainer.setVisibility(View.GONE);
            }
        }).launch();
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void init() {

        loadingContainer = findViewById(R.id.loading_container);
        etSearch = findViewById(R.id.act_airport_et_search);
        listView = findViewById(R.id.act_airport_listview);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchSelect(s);
            }
        });
        // Gives the list an adapter before any data arrives; the search watcher added above uses
        // the same rebuild path.
        updateListView(new ArrayList<>(), new ArrayList<>());

    }

    /**
     * Filtering is a case-sensitive substring match, so typing "ab" keeps only titles that contain
     * "ab"; empty text shows the full fetched list again.
     */
    private void searchSelect(CharSequence s) {
        String searchText = s.toString();
        if (type == 1) {
            provinceModels.clear();
            // provinces stays null until the first successful response, so it is checked before it
            // is scanned.
            if (provinces != null)
                for (int i = 0; i < provinces.size(); i++)
                    if (provinces.get(i).getTitle().contains(searchText)) {
                        provinceModels.add(provinces.get(i));
                    }
            updateListView(searchText.length() == 0 ? provinces : provinceModels, null);
        } else if (type == 2) {
            citiesModels.clear();
            for (int i = 0; i < cities.size(); i++)
                if (cities.get(i).getTitle().contains(searchText))
                    citiesModels.add(cities.get(i));

            updateListView(null, searchText.length() == 0 ? cities : citiesModels);
        }

    }

    /**
     * The click listener captures the list passed in, so a click index refers to the list
     * currently shown: with two filtered matches, clicking index 1 picks the second match, not the
     * second item overall.
     */
    private void updateListView(ArrayList<Province> provinces, ArrayList<City> cities) {
        if (type == 1) {
            provinceAdapter = new ProvinceAdapter(this, type, provinces, null);
        } else if (type == 2) {
            provinceAdapter = new ProvinceAdapter(this, type, null, cities);
        }
        listView.setAdapter(provinceAdapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            if (type == 1) {
                provinceId = provinces.get(i).getId();
                stateName = provinces.get(i).getTitle();
            } else if (type == 2) {
                cityId = cities.get(i).getId();
                cityName = cities.get(i).getTitle();
            }
            // Returns RESULT_OK together with the id and name just chosen.
            finish(Activity.RESULT_OK);
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns result 0, which is Activity.RESULT_CANCELED, with whatever values the
        // fields hold, by default 0 and "".
        finish(0);
    }

    /**
     * Hides the keyboard, then puts "pid" and "stateName" in the result intent for type 1, or
     * "cityId" and "cityName" for type 2, before closing the activity.
     */
    public void finish(int result) {
        Tools.hideSoftKeyboard(this);
        Intent returnIntent = new Intent();
        if (type == 1) {
            returnIntent.putExtra("pid", provinceId);
            returnIntent.putExtra("stateName", stateName);
        } else if (type == 2) {
            returnIntent.putExtra("cityId", cityId);
            returnIntent.putExtra("cityName", cityName);
        }
        setResult(result, returnIntent);
        super.finish();
    }

    @Override
    protected void fillHelp() {

    }

    @Override
    protected void attempt() throws Exception {

    }
}

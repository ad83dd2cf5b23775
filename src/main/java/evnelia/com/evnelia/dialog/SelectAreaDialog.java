/*
 * Shows a full-screen dialog that lists the areas of one city, fetched over the network, with a
 * search box that narrows the list as the user types. onCreateView builds the window and views and
 * seeds the list from the activity's cached areas. If a mobile connection is found, getArea loads
 * the areas on a background task, and setListArea stores them in the dialog, the adapter's source
 * and the activity. The inner adapter draws each row in the activity's current language and
 * filters on that same name: filteredData holds the full fetched list, while areas holds the rows
 * on screen. Tapping a row hands the area either to the ChooseCityAreaListener singleton or to the
 * activity, then closes the dialog.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Area;
import com.selnenix.core.service.api.v1.AreaService;
import com.norlarex.R;
import com.selnenix.evnelia.util.Constants;

import java.util.Collection;
import java.util.LinkedList;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.ChooseCityAreaListener;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * The lint check for fragments with non-default constructors is suppressed because of the
 * two-argument constructor. Its values live only in fields, so when the system recreates the
 * fragment through the no-argument constructor, cityId is 0 and isNewAddress is false.
 */
@SuppressLint("ValidFragment")
public class SelectAreaDialog extends DialogFragment implements View.OnClickListener {

    private RelativeLayout layoutLoading;

    private ListView listView;
    private SelectAreaAdapter adapter;

    private MainActivity activity;
    private ImageView imgBack;
    private EditText edtSearch;

    private CheckConnectInternet checkConnectInternet;

    /**
     * City whose areas getArea requests; it is set only by the two-argument constructor.
     */
    private int cityId;

    /**
     * Rows the adapter currently shows. Every filter pass replaces it with a new list, so it may
     * be a subset of filteredData.
     */
    private Collection<Area> areas = new LinkedList<>();

    /**
     * Full list that every filter pass searches. It stays empty until setListArea runs, so text
     * typed before the fetch succeeds filters down to no rows.
     */
    private Collection<Area> filteredData = new LinkedList<>();

    private FrameLayout frTitle;

    private TextView tvTitle;

    private int positionSelect;

    /**
     * Picks where a tapped area goes: true sends it to ChooseCityAreaListener, false to the
     * activity's setArea.
     */
    private boolean isNewAddress;


    public SelectAreaDialog() {

    }

    /**
     * cityId is unboxed on assignment, so passing null throws NullPointerException here.
     */
    public SelectAreaDialog(Integer cityId , boolean isNewAddress) {
        this.cityId = cityId;
        this.isNewAddress = isNewAddress;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Resizing the window for the soft keyboard keeps the list above it while the search box
        // has focus.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Window features must be requested before the dialog's content is set, which
        // DialogFragment does only after onCreateView returns; a later request throws.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The transparent background and the full-screen layout let the inflated layout supply the
        // whole visible dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // The host must be a MainActivity, or this cast throws ClassCastException; the adapter and
        // the click handler both read its fields.
        activity = (MainActivity) getActivity();
        // Seeds the rows with whatever the activity last stored, which may be another city's
        // areas, until a fetch replaces them.
        areas = activity.areas;

        View v = inflater.inflate(R.layout.dialog_select_city_area, container, false);

        frTitle = (FrameLayout) v.findViewById(R.id.title);

        frTitle.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary2));

        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setText(activity.getResources().getString(R.string.select_area));

        imgBack = (ImageView) v.findViewById(R.id.img_back);

        layoutLoading = (RelativeLayout) v.findViewById(R.id.layout_loading);
        listView = (ListView) v.findViewById(R.id.list_view);

        // The adapter reads the dialog's areas field directly, so it sees both this seed and any
        // later reassignment.
        adapter = new SelectAreaAdapter();
        listView.setAdapter(adapter);


        edtSearch = (EditText) v.findViewById(R.id.edt_search);

        checkConnectInternet = new CheckConnectInternet(activity);
        // Without a connection no fetch starts: the spinner is hidden and the seeded rows stay
        // visible.
        if (checkConnectInternet.checkMobileInternetConnect()) {
            getArea();
        } else {
            Toast.makeText(activity, "Internet not available", Toast.LENGTH_LONG).show();
            layoutLoading.setVisibility(View.GONE);
        }


        // Must run after the adapter exists, because it takes the adapter's Filter.
        evenSearch();

        imgBack.setOnClickListener(this);

        if("STORE ALPHA".equals("STORE BRAVO")){
            Util.overrideFonts(activity,v);
        }
        if("STORE ALPHA".equals("STORE CHARLIE")){
            Util.overrideFontsBodoni(activity,v);
        }
        if("STORE ALPHA".equals("STORE DELTA")){
            Util.overrideFontsBaskerville(activity,v);
        }
        return v;
    }

    /**
     * Attaches a watcher to the search box that sends each change of text through one Filter taken
     * from the adapter.
     */
    private void evenSearch() {
        final Filter filter = adapter.getFilter();
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke starts a new filter pass on the one Filter, which drops a pass
                // still waiting for the newer one. It runs performFiltering off the UI thread and
                // publishResults on it.
                filter.filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            dismiss();
        }
    }

    /**
     * Hides the list and fetches this city's areas on an AsyncTask; the list is shown again only
     * by setListArea.
     */
    private void getArea() {
        listView.setVisibility(View.INVISIBLE);

        final AreaService areaService = new AreaService();
        areaService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Area>>() {

            @Override
            protected Collection<Area> doInBackground(Void... voids) {
                // Both branches make the same request for COMPANY_ID and cityId; any exception is
                // printed and falls through to return null.
                if("STORE ALPHA".equals("STORE ECHO")|| "STORE ALPHA".equals("STORE BRAVO") || "STORE ALPHA".equals("STORE FOXTROT")){
                    try {
                        return areaService.getAreasFromCompanyAndCity(Constants.COMPANY_ID,cityId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        return areaService.getAreasFromCompanyAndCity(Constants.COMPANY_ID, cityId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<Area> areas) {
                // Runs on the UI thread. A null result (a failed request) and an empty one both
                // show a toast and hide the spinner, leaving the list invisible.
                if (areas != null) {
                    if (areas.size() > 0) {
                        setListArea(areas);
                        layoutLoading.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                        layoutLoading.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    layoutLoading.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Points filteredData, areas and activity.areas at the same collection. A later filter pass
     * reassigns only areas, so the other two keep the full list.
     */
    private void setListArea(Collection<Area> dataObjects) {
        filteredData = dataObjects;
        areas = dataObjects;
        activity.areas = dataObjects;
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }


    /**
     * List adapter over the outer dialog's areas field; it has no data of its own beyond the
     * selection fields.
     */
    private class SelectAreaAdapter extends BaseAdapter implements Filterable {

        /**
         * -1 means no row has been tapped yet.
         */
        private int mSelectedPosition = -1;
        private RadioButton mSelectedRB;


        public SelectAreaAdapter() {
        }

        @Override
        public int getCount() {
            return (areas == null) ? 0 : areas.size();
        }

        @Override
        public Area getItem(int position) {
            // A Collection has no index access, so each call copies it to an array. position must
            // be below getCount(), or this throws ArrayIndexOutOfBoundsException.
            return (Area) areas.toArray()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v = convertView;

            // A recycled row already carries its ViewHolder in its tag; only a new row is inflated
            // and looked up.
            if (v == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(activity).inflate(R.layout.item_city_area, parent, false);
                holder.lnContainer = (LinearLayout) v.findViewById(R.id.ln_container);
                holder.tvAreaName = (TextView) v.findViewById(R.id.tv_city_area_name);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            if("STORE ALPHA".equals("STORE BRAVO")){
                Util.overrideFonts(activity,v);
            }
            if("STORE ALPHA".equals("STORE CHARLIE")){
                Util.overrideFontsBodoni(activity,v);
            }
            if("STORE ALPHA".equals("STORE DELTA")){
                Util.overrideFontsBaskerville(activity,v);
            }
            if (areas.size() > 0) {
                final Area area = getItem(position);
                // The label follows the activity's language: intLanguage 2 shows getName2(), 3
                // shows getName3(), and any other value shows getName1().
                if (activity.intLanguage == 2)
                    holder.tvAreaName.setText(area.getName2());
                else if (activity.intLanguage == 3)
                    holder.tvAreaName.setText(area.getName3());
                else
                    holder.tvAreaName.setText(area.getName1());

            }

            // The listener is set again on every bind because a recycled row keeps the listener
            // for its old position.
            holder.lnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (position != mSelectedPosition && mSelectedRB != null) {
                        mSelectedRB.setChecked(false);
                    }

                    mSelectedPosition = position;

                    // Reads from areas as it is when tapped, which is the filtered list this row
                    // was drawn from, so position picks the same area shown.
                    final Area area = (Area) areas.toArray()[position];

                    if(isNewAddress)
                        ChooseCityAreaListener.getIntance().chooseAddress(area);
                    else
                    activity.setArea(area);
                    // Closes the dialog once the area has been handed on, whichever receiver took
                    // it.
                    dismiss();
                }
            });

            return v;
        }

        class ViewHolder {
            LinearLayout lnContainer;
            TextView tvAreaName;
        }

        @Override
        public Filter getFilter() {
            // A new Filter is made on each call; evenSearch calls it once and keeps that instance.
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // Replaces only the rows shown; filteredData is untouched, so a later, shorter
                    // query can bring back rows that an earlier one removed.
                    areas = (Collection<Area>) results.values; // has the
                    // filtered
                    // values
                    notifyDataSetChanged(); // notifies the data with new
                    // filtered values

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults(); // Holds the
                    // results of a
                    // filtering
                    // operation in
                    // values
                    Collection<Area> FilteredArrList = new LinkedList<>();

                    // Lowercased and stripped of white space once here, as each name is inside
                    // the loop.
                    constraint = constraint.toString().toLowerCase().replaceAll("\\s+", "");
                    // Scans the full list, copying it to an array on each step in order to index
                    // it.
                    for (int i = 0; i < filteredData.size(); i++) {
                        final Area dataNames = (Area) filteredData.toArray()[i];
                        final String name = dataNames
                                .getArea();
                        String nameSearch = "";
                        // Uses the same language choice as getView, so the search matches the
                        // visible label; a null name for that language throws at the replaceAll
                        // below.
                        if(activity.intLanguage == 2)
                            nameSearch = dataNames.getName2();
                        else if(activity.intLanguage == 3)
                            nameSearch = dataNames.getName3();
                        else nameSearch = dataNames.getName1();
                        // Whitespace is removed from the name and the query before matching, so
                        // "North Park" becomes "northpark" and typing "rth p" matches it.
                        nameSearch = nameSearch.replaceAll("\\s+", "");
                        // An empty query becomes "", which every name contains, so clearing the
                        // search box returns the full list.
                        if (nameSearch.toLowerCase().contains(
                                constraint.toString()))
                            FilteredArrList.add(dataNames);
                    }

                    // The count is the size of the new list and becomes the number of rows shown
                    // after publishResults.
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;

                    return results;

                }
            };
        }
    }
}

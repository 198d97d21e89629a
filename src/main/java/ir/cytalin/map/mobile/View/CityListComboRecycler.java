/*
 * A combo box for picking a city. A header field toggles an in-place RecyclerView list of every
 * row CitiesLayersDao returns. allCities holds the loaded rows and their isChecked selection
 * flags, while visibleCities only decides how many rows the adapter reports: empty when collapsed,
 * all cities when expanded. Tapping a row clears every flag, checks that row, writes its city into
 * the header, and 500 ms later turns the header arrow down and empties the list. getSelectedKeyCity
 * reads the selection back from allCities.
 */
package ir.cytalin.map.mobile.View;

import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.cytalin.map.mobile.Model.ItemCitiesLayers;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.database.CitiesLayersDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListComboRecycler extends ConstraintLayout {

    /**
     * Loaded once while the view is built; it owns the isChecked flags, so a selection survives
     * collapsing and expanding.
     */
    private List<ItemCitiesLayers> allCities;
    /**
     * Its size is the adapter's item count, but rows are bound from allCities by position, so this
     * list controls only how many rows show.
     */
    public List<ItemCitiesLayers> visibleCities;
    private ItemFieldAddEditFeature comboField;
    private RecyclerView recycler;
    private CityAdapter adapter;
    private HashMap<String, String> extraData;

    public CityListComboRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public CityListComboRecycler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }


    public CityListComboRecycler(Context context,List<String> items_combo,HashMap<String, String> extraData) {
        super(context);
        initView(context,null,0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {

        LayoutInflater.from(context).inflate(R.layout.city_list_combo_recycler_layout, this, true);

        setupView(context,attrs,defStyleAttr);
    }

    private void setupView(final Context context, AttributeSet attrs, int defStyleAttr) {

        System.out.println("sysosout "+ Thread.currentThread().getStackTrace()[2].getLineNumber()+" extraData bbbbb "+this.extraData);

        allCities = new ArrayList<>();
        visibleCities = new ArrayList<>();
        // Cities are read synchronously from the database while the view is being constructed.
        List<ItemCitiesLayers> citiesLayers = CitiesLayersDao.create(getContext()).getAllCitiesLayers();
        for (int i = 0; i < citiesLayers.size(); i++) {
            allCities.add(citiesLayers.get(i));
        }

        comboField = (ItemFieldAddEditFeature) findViewById(R.id.combo_feature);
        comboField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the header's public expanded flag: when expanded, clearing
                // visibleCities hides the rows; when collapsed, all cities are copied in. The
                // adapter refresh after either branch redraws the list.
                if(comboField.expanded){
                    visibleCities.clear();
                    comboField.setExpand(false);
                    System.out.println("sysosout "+ Thread.currentThread().getStackTrace()[2].getLineNumber()+" expand ");
                }else{
                    visibleCities.addAll(allCities);
                    comboField.setExpand(true);
                    System.out.println("sysosout "+ Thread.currentThread().getStackTrace()[2].getLineNumber()+" collaps ");

                }
                adapter.notifyDataSetChanged();
            }
        });

        recycler = findViewById(R.id.itemRecycler);
        // The header click handler calls adapter.notifyDataSetChanged, so the adapter must exist
        // before the first tap; it is created here, still during construction.
        adapter = new CityAdapter(context);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(AppController.getInstance());
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Returns the first checked city in load order, or null when nothing has been picked; row taps
     * keep at most one city checked.
     */
    public ItemCitiesLayers getSelectedKeyCity() {

        for (int i = 0; i < allCities.size(); i++) {
            if (allCities.get(i).isChecked) {
                return allCities.get(i);
            }
        }
        return null;
    }

    class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {


        public CityAdapter(Context context) {
            System.out.println("sysosout "+ Thread.currentThread().getStackTrace()[2].getLineNumber()+" items_combo "+allCities.size());

        }

        /**
         * Unchecks every city but notifies only rows that were checked, so only their icons
         * redraw. The index into allCities is used as the adapter position, which holds because
         * rows are bound by that same index.
         */
        private void clearChecked() {

            for (int i = 0; i < allCities.size(); i++) {
                if (allCities.get(i).isChecked) {
                    allCities.get(i).isChecked = false;
                    adapter.notifyItemChanged(i);
                } else {
                    allCities.get(i).isChecked = false;
                }

            }
        }

        @Override
        public int getItemCount() {
            return visibleCities.size();
        }

        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCityViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(CityViewHolder holder, int position) {
            bindCity(holder, position);
        }

        /**
         * Position indexes allCities directly. Both icons' visibility is set on every bind because
         * recycled holders keep the previous row's state.
         */
        public void bindCity(CityViewHolder holder, int position) {

            holder.title.setText(allCities.get(position).city);
            if (allCities.get(position).isChecked) {
                holder.activeIcon.setVisibility(VISIBLE);
                holder.deactiveIcon.setVisibility(GONE);
            } else {
                holder.activeIcon.setVisibility(GONE);
                holder.deactiveIcon.setVisibility(VISIBLE);
            }
        }

        public CityViewHolder createCityViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_combo_adapter, parent, false);
            return new CityViewHolder(view);
        }

        /**
         * Each row is its own click listener, so a tap resolves the city from the holder's current
         * adapter position.
         */
        public class CityViewHolder extends RecyclerView.ViewHolder implements OnClickListener {

            private final TextView title;
            private final ImageView deactiveIcon;
            private final ImageView activeIcon;


            public CityViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                deactiveIcon = (ImageView) itemView.findViewById(R.id.checkbox_deactive);
                activeIcon = (ImageView) itemView.findViewById(R.id.checkbox_active);

                System.out.println("sysosout "+ Thread.currentThread().getStackTrace()[2].getLineNumber()+" ****************** ");
                System.out.println("sysosout "+ Thread.currentThread().getStackTrace()[2].getLineNumber()+" ****************** ");

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Order matters: clearing first keeps a single city checked, then the tapped row
                // is checked, copied into the header and refreshed.
                clearChecked();
                allCities.get(getAdapterPosition()).isChecked = true;
                comboField.setValue(allCities.get(getAdapterPosition()).city);

                adapter.notifyItemChanged(getAdapterPosition());
                // The rows stay on screen for another 500 ms, showing the new check mark before the
                // list empties and the header arrow turns down.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        comboField.setExpand(false);
                        visibleCities.clear();
                        adapter.notifyDataSetChanged();
                    } }, 500);
            }

        }


    }


}

/*
 * Registers itself as the countries, regions and cities listener of the main activity's
 * ListenerHub. It turns each incoming list into items kept in the countries, regions or cities
 * lists, which the getters create on demand. Tapping a level opens the main activity's geo dialog
 * with a "code" argument naming that level. Region and city lists are accepted only when their key
 * title matches the title shown for the parent level, so a list for an earlier pick is dropped.
 * Save goes ahead only once a city is chosen and a last location exists.
 */
package talbevan.dategram.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.a.transit.Label;
import com.b.a.a.transit.Measurement;
import com.talbevan.lovefeed.R;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.items.IFlexible;
import talbevan.dategram.MainActivity;
import talbevan.dategram.items.CityItem;
import talbevan.dategram.items.GeoItem;
import talbevan.dategram.items.GeoItem2;
import talbevan.dategram.net.ListenerHub;

/**
 * Step-by-step picker: country, then region, then city. A level's button gets a click listener
 * only after its list arrives in onCountries, onRegions or onCities. Picking a higher level resets every
 * lower level to pink, restores its placeholder title and removes its listener.
 */
public class LocationFragment extends Fragment implements View.OnClickListener,
        ListenerHub.CountriesListener, ListenerHub.RegionsListener, ListenerHub.CitiesListener {

    public static final String TAG = LocationFragment.class.getSimpleName();
    private RelativeLayout countryButton;
    private RelativeLayout regionButton;
    private RelativeLayout cityButton;
    private RelativeLayout saveButton;

    /**
     * Item lists filled by the callbacks; use them through the getters, since the fields stay null
     * until first use.
     */
    private ArrayList<IFlexible> countries;
    private ArrayList<IFlexible> regions;
    private ArrayList<IFlexible> cities;

    private ImageView countryButtonImage;
    private ImageView regionButtonImage;
    private ImageView cityButtonImage;

    private TextView countryTitle;
    private TextView regionTitle;
    private TextView cityTitle;

    /**
     * selectedColor is paired with the green button background and accentColor with the pink one.
     */
    private int selectedColor = Color.parseColor("#00a34f");
    private int accentColor = Color.parseColor("#db027d");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).resetActionBar();
        MainActivity mainActivity = MainActivity.getInstance();
        mainActivity.getListenerHub().setCountriesListener(this);
        mainActivity.getListenerHub().setCitiesListener(this);
        mainActivity.getListenerHub().setRegionsListener(this);

        View rootView = inflater.inflate(R.layout.country_fragment_layout, container, false);
        countryButton = (RelativeLayout) rootView.findViewById(R.id.country_btn);
        regionButton = (RelativeLayout) rootView.findViewById(R.id.region_btn);
        cityButton = (RelativeLayout) rootView.findViewById(R.id.city_btn);
        saveButton = (RelativeLayout) rootView.findViewById(R.id.save_button);
        countryButtonImage = (ImageView) rootView.findViewById(R.id.country_btn_image);
        regionButtonImage = (ImageView) rootView.findViewById(R.id.region_btn_image);
        cityButtonImage = (ImageView) rootView.findViewById(R.id.city_btn_image);
        countryTitle = (TextView) rootView.findViewById(R.id.country_title);
        regionTitle = (TextView) rootView.findViewById(R.id.region_title);
        cityTitle = (TextView) rootView.findViewById(R.id.city_title);
        // Only save is clickable at first; the country button waits for onCountries to attach its
        // listener.
        saveButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * A single handler serves all four buttons and tells them apart by comparing view ids.
     */
    @Override
    public void onClick(View v) {
        MainActivity mainActivity = MainActivity.getInstance();
        // A newly chosen country invalidates region and city, so both go back to their pink,
        // placeholder, unclickable state before the country list opens.
        if (v.getId() == countryButton.getId()) {
            regionButtonImage.setBackgroundResource(R.drawable.btn_back_pink);
            regionTitle.setTextColor(accentColor);
            cityButtonImage.setBackgroundResource(R.drawable.btn_back_pink);
            cityTitle.setTextColor(accentColor);
            // The placeholder strings matter: save compares the city title with R.string.city, and
            // onCities and onRegions compare titles with the incoming key.
            setRegionTitle(mainActivity.getString(R.string.region));
            setCityTitle(mainActivity.getString(R.string.city));
            regionButton.setOnClickListener(null);
            cityButton.setOnClickListener(null);
            Bundle bundle = new Bundle();
            bundle.putString("code", "country");
            mainActivity.getGeoDialogFragment(bundle).showDialog(mainActivity.getSupportFragmentManager());
        }
        // Choosing a region resets only the city level.
        if (v.getId() == regionButton.getId()) {
            cityButtonImage.setBackgroundResource(R.drawable.btn_back_pink);
            cityTitle.setTextColor(accentColor);
            setCityTitle(mainActivity.getString(R.string.city));
            cityButton.setOnClickListener(null);
            Bundle bundle = new Bundle();
            bundle.putString("code", "region");
            mainActivity.getGeoDialogFragment(bundle).showDialog(mainActivity.getSupportFragmentManager());
        }
        // City is the last level, so nothing below it needs resetting.
        if (v.getId() == cityButton.getId()) {
            Bundle bundle = new Bundle();
            bundle.putString("code", "city");
            mainActivity.getGeoDialogFragment(bundle).showDialog(mainActivity.getSupportFragmentManager());
        }
        if (v.getId() == saveButton.getId()) {
            // Save does nothing until the city title differs from its placeholder and a last
            // location is known.
            if (!cityTitle.getText().equals(mainActivity.getString(R.string.city)) &&
                    mainActivity.getLastLocation() != null) {
                // Closes the geo dialog if it is still attached, before the home screen replaces
                // this one.
                if (mainActivity.peekGeoDialogFragment().isAdded()) {
                    mainActivity.peekGeoDialogFragment().dismiss();
                }

                // A failed location sync is reported but does not stop the switch to the home
                // screen.
                if (!MainActivity.getInstance().syncLocation())
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();

                mainActivity.showFragment(mainActivity.resetHomeFragment());

                // The start tutorial runs only when the feed already has items.
                if (mainActivity.getFeedItems().size() != 0)
                    mainActivity.showStartTutorial();
            }
        }
    }

    /**
     * Creates the list on first use, so callers never receive null.
     */
    public ArrayList<IFlexible> getCountries() {
        if (countries == null)
            countries = new ArrayList<>();
        return countries;
    }

    public ArrayList<IFlexible> getRegions() {
        if (regions == null)
            regions = new ArrayList<>();
        return regions;
    }

    public ArrayList<IFlexible> getCities() {
        if (cities == null)
            cities = new ArrayList<>();
        return cities;
    }

    /**
     * Before onCreateView the views are null and this call does nothing; the same holds for the
     * region and city setters.
     */
    public void setCountryTitle(String countryTitleText) {
        if (countryTitle != null) {
            countryTitle.setText(countryTitleText);
        }
    }

    public void setRegionTitle(String regionTitleText) {
        if (regionTitle != null) {
            regionTitle.setText(regionTitleText);
        }
    }

    public void setCityTitle(String cityTitleText) {
        if (cityTitle != null) {
            cityTitle.setText(cityTitleText);
        }
    }

    @Override
    public void onCountries(List<Label> list) {
        // Each countries reply replaces the whole list rather than adding to it.
        getCountries().clear();
        MainActivity mainActivity = MainActivity.getInstance();
        // A new countries list turns country green and resets region and city, as picking a
        // country does, and then makes the country button clickable.
        countryButtonImage.setBackgroundResource(R.drawable.btn_back_green);
        countryTitle.setTextColor(selectedColor);
        regionButtonImage.setBackgroundResource(R.drawable.btn_back_pink);
        regionTitle.setTextColor(accentColor);
        cityButtonImage.setBackgroundResource(R.drawable.btn_back_pink);
        cityTitle.setTextColor(accentColor);
        setRegionTitle(mainActivity.getString(R.string.region));
        setCityTitle(mainActivity.getString(R.string.city));
        regionButton.setOnClickListener(null);
        cityButton.setOnClickListener(null);
        countryButton.setOnClickListener(this);

        for (Label label : list) {
            // Each label's count and title become a CityItem in the countries list.
            CityItem item = new CityItem(
                    label.getCount(),
                    label.getTitle());
            getCountries().add(item);
        }
    }

    @Override
    public void onRegions(Label key, List<Label> list) {
        // For example, with country title A shown, regions keyed by A are taken, while a late
        // reply keyed by B is ignored.
        if (countryTitle.getText().equals(key.getTitle())) {
            getRegions().clear();
            regionButtonImage.setBackgroundResource(R.drawable.btn_back_green);
            regionTitle.setTextColor(selectedColor);
            // Only from this point can the region button open its dialog.
            regionButton.setOnClickListener(this);

            for (Label label : list) {
                // Regions become GeoItem2 entries built from each label's count and title.
                GeoItem2 item = new GeoItem2(
                        label.getCount(),
                        label.getTitle());
                getRegions().add(item);
            }
        }
    }

    @Override
    public void onCities(Label key, List<Measurement> list) {
        // Cities are accepted only for the region whose title is currently shown.
        if (regionTitle.getText().equals(key.getTitle())) {
            getCities().clear();
            cityButtonImage.setBackgroundResource(R.drawable.btn_back_green);
            cityTitle.setTextColor(selectedColor);
            cityButton.setOnClickListener(this);

            for (Measurement measurement : list) {
                // Unlike regions, each city item also keeps the measurement's latitude and
                // longitude.
                GeoItem item = new GeoItem(
                        measurement.getCount(),
                        measurement.getTitle(),
                        measurement.getLatitude(),
                        measurement.getLongitude());
                getCities().add(item);
            }
        }
    }
}

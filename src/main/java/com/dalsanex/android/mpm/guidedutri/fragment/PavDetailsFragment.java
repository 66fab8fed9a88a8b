/*
 * Shows one Pavs record, chosen by the "id_pav" extra of the host activity's intent. Alongside it
 * come an encouragement message picked by distance, formatted instructions, a logo picked by type,
 * and a button that opens directions in Google Maps. init runs its steps in order: the stored user
 * position is read and the record loaded before the distance, texts, logo and button use them. The
 * latitude and longitude fields are shared by initDistance and the button's listener. Each step
 * after initDatas catches and prints any exception, so a failing step leaves its view as laid out.
 */
package com.dalsanex.android.mpm.guidedutri.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dalsanex.android.mpm.guidedutri.Model.Encouragement;
import com.dalsanex.android.mpm.guidedutri.Model.Pavs;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;
import com.dalsanex.android.mpm.guidedutri.utils.Analytics;

public class PavDetailsFragment extends Fragment {

    private static String TAG = "com.dalsanex.android.mpm.guidedutri.fragment.PavDetailsFragment";

    private ImageView ivLogo;
    private TextView tvEncouragement;
    private TextView tvInstructions;

    private Button btnGo;

    /**
     * These starting values are always replaced by initPreferences, which init runs before
     * anything reads them.
     */
    private double latitude = 43.295285;
    private double longitude = 5.374442;

    private DatabaseMpm databaseMpm;

    private String id_pav;
    private Pavs pav;
    private Encouragement encouragement;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pav_details, container, false);

        init(view);

        return view;
    }

    private void init(View view){
        initGraphicalComponents(view);
        initDatabase();
        initPreferences();
        getBundle();
        initDatas();
        initDistance();
        initTextViewEncouragement();
        initTextViewInstructions();
        initImageViewLogo();
        actionButtonGo();
    }

    private void initGraphicalComponents(View view){
        tvEncouragement = (TextView)view.findViewById(R.id.tvEncouragement);
        tvInstructions = (TextView)view.findViewById(R.id.tvInstructions);

        ivLogo = (ImageView)view.findViewById(R.id.ivLogo);

        btnGo =(Button)view.findViewById(R.id.button_go);
    }

    private void initDatabase(){
        databaseMpm = DatabaseMpm.getInstance(getActivity());
    }

    private void initPreferences(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The position is stored as the raw bits of a double inside a long. A missing key gives
        // the bits of 0, which decode back to exactly 0.0, the value the button treats as "no
        // known position".
        latitude = Double.longBitsToDouble(sharedPreferences.getLong("latitude", Double.doubleToLongBits(0)));
        longitude = Double.longBitsToDouble(sharedPreferences.getLong("longitude", Double.doubleToLongBits(0)));
    }

    private void getBundle(){
        // The id comes from the activity's intent, not from the fragment's arguments, so the host
        // activity must be started with that extra.
        if(getActivity() != null){
            Intent intent = getActivity().getIntent();
            if(intent != null){
                Bundle extras = intent.getExtras();
                if(extras != null){
                    id_pav = extras.getString("id_pav");
                }
            }
        }
    }

    private void initDatas(){
        if(databaseMpm != null){
            // id_pav is null when the extra is missing, and it is passed on unchanged.
            pav = databaseMpm.selectPav(id_pav);
        }
    }

    /**
     * Any exception is printed and leaves encouragement null, so its text view is left as in
     * the layout.
     */
    private void initDistance(){
        try {
            Location locationUser = new Location("Start");
            locationUser.setLatitude(latitude);
            locationUser.setLongitude(longitude);

            Location locationPav = new Location("End");

            if(pav != null){
                locationPav.setLatitude(pav.getLat());
            }
            if(pav != null){
                locationPav.setLongitude(pav.getLng());
            }

            // Straight-line distance in meters between the two points, used to pick the matching
            // encouragement row.
            float distanceInMeters = locationUser.distanceTo(locationPav);

            if(databaseMpm != null){
                encouragement = databaseMpm.selectEncFromDistance(distanceInMeters);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initTextViewEncouragement(){
        try {
            if(tvEncouragement != null &&
                    encouragement != null){

                tvEncouragement.setText(encouragement.getMessage());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initTextViewInstructions(){
        try {
            if(tvInstructions != null &&
                    pav != null){

                String infoBullet = pav.getInfobullet();

                // Puts a line break before the phone label and the opening-hours label so each
                // starts a new line; for example, "A Tél B" becomes "A <br />Tél B". Newlines are
                // then turned into breaks too, because HTML rendering ignores plain newlines. A
                // null infobullet throws here, is printed, and leaves the text view unchanged.
                infoBullet = infoBullet.replace("Tél", "<br />Tél");
                infoBullet = infoBullet.replace("Heures d\'ouverture", "<br />Heures d\'ouverture");

                infoBullet = infoBullet.replace("\n","<br />");

                tvInstructions.setText(Html.fromHtml(infoBullet));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initImageViewLogo(){
        try {
            if(ivLogo != null &&
                    pav != null){
                int identifier = 0;

                if(getActivity() != null){
                    // The drawable name is built from the type, so type 3 looks up "pav3_128".
                    // getIdentifier returns 0 when no such drawable exists, and the logo then
                    // falls back to pav1_128.
                    identifier = getActivity().getResources().getIdentifier("pav" + pav.getType() + "_128", "drawable", getActivity().getPackageName());
                }

                if(identifier != 0){
                    ivLogo.setBackgroundResource(identifier);
                }else {
                    ivLogo.setBackgroundResource(R.drawable.pav1_128);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void actionButtonGo(){
        try {
            // Without a loaded record no listener is set, and the button does nothing.
            if(btnGo != null &&
                    pav != null){
                btnGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.sendEvent((AppCompatActivity) getActivity(), "Basic-event",
                                "clic",
                                "pav-bt-syrendre");
                        Intent intent;
                        // With a stored position, both the start and the end go into the URL. If
                        // either coordinate is 0, the start is left empty and only the destination
                        // is sent.
                        if(latitude != 0 &&
                                longitude != 0){
                            intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?saddr="
                                            +latitude+","+longitude
                                            +"&daddr="+pav.getLat()+","+pav.getLng()));

                        } else {
                            intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?saddr=&daddr="+pav.getLat()+","+pav.getLng()));
                        }
                        startActivity(intent);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

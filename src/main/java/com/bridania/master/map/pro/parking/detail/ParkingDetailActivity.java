package com.bridania.master.map.pro.parking.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Parking;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

/**
 * One parking area from the parking list (extra "ModelId"): its name as the title, then its
 * location, address, free spaces, status and description; empty fields are hidden.
 */
public class ParkingDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parking_detail_activity);
        setDrawerAllEnabled(false);

        long parkingId = getIntent().getLongExtra("ModelId", -1);
        Parking parking;
        try {
            parking = (Parking) ModelCore.getCore().requestModel(Model.ModelType.PARKING, parkingId);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        setTitle(parking.getName());
        bindText(R.id.parking_detail_name, parking.getName());
        bindText(R.id.parking_detail_location, parking.getLocation());
        bindText(R.id.parking_detail_address, parking.getAddress());
        bindText(R.id.parking_detail_spaces, getString(R.string.parking_spaces_free, parking.getSpacesAvailable(), parking.getSpacesTotal()));
        bindText(R.id.parking_detail_status, parking.getStatus());
        bindText(R.id.parking_detail_description, parking.getDescription());
    }

    private void bindText(int viewId, String text) {
        TextView view = (TextView) findViewById(viewId);
        if (text == null || text.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }
}

/*
 * Admin screen with a switch that mirrors the static Constants.DEVELOPER flag and a device list
 * drawn by AdminDeviceAdapter, with this activity as that adapter's CustomItemClickListener.
 */
package com.fentaro.blescaleintegral.admin;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerAppCompatActivity;
import com.fentaro.blescaleintegral.listener.CustomItemClickListener;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;

import java.util.ArrayList;

public class AdminActivity extends CycleControllerAppCompatActivity implements CustomItemClickListener {
	private ArrayList<String> devices;
	private AdminDeviceAdapter mAdminDeviceAdapter;
	
	@DeclareView(id = R.id.recyclerView)
	RecyclerView recyclerView;
	
	@DeclareView(id = R.id.switchDeveloper)
	Switch switchDeveloper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_admin, true);
		
		// The listener is registered before setChecked, so applying the stored value fires it at
		// most once and writes the same value back.
		switchDeveloper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Constants.DEVELOPER = isChecked;
			}
		});
		switchDeveloper.setChecked(Constants.DEVELOPER);
		
		// devices is not assigned in this class, so the adapter starts with null and reports zero
		// rows.
		mAdminDeviceAdapter = new AdminDeviceAdapter(this, devices, this);
		
		recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		recyclerView.setAdapter(mAdminDeviceAdapter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void OnItemClick(int pos) {
		
	}

	@Override
	public void OnItemLongPress(int pos) {
		
	}

	@Override
	public void OnDeleteClick(int pos) {
		
	}
}

/*
 * Callback contract a host implements so other components can report service picks, date picks,
 * location and share taps, hotline calls, result clicks and service-list refreshes back to it.
 */
package com.fenvolin.emergency321;

import android.view.View;

import com.fenvolin.emergency321.models.ContactDistance;
import com.fenvolin.emergency321.models.Industry;

import java.util.List;

public interface Listeners {
	void onServiceSelected(int position, Industry service);

	void onDateSelected();

	void onLocationClicked(List<ContactDistance> data,  int position, String contactName);

	void onShareButtonClicked(String contactInfo);

	void callEmergencyHotline(int id, String number, String name, String city);

	void onResultsClicked(View view, int position);

	void onServiceListUpdate(List<Industry> services);
}

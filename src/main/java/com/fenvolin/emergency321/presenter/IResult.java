/*
 * Defines the contract between a presenter that looks up emergency contacts and barangay data and
 * the view that receives the results; presenter calls return nothing and deliver their outcome
 * later through ResultView callbacks.
 */
package com.fenvolin.emergency321.presenter;

import android.location.Location;

import com.fenvolin.emergency321.models.ContactDistance;

import java.util.List;

public interface IResult {

  interface Presenter {

    /**
     * Values for handlerType in getBarangayContacts; they pick whether callBarangayContact or
     * shareBarangayContact receives the numbers.
     */
    int BARANGAY_CONTACT_CALL = 0;

    int BARANGAY_CONTACT_SHARE = 1;

    void getNearestContactsPost(int type);

    void searchApiPost(String keyword, int type);

    void getBarangayList(String keyword);

    void getBarangayContacts(String keyword, int handlerType);

    Location getLastKnownLocation();

    void setIsConnected(boolean state);
  }

  interface ResultView {

    void setContactsResult(List<ContactDistance> list);

    void setBarangayListResult(List<String> list);

    void callBarangayContact(String contactName, List<String> list);

    void shareBarangayContact(String contactName, List<String> list);
  }
}

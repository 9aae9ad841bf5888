/*
 * A compound view that inflates layout_corporation into itself and presents name, phone, email and
 * detail-address fields, plus a ProvinceCityCountyView, as one form block. getAddress gathers the
 * three region ids and the detail text into a Tally. setAddress writes them back or, when given
 * null, hands over to the region view. disableInputs and enableInputs switch all five inputs
 * together. The child views are also exposed directly for callers that need them.
 */
package com.oblanor.android.microloan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.model.Tally;

/**
 * 重用的企业输入控件
 */
public class CorporationView extends FrameLayout {

    /**
     * Kept only so initViews can inflate the layout with it.
     */
    private Context context;
    private ClearableEditText nameEdit;
    private ClearableEditText phoneEdit;
    private ClearableEditText emailEdit;
    private ClearableEditText addressEdit;
    private ProvinceCityCountyView provinceCityCountyView;

    public CorporationView(Context context) {
        this(context, null);
    }

    public CorporationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CorporationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // All child fields are assigned here, so every getter and setter depends on the layout
        // containing each id with the cast type.
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated children, so contentView is this view
        // itself.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_corporation, this);
        nameEdit = (ClearableEditText)contentView.findViewById(R.id.et_corporation_name);
        phoneEdit = (ClearableEditText)contentView.findViewById(R.id.et_corporation_phone);
        emailEdit = (ClearableEditText)contentView.findViewById(R.id.et_corporation_email);
        addressEdit = (ClearableEditText)contentView.findViewById(R.id.et_address);
        provinceCityCountyView = (ProvinceCityCountyView) contentView.findViewById(R.id.province_city_county);
    }

    public void disableInputs() {
        nameEdit.setEnabled(false);
        phoneEdit.setEnabled(false);
        emailEdit.setEnabled(false);
        addressEdit.setEnabled(false);
        provinceCityCountyView.setViewDisable();
    }

    public void enableInputs() {
        nameEdit.setEnabled(true);
        phoneEdit.setEnabled(true);
        emailEdit.setEnabled(true);
        addressEdit.setEnabled(true);
        provinceCityCountyView.setViewEnable();
    }

    public Tally getAddress() {
        Tally address = new Tally();
        // Each of getProvince, getCity and getCounty is dereferenced, so a province, city and
        // county must all be selected before calling this.
        address.setProvinceId(provinceCityCountyView.getProvince().getRegionId());
        address.setCityId(provinceCityCountyView.getCity().getRegionId());
        address.setCountyId(provinceCityCountyView.getCounty().getRegionId());
        address.setDetailAddress(addressEdit.getText().toString());

        return address;
    }

    public String getEmailString() {
        return emailEdit.getText().toString();
    }

    public String getNameString() {
        return nameEdit.getText().toString();
    }

    public String getPhoneString() {
        return phoneEdit.getText().toString();
    }

    public ProvinceCityCountyView getProvinceCityCountyView() {
        return provinceCityCountyView;
    }

    public ClearableEditText getmEtAddress() {
        return addressEdit;
    }

    public ClearableEditText getmEtCorporationEmail() {
        return emailEdit;
    }

    public ClearableEditText getmEtCorporationName() {
        return nameEdit;
    }

    public ClearableEditText getmEtCorporationPhone() {
        return phoneEdit;
    }

    /**
     * A non-null address sets the detail text and all three region ids at once.
     */
    public void setAddress(Tally address) {
        if (address != null) {
            this.addressEdit.setText(address.getDetailAddress());
            provinceCityCountyView.setAddressId(address.getProvinceId(), address.getCityId(), address.getCountyId());
        } else {
            // With null, the detail address field keeps its current text and only the region view
            // is told to requestDataAndSetView.
            provinceCityCountyView.requestDataAndSetView();
        }
    }

    public void setEmailText(CharSequence emailString) {
        this.emailEdit.setText(emailString);
    }

    public void setNameText(CharSequence nameString) {
        this.nameEdit.setText(nameString);
    }

    public void setPhoneText(CharSequence phoneString) {
        this.phoneEdit.setText(phoneString);
    }
}

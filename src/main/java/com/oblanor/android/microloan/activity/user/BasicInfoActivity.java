/*
 * Form for the applicant's personal details: name, ID number, four picked choices, a
 * province/city/county address, street address and email. onCreate builds the views and wires a
 * validator whose result turns Next on or off. It then fills the views from the cached application
 * detail, and locks the whole form when the app state reports the information as locked. The four
 * choice rows open a shared list screen with a number from 1 to 4, and the picked text comes back
 * through onActivityResult. Next sends every value to the server, and on success replaces the
 * cached detail with one rebuilt from the sent values.
 */
package com.oblanor.android.microloan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.api.PersonalInfoParams;
import com.oblanor.android.microloan.model.ApplicationDetail;
import com.oblanor.android.microloan.model.Tally;
import com.oblanor.android.microloan.ui.ClearableEditText;
import com.oblanor.android.microloan.ui.FieldValidator;
import com.oblanor.android.microloan.ui.FillCheckListener;
import com.oblanor.android.microloan.ui.LayoutItemView;
import com.oblanor.android.microloan.ui.ProvinceCityCountyView;

public class BasicInfoActivity extends UserBaseActivity implements View.OnClickListener {

    private LayoutItemView educationItem;
    private LayoutItemView maritalStatusItem;
    private LayoutItemView housingItem;
    private LayoutItemView cityNumYearItem;

    private ProvinceCityCountyView addressView;

    private ClearableEditText nameEdit;
    private ClearableEditText idNumberEdit;
    private ClearableEditText detailedAddressEdit;
    private ClearableEditText emailEdit;

    private Button nextButton;
    private TextView descriptionText, noModifyText;

    /**
     * cmd is used both as the extra under key GeneralListActivity and as the request code. onClick
     * maps 1 to education, 2 to marital status, 3 to housing and 4 to years in the city.
     */
    private void startGeneralList(int cmd) {
        Intent it = new Intent(this, GeneralListActivity.class);
        it.putExtra("GeneralListActivity", cmd);
        startActivityForResult(it, cmd);
    }

    /**
     * from comes from the base class. A value of 0 shows the first-fill message and any other
     * value shows the modified message. Both cases then call onStepFinished.
     */
    final void onSaved() {
        if (from == 0) {
            Toast.makeText(this, "基本信息填写完成!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "基本信息修改成功!", Toast.LENGTH_SHORT).show();
        }
        onStepFinished();
    }

    private void initViews() {
        // Holds seven notes for the seven watched views, in the same order. The last four are the
        // same placeholder text that fillData writes into an empty choice row.
        String[] notes = {"string", "identity_id", "string_5", "请选择", "请选择", "请选择", "请选择"};
        descriptionText = (TextView) findViewById(R.id.text_description);
        noModifyText = (TextView) findViewById(R.id.text_no_modify_data);

        educationItem = (LayoutItemView) findViewById(R.id.education_info);
        educationItem.setOnClickListener(this);
        maritalStatusItem = (LayoutItemView) findViewById(R.id.marital_status);
        maritalStatusItem.setOnClickListener(this);
        housingItem = (LayoutItemView) findViewById(R.id.housing);
        housingItem.setOnClickListener(this);
        cityNumYearItem = (LayoutItemView) findViewById(R.id.city_num_year);
        cityNumYearItem.setOnClickListener(this);
        addressView = (ProvinceCityCountyView) findViewById(R.id.province_city_county);

        nameEdit = (ClearableEditText) findViewById(R.id.et_name);
        idNumberEdit = (ClearableEditText) findViewById(R.id.et_value);
        // Caps the ID number field at 18 characters.
        idNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        detailedAddressEdit = (ClearableEditText) findViewById(R.id.et_detailed_address);
        emailEdit = (ClearableEditText) findViewById(R.id.et_email);

        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        // 所有必填项都已填写时才允许点击下一步
        FieldValidator.watchAll(new FillCheckListener() {
                                    @Override
                                    public void onCheckResult(boolean result) {
                                        // The button follows whatever result the validator
                                        // reports. Email is not among the watched views, so it has
                                        // no part in enabling Next.
                                        nextButton.setEnabled(result);
                                    }
                                }, new TextView[]{nameEdit, idNumberEdit, detailedAddressEdit, educationItem.getTextDescribe()
                , maritalStatusItem.getTextDescribe(), housingItem.getTextDescribe(), cityNumYearItem.getTextDescribe()},
                notes);
    }

    @SuppressWarnings("ConstantConditions")
    private void fillData() {
        // With no cached detail, nothing is filled and the address view requests its default data.
        ApplicationDetail detail = appState.getApplicationDetail();
        if (detail != null) {
            //设置控件是否可编辑
            if (appState.isInfoLocked()) {
                setReadOnly();
            } else {
                setEditable();
                // setEditable has just enabled every field, so this check must come after it or
                // its effect would be undone. A validated ID (value 1) turns name and ID number
                // back off, and any other value leaves them editable.
                if (detail.getIsValidateId() == 1) {
                    nameEdit.setEnabled(false);
                    idNumberEdit.setEnabled(false);
                } else {
                    nameEdit.setEnabled(true);
                    idNumberEdit.setEnabled(true);
                }
            }
            nameEdit.setText(detail.getName());
            // The literal text "null" counts as no ID, so it is shown as an empty field rather
            // than as that word.
            if ("null".equals(detail.getIdentityId())) {
                idNumberEdit.setText("");
            } else {
                idNumberEdit.setText(detail.getIdentityId());
            }
            // An empty choice shows the placeholder text used by the matching note in initViews.
            // This pattern repeats for the next three rows.
            if (TextUtils.isEmpty(detail.getEducation()))
                educationItem.setTextDescribe("请选择");
            else
                educationItem.setTextDescribe(detail.getEducation());

            if (TextUtils.isEmpty(detail.getMaritalStatus()))
                maritalStatusItem.setTextDescribe("请选择");
            else
                maritalStatusItem.setTextDescribe(detail.getMaritalStatus());
            if (TextUtils.isEmpty(detail.getHousing()))
                housingItem.setTextDescribe("请选择");
            else
                housingItem.setTextDescribe(detail.getHousing());
            if (TextUtils.isEmpty(detail.getHousingLife()))
                cityNumYearItem.setTextDescribe("请选择");
            else
                cityNumYearItem.setTextDescribe(detail.getHousingLife());
            emailEdit.setText(detail.getEmail());
            // The street text and the three region ids reach the views only when the detail
            // carries an address.
            if (detail.getAddress() != null) {
                detailedAddressEdit.setText(detail.getAddress().getDetailAddress());
                addressView.setAddressId(detail.getAddress().getProvinceId(), detail.getAddress().getCityId(), detail.getAddress().getCountyId());
            } else {
                addressView.requestDataAndSetView();
            }
        } else {
            addressView.requestDataAndSetView();
        }
    }

    /**
     * Shows the no-modify notice and hides Next and the description. It then disables every input,
     * including the address picker.
     */
    private void setReadOnly() {
        noModifyText.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);
        nameEdit.setEnabled(false);
        idNumberEdit.setEnabled(false);
        educationItem.setEnabled(false);
        maritalStatusItem.setEnabled(false);
        housingItem.setEnabled(false);
        cityNumYearItem.setEnabled(false);
        detailedAddressEdit.setEnabled(false);
        emailEdit.setEnabled(false);
        addressView.setViewDisable();

    }

    /**
     * Exact inverse of setReadOnly, field by field. A field added to one must be added to the
     * other, or it keeps the wrong state after a switch.
     */
    private void setEditable() {
        noModifyText.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        descriptionText.setVisibility(View.VISIBLE);
        nameEdit.setEnabled(true);
        idNumberEdit.setEnabled(true);
        educationItem.setEnabled(true);
        maritalStatusItem.setEnabled(true);
        housingItem.setEnabled(true);
        cityNumYearItem.setEnabled(true);
        detailedAddressEdit.setEnabled(true);
        emailEdit.setEnabled(true);
        addressView.setViewEnable();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_basic_info;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode, so a choice is applied only when the list
        // screen returns 1 to 4. Any other code, including RESULT_OK (-1) and RESULT_CANCELED (0),
        // is passed to the address view. A null Intent changes nothing.
        if (data != null) {
            switch (resultCode) {
                case 1:
                    educationItem.setTextDescribe(data.getStringExtra("GeneralListActivity"));
                    break;
                case 2:
                    maritalStatusItem.setTextDescribe(data.getStringExtra("GeneralListActivity"));
                    break;
                case 3:
                    housingItem
                            .setTextDescribe(data.getStringExtra("GeneralListActivity"));
                    break;
                case 4:
                    cityNumYearItem.setTextDescribe(data.getStringExtra("GeneralListActivity"));
                    break;
                default:
                    addressView.onActivityResult(requestCode, resultCode, data);
                    break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.education_info:
                startGeneralList(1);
                break;
            case R.id.marital_status:
                startGeneralList(2);
                break;
            case R.id.housing:
                startGeneralList(3);
                break;
            case R.id.city_num_year:
                startGeneralList(4);
                break;

            case R.id.btn_next:

                // Choice rows are read from their displayed text. A row still showing the
                // placeholder is therefore sent as that text.
                final PersonalInfoParams params = new PersonalInfoParams();
                params.setName(nameEdit.getText().toString());
                params.setIdentityId(idNumberEdit.getText().toString());
                params.setEducation(educationItem.getTextDescribe().getText().toString());
                params.setMaritalStatus(maritalStatusItem.getTextDescribe().getText().toString());
                params.setEmail(emailEdit.getText().toString());
                params.setHousing(housingItem.getTextDescribe().getText().toString());
                params.setHousingLife(cityNumYearItem.getTextDescribe().getText().toString());
                // The three region ids come from the address view's current province, city and
                // county selections.
                params.setProvinceId(addressView.getProvince().getRegionId());
                params.setCityId(addressView.getCity().getRegionId());
                params.setCountyId(addressView.getCounty().getRegionId());
                params.setAddress(detailedAddressEdit.getText().toString());

                // The cache is touched only inside onSuccess, so nothing is stored unless the
                // server call succeeds.
                api.updatePersonal(params, new ToastCallback<Void>() {

                    @Override
                    public void onSuccess(Void result) {
                        //保存到AppState
                        ApplicationDetail detail = new ApplicationDetail();
                        // Builds a new detail from the sent params rather than editing the cached
                        // one. Fields this form does not send, such as the ID validation flag, are
                        // therefore not carried into the replacement cache entry.
                        detail.setName(params.getName());
                        detail.setIdentityId(params.getIdentityId());
                        detail.setEducation(params.getEducation());
                        detail.setMaritalStatus(params.getMaritalStatus());
                        detail.setHousing(params.getHousing());
                        detail.setHousingLife(params.getHousingLife());
                        Tally address = new Tally();
                        address.setProvinceId(params.getProvinceId());
                        address.setCityId(params.getCityId());
                        address.setCountyId(params.getCountyId());
                        address.setDetailAddress(params.getAddress());
                        detail.setAddress(address);
                        detail.setEmail(params.getEmail());
                        appState.setApplicationDetail(detail);
                        onSaved();
                    }

                });
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because fillData writes into the views it looks up.
        initViews();
        fillData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes destruction on to the address view after the activity's own teardown.
        addressView.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

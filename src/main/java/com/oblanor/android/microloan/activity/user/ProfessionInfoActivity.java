/*
 * Collects occupation, monthly income, working years and the social-security and credit/loan
 * yes/no answers. When the occupation is "工薪阶层" it also collects company name, phone, email and
 * address. onCreate binds the views and fills them from appState's cached ApplicantInfo, and the
 * form becomes read-only when the info is locked. The three selection items open
 * GeneralListActivity with codes 8, 9 and 10, and onActivityResult writes the chosen text back.
 * Every edit to a watched field rechecks whether the next button may be enabled. Next sends a
 * WorkInfoParams to api.updateFinance; on success it replaces the cached ApplicantInfo and calls
 * onSaved.
 */
package com.oblanor.android.microloan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.api.WorkInfoParams;
import com.oblanor.android.microloan.model.ApplicantInfo;
import com.oblanor.android.microloan.model.Tally;
import com.oblanor.android.microloan.ui.CorporationView;
import com.oblanor.android.microloan.ui.LayoutItemView;
import com.oblanor.android.microloan.ui.TextImgView;

/**
 * 职业信息的采集
 */
public class ProfessionInfoActivity extends UserBaseActivity implements TextWatcher, View.OnClickListener {
    private LayoutItemView professionTypeItem;
    private LayoutItemView monthIncomeItem;
    private LayoutItemView workYearItem;
    /**
     * Each yes/no pair shows its right-hand mark on the chosen side only; hasSocialSecurity and
     * hasLoan hold the choice that is submitted.
     */
    private TextImgView socialSecurityYesView;
    private TextImgView socialSecurityNoView;
    private TextImgView loanYesView;
    private TextImgView loanNoView;
    private Button nextButton;
    private TextView describeText;
    private CorporationView corporationView;

    /**
     * These default to false until fillForm copies the cached answers or the user taps a side.
     */
    private boolean hasSocialSecurity = false;
    private boolean hasLoan = false;

    /**
     * The code is sent both as an extra under "GeneralListActivity" and as the request code.
     * onActivityResult, however, matches 8, 9 and 10 against the result code, not the request
     * code.
     */
    private void openGeneralList(int requestCode) {
        Intent intent = new Intent(this, GeneralListActivity.class);
        intent.putExtra("GeneralListActivity", requestCode);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profession_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        fillForm();
    }

    /**
     * from is inherited: a value of 1 shows the edited message and any other value shows the
     * completed message. Both cases then continue with onStepFinished.
     */
    final void onSaved() {
        if (from == 1) {
            Toast.makeText(this, "职业信息修改成功!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "职业信息填写完成!", Toast.LENGTH_SHORT).show();
        }
        onStepFinished();
    }

    private void bindViews() {
        // The selection items, the yes/no views and the next button all send clicks to onClick.
        corporationView = (CorporationView) findViewById(R.id.corporation);
        professionTypeItem = (LayoutItemView) findViewById(R.id.profession_type);
        professionTypeItem.setOnClickListener(this);
        monthIncomeItem = (LayoutItemView) findViewById(R.id.month_income);
        monthIncomeItem.setOnClickListener(this);
        workYearItem = (LayoutItemView) findViewById(R.id.work_year);
        workYearItem.setOnClickListener(this);

        socialSecurityYesView = (TextImgView) findViewById(R.id.text_social_security_true);
        socialSecurityNoView = (TextImgView) findViewById(R.id.text_social_security_false);
        loanYesView = (TextImgView) findViewById(R.id.text_loan_true);
        loanNoView = (TextImgView) findViewById(R.id.text_loan_false);
        socialSecurityYesView.setOnClickListener(this);
        socialSecurityNoView.setOnClickListener(this);
        loanYesView.setOnClickListener(this);
        loanNoView.setOnClickListener(this);

        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        describeText = (TextView) findViewById(R.id.text_describe);

        // All six text fields share this TextWatcher, so any change to them runs the next-button
        // check in afterTextChanged. bindViews runs before fillForm, so the listeners are already
        // attached when the fields are filled.
        professionTypeItem.getTextDescribe().addTextChangedListener(this);
        monthIncomeItem.getTextDescribe().addTextChangedListener(this);
        workYearItem.getTextDescribe().addTextChangedListener(this);
        corporationView.getmEtCorporationName().addTextChangedListener(this);
        corporationView.getmEtCorporationPhone().addTextChangedListener(this);
        corporationView.getmEtAddress().addTextChangedListener(this);
    }

    private void fillForm() {
        ApplicantInfo applicantInfo = appState.getApplicantInfo();
        // With no cached info the layout's defaults stay as they are, and neither setReadOnly nor
        // setEditable runs.
        if (applicantInfo == null) return;

        if (appState.isInfoLocked()) {
            setReadOnly();
        } else {
            setEditable();
        }

        if (TextUtils.isEmpty(applicantInfo.getOccupation())) {
            // "请选择" is the placeholder for an empty value. afterTextChanged treats exactly this
            // text as "not chosen", so the placeholder text and the check must stay in step.
            professionTypeItem.setTextDescribe("请选择");
        } else {
            professionTypeItem.setTextDescribe(applicantInfo.getOccupation());
        }

        if (TextUtils.isEmpty(applicantInfo.getSalary())) {
            monthIncomeItem.setTextDescribe("请选择");
        } else {
            monthIncomeItem.setTextDescribe(applicantInfo.getSalary());
        }

        if (TextUtils.isEmpty(applicantInfo.getWorkingAge())) {
            workYearItem.setTextDescribe("请选择");
        } else {
            workYearItem.setTextDescribe(applicantInfo.getWorkingAge());
        }

        //是否有社保
        hasSocialSecurity = applicantInfo.isSocialSecurity();
        hasLoan = applicantInfo.isCreditCardOrLoan();
        if (applicantInfo.isSocialSecurity()) {
            socialSecurityYesView.setImgRightVisibility(View.VISIBLE);
            socialSecurityNoView.setImgRightVisibility(View.INVISIBLE);
        } else {
            socialSecurityYesView.setImgRightVisibility(View.INVISIBLE);
            socialSecurityNoView.setImgRightVisibility(View.VISIBLE);
        }
        //是否有信用卡或贷款
        if (applicantInfo.isCreditCardOrLoan()) {
            loanYesView.setImgRightVisibility(View.VISIBLE);
            loanNoView.setImgRightVisibility(View.INVISIBLE);
        } else {
            loanYesView.setImgRightVisibility(View.INVISIBLE);
            loanNoView.setImgRightVisibility(View.VISIBLE);
        }

        //公司信息
        if (!TextUtils.isEmpty(applicantInfo.getCompanyName())) {
            corporationView.setVisibility(View.VISIBLE);
            corporationView.setNameText(applicantInfo.getCompanyName());//公司名称
            corporationView.setPhoneText(applicantInfo.getCompanyPhone());//公司电话
            corporationView.setEmailText(applicantInfo.getCompanyEmail());//公司邮箱
        } else {
            corporationView.setVisibility(View.GONE);
        }
        corporationView.setAddress(applicantInfo.getAddress());//公司地址
    }

    /**
     * Locked info hides the next button and shows the describe text instead, and every input is
     * disabled.
     */
    private void setReadOnly() {
        describeText.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);

        professionTypeItem.setEnabled(false);
        monthIncomeItem.setEnabled(false);
        workYearItem.setEnabled(false);

        socialSecurityYesView.setEnabled(false);
        socialSecurityNoView.setEnabled(false);
        loanYesView.setEnabled(false);
        loanNoView.setEnabled(false);

        corporationView.disableInputs();
    }

    /**
     * setEditable only shows the next button; whether it is enabled is decided by
     * afterTextChanged, which runs only when a watched field changes.
     */
    private void setEditable() {
        describeText.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);

        professionTypeItem.setEnabled(true);
        monthIncomeItem.setEnabled(true);
        workYearItem.setEnabled(true);

        socialSecurityYesView.setEnabled(true);
        socialSecurityNoView.setEnabled(true);
        loanYesView.setEnabled(true);
        loanNoView.setEnabled(true);

        corporationView.enableInputs();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Without the company block, the three selections only need to differ from the
        // placeholder. With the block shown, the name and address also need at least 5 characters
        // and the phone 8 to 12 characters inclusive. For example, a 7-character phone keeps the
        // button disabled and an 11-character one lets it through if the rest is filled.
        if (corporationView.getVisibility() == View.GONE) {
            if ("请选择".equals(professionTypeItem.getTextDescribe().getText().toString())
                    || "请选择".equals(monthIncomeItem.getTextDescribe().getText().toString())
                    || "请选择".equals(workYearItem.getTextDescribe().getText().toString())) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        } else {
            if ("请选择".equals(professionTypeItem.getTextDescribe().getText().toString())
                    || "请选择".equals(monthIncomeItem.getTextDescribe().getText().toString())
                    || "请选择".equals(workYearItem.getTextDescribe().getText().toString())
                    || corporationView.getmEtCorporationName().getText().length() < 5
                    || corporationView.getmEtCorporationPhone().getText().length() < 8
                    || corporationView.getmEtCorporationPhone().getText().length() > 12
                    || corporationView.getmEtAddress().getText().length() < 5) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No data, for example when the list screen is left without a choice, leaves the form
        // unchanged.
        if (data == null) return;
        String text = data.getStringExtra("GeneralListActivity");
        switch (resultCode) {
            case 8:
                // Visibility is set before the text, so a check started by the text change already
                // sees whether the company block applies.
                if ("工薪阶层".equals(text)) {
                    corporationView.setVisibility(View.VISIBLE);
                } else {
                    corporationView.setVisibility(View.GONE);
                }
                professionTypeItem.setTextDescribe(text);
                break;
            case 9:
                monthIncomeItem.setTextDescribe(text);
                break;
            case 10:
                workYearItem.setTextDescribe(text);
                break;
            default:
                // Any other result code goes to the company block's province/city/county view
                // along with the request code and data.
                corporationView.getProvinceCityCountyView().onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profession_type:
                openGeneralList(8);
                break;
            case R.id.month_income:
                openGeneralList(9);
                break;
            case R.id.work_year:
                openGeneralList(10);
                break;
            case R.id.text_social_security_true:
                // Each tap marks the tapped side, unmarks the other side and records the answer in
                // the matching boolean.
                socialSecurityYesView.setImgRightVisibility(View.VISIBLE);
                socialSecurityNoView.setImgRightVisibility(View.INVISIBLE);
                hasSocialSecurity = true;
                break;
            case R.id.text_social_security_false:
                socialSecurityYesView.setImgRightVisibility(View.INVISIBLE);
                socialSecurityNoView.setImgRightVisibility(View.VISIBLE);
                hasSocialSecurity = false;
                break;
            case R.id.text_loan_true:
                loanYesView.setImgRightVisibility(View.VISIBLE);
                loanNoView.setImgRightVisibility(View.INVISIBLE);
                hasLoan = true;
                break;
            case R.id.text_loan_false:
                loanYesView.setImgRightVisibility(View.INVISIBLE);
                loanNoView.setImgRightVisibility(View.VISIBLE);
                hasLoan = false;
                break;
            case R.id.btn_next:
                // 提交并保存
                final WorkInfoParams workInfo = new WorkInfoParams();
                workInfo.setOccupation(professionTypeItem.getTextDescribe().getText().toString());
                workInfo.setSalary(monthIncomeItem.getTextDescribe().getText().toString());
                workInfo.setWorkingAge(workYearItem.getTextDescribe().getText().toString());
                workInfo.setSocialSecurity(hasSocialSecurity);
                workInfo.setCreditCardOrLoan(hasLoan);
                if (corporationView.getVisibility() == View.VISIBLE) {
                    workInfo.setCompanyName(corporationView.getNameString());
                    workInfo.setCompanyPhone(corporationView.getPhoneString());
                    workInfo.setCompanyEmail(corporationView.getEmailString());
                    Tally address = corporationView.getAddress();
                    workInfo.setProvinceId(address.getProvinceId());
                    workInfo.setCityId(address.getCityId());
                    workInfo.setCountyId(address.getCountyId());
                    workInfo.setAddress(address.getDetailAddress());
                }
                api.updateFinance(workInfo, new ToastCallback<Void>() {
                    @Override
                    public void onSuccess(final Void validationResult) {
                        // The cache is replaced with a new object that holds only the fields set
                        // here, not merged with the old one.
                        ApplicantInfo applicantInfo = new ApplicantInfo();
                        applicantInfo.setOccupation(workInfo.getOccupation());
                        applicantInfo.setSalary(workInfo.getSalary());
                        applicantInfo.setWorkingAge(workInfo.getWorkingAge());
                        applicantInfo.setSocialSecurity(workInfo.isSocialSecurity());
                        applicantInfo.setCreditCardOrLoan(workInfo.isCreditCardOrLoan());
                        applicantInfo.setCompanyName(workInfo.getCompanyName());
                        applicantInfo.setCompanyPhone(workInfo.getCompanyPhone());
                        applicantInfo.setCompanyEmail(workInfo.getCompanyEmail());
                        Tally address = new Tally();
                        address.setProvinceId(workInfo.getProvinceId());
                        address.setCityId(workInfo.getCityId());
                        address.setCountyId(workInfo.getCountyId());
                        address.setDetailAddress(workInfo.getAddress());
                        // without the company block the region ids are 0, which the picker can't show
                        if (corporationView.getVisibility() == View.VISIBLE) applicantInfo.setAddress(address);
                        appState.setApplicantInfo(applicantInfo);
                        // onSaved runs only after appState holds the new info, so the next step
                        // reads the saved values.
                        onSaved();
                    }
                });
                break;
            default:
                break;
        }
    }

}

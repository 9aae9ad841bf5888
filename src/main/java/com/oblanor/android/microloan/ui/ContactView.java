/*
 * Compound view for choosing one contact and the contact's relation. Before a contact is bound,
 * only a select button shows. bindContact hides the button, shows name and phone, and moves the
 * relation spinner to the contact's code. Clicks on the button or the info area only notify
 * ContactSelectListener. Each spinner selection writes the matching relation code into the held
 * ContactInfo2, which getContact returns and isContactValid checks.
 */
package com.oblanor.android.microloan.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.model.ContactInfo2;

import java.util.HashMap;
import java.util.Map;

public class ContactView extends LinearLayout implements AdapterView.OnItemSelectedListener {

    /**
     * Shared by all instances. Every label in the three arrays below has an entry here, which
     * getDefaultRelation relies on when it unboxes the lookup.
     */
    private static Map<String, Integer> relationCodes = new HashMap<String, Integer>();
    private static String[] familyRelations;
    private static String[] colleagueRelations;
    private static String[] allRelations;

    static {
        relationCodes.put("父母", 1);
        relationCodes.put("配偶", 3);
        relationCodes.put("兄弟姐妹", 7);
        relationCodes.put("同事", 6);
        relationCodes.put("同学", 8);
        familyRelations = new String[]{"父母", "配偶", "兄弟姐妹"};
        colleagueRelations = new String[]{"同事", "同学"};
        allRelations = new String[]{"父母", "配偶", "兄弟姐妹", "同事", "同学"};
    }

    private ContactSelectListener listener;
    private final View selectButton;
    private final View infoLayout;
    private TextView nameView;
    private TextView phoneView;
    private Spinner relationSpinner;

    /**
     * The label set chosen by the constructor's type. Spinner positions index into it, so
     * onItemSelected maps position to label and label to code.
     */
    private String[] relationLabels;

    private ContactInfo2 contact;


    public ContactView(Context context, int type, ContactSelectListener listener) {
        super(context);

        this.listener = listener;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_contact, this, true);

        nameView = (TextView) findViewById(R.id.tv_contact_name);
        phoneView = (TextView) findViewById(R.id.tv_contact_phone);
        infoLayout = findViewById(R.id.ll_contact_info);
        infoLayout.setVisibility(View.GONE);
        selectButton = findViewById(R.id.btn_contact_select);
        relationSpinner = (Spinner) findViewById(R.id.sp_contact_relation);

        // Type 0 offers the first three labels, type 1 the last two, and any other value all five.
        switch (type) {
            case 0:
                relationLabels = familyRelations;
                break;
            case 1:
                relationLabels = colleagueRelations;
                break;
            default:
                relationLabels = allRelations;
        }

        // Placeholder with empty name and phone and the first label's code, so getContact and
        // isContactValid work before any bind. isContactValid returns false for it because the
        // phone length is 0.
        contact = new ContactInfo2("", "", getDefaultRelation());

        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, relationLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        relationSpinner.setAdapter(adapter);
        relationSpinner.setOnItemSelectedListener(this);

        // One listener serves both the button and the info area, so a bound contact can be picked
        // again by tapping its details.
        View.OnClickListener ls = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactView.this.listener.onSelectClicked();
            }
        };
        selectButton.setOnClickListener(ls);
        infoLayout.setOnClickListener(ls);
    }

    private int getDefaultRelation() {
        String label = relationLabels[0];
        return relationCodes.get(label);
    }

    /**
     * Keeps the caller's object rather than a copy, so later spinner selections write their codes
     * into that same instance.
     */
    public void bindContact(ContactInfo2 contact) {
        selectButton.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        this.contact = contact;
        nameView.setText(this.contact.getName());
        phoneView.setText(this.contact.getPhone());
        int relation = contact.getRelationCode();
        // 0 表示未设置关系: the first relation, shown on the spinner as well.
        if (relation == 0) {
            this.contact.setRelationCode(getDefaultRelation());
            relationSpinner.setSelection(0);
        } else {
            // Labels are distinct, so at most one position matches. A code outside this view's
            // label set leaves both the spinner and the contact's code unchanged.
            for (int i = 0; i < relationLabels.length; i++) {
                String label = relationLabels[i];
                Integer code = relationCodes.get(label);
                if (code != null && relation == code) {
                    relationSpinner.setSelection(i);
                }
            }
        }
    }

    public boolean isContactValid() {
        // Both must hold: a phone of at least 8 characters and a non-empty name. A phone of
        // "1234567" fails.
        if (!(contact.getPhone().length() >= 8) || TextUtils.isEmpty(contact.getName())) {
            return false;
        }
        return true;
    }

    public ContactInfo2 getContact() {
        return contact;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Example: with type 1, position 1 is the second colleague label, code 8. The fallback of
        // 0 is the same value bindContact treats as unset.
        String label = relationLabels[position];
        Integer code = relationCodes.get(label);
        if (code == null) {
            code = 0;
        }
        this.contact.setRelationCode(code);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public interface ContactSelectListener {

        void onSelectClicked();
    }
}

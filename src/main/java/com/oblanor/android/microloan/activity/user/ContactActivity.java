/*
 * Builds two ContactView rows at runtime, fills them from the account's saved contacts, and lets
 * each row pick a phone entry from the system contacts picker. pickingRow records which row
 * started a pick so that onActivityResult can put the name and the digits-only number into that
 * row. Next stays enabled only while every row validates. It uploads both rows in order and, on
 * success, copies them into the cached account before onStepFinished. When appState reports the
 * info as locked, Next is hidden and picking shows a dialog instead.
 */
package com.oblanor.android.microloan.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.DialogUtils;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.model.Account;
import com.oblanor.android.microloan.model.ContactInfo2;
import com.oblanor.android.microloan.ui.ContactView;

import java.util.ArrayList;
import java.util.List;

/**
 * Emergency-contacts step: one family row and one colleague/classmate row, each filled by picking
 * a contact from the phone's address book. Prefilled from the account's saved contacts.
 */
public class ContactActivity extends UserBaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches; any other result is ignored.
     */
    private static final int REQUEST_PICK_CONTACT = 1;

    private ContactView[] contactViews;
    private Button nextButton;
    /**
     * The row whose select button was tapped last; the picked contact goes there.
     */
    private int pickingRow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout contactsLayout = (LinearLayout) findViewById(R.id.ll_contacts);
        // Row 0 offers family relations, row 1 colleague or classmate.
        contactViews = new ContactView[2];
        for (int i = 0; i < contactViews.length; i++) {
            final int row = i;
            // Each view gets its index i, and the final copy row lets the anonymous listener
            // capture it.
            contactViews[i] = new ContactView(this, i, new ContactView.ContactSelectListener() {
                @Override
                public void onSelectClicked() {
                    pickContact(row);
                }
            });
            contactsLayout.addView(contactViews[i]);
        }
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        // While an application is under way the contacts are shown read-only.
        if (appState.isInfoLocked()) {
            findViewById(R.id.text_no_modify_data).setVisibility(View.VISIBLE);
            findViewById(R.id.text_description).setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
        // Runs after nextButton is assigned, since checkContacts enables or disables it.
        fillContacts();
    }

    private void fillContacts() {
        Account account = appState.getAccount();
        List<ContactInfo2> records = account == null ? null : account.getContacts();
        // Binds at most as many records as there are rows: extra saved contacts are ignored,
        // missing ones leave rows empty, and a null account or null list binds none.
        for (int i = 0; records != null && i < records.size() && i < contactViews.length; i++) {
            contactViews[i].bindContact(records.get(i));
        }
        checkContacts();
    }

    private void checkContacts() {
        boolean valid = true;
        for (ContactView view : contactViews) {
            // One invalid row is enough to disable Next; later rows are then not checked.
            valid = valid && view.isContactValid();
        }
        nextButton.setEnabled(valid);
    }

    private void pickContact(int row) {
        if (appState.isInfoLocked()) {
            DialogUtils.showUserInfoLockedDialog(this);
            return;
        }
        EventTracker.onEvent(this, tag, "选择联系人");
        // Stored before the picker starts, because the result does not say which row asked; this
        // field is the only link between them.
        pickingRow = row;
        // Picking from Phone.CONTENT_URI returns one phone data row, whose URI is queried below
        // for the name and the number.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, another request code or missing data returns without touching any row.
        if (requestCode != REQUEST_PICK_CONTACT || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        Cursor cursor = getContentResolver().query(data.getData(), new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null) return;
        try {
            // Only the first cursor row is read; an empty cursor changes nothing, and finally
            // closes the cursor in both cases.
            if (cursor.moveToFirst()) {
                String name = cursor.getString(0);
                // A null name or number becomes empty, and whitespace and dashes are removed, so
                // "139 0000-0000" becomes 13900000000.
                String phone = cursor.getString(1);
                // Numbers are stored with spaces or dashes in the address book.
                phone = phone == null ? "" : phone.replaceAll("[\\s-]", "");
                // Relation 0 lets the row set its default relation.
                contactViews[pickingRow].bindContact(new ContactInfo2(name == null ? "" : name, phone, 0));
            }
        } finally {
            cursor.close();
        }
        // Revalidates so Next reflects the newly bound contact.
        checkContacts();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_next) return;
        EventTracker.onEvent(this, tag, "下一步");
        final List<ContactInfo2> contacts = new ArrayList<>();
        // Collected in row order, so index 0 is the family row.
        for (ContactView view : contactViews) {
            contacts.add(view.getContact());
        }
        showLoading(true);
        api.updateContacts(contacts, new ToastCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                showLoading(false);
                Account account = appState.getAccount();
                // The cached account changes only after the server accepts, so a failed upload
                // leaves the prefill data as it was.
                if (account != null) {
                    account.setContacts(contacts);
                }
                // From 0 is the first fill during an application, and any other value is an edit;
                // only the toast text differs.
                if (from == 0) {
                    Toast.makeText(ContactActivity.this, "联系人填写完成!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ContactActivity.this, "联系人修改成功!", Toast.LENGTH_SHORT).show();
                }
                onStepFinished();
            }
        });
    }
}

/*
 * Reads every phone-number row from the contacts provider, sorted by display name, into contacts
 * and shows them through ContactListAdapter. Each change in the search field is passed to
 * adapter.filter. A tapped row is taken from the adapter at that position, so the chosen contact
 * is the one on screen while a filter is active. Its name then goes to EditContactName as the
 * "edit_name" extra.
 */
package com.callelin.caller_announcer.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.callelin.caller_announcer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts with a search field. Tapping a row opens EditContactName for that
 * contact, keyed by its name.
 */
public class ContactList extends Activity implements AdapterView.OnItemClickListener {
	ContactListAdapter adapter;
	/**
	 * Filled once in onCreate with one entry per phone-number row, so a contact with two numbers
	 * shows twice.
	 */
	List<ContactDetails> contacts = new ArrayList<ContactDetails>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);

		// The projection order fixes the indexes read below: 0 for the name and 1 for the number.
		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		// With a null cursor the list stays empty and the rest of the screen is still set up.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				contacts.add(new ContactDetails(cursor.getString(0), cursor.getString(1)));
			}
			cursor.close();
		}

		adapter = new ContactListAdapter(contacts, this);
		ListView listView = (ListView) findViewById(R.id.contactsListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		EditText searchEditText = (EditText) findViewById(R.id.searchContactEditText);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				adapter.filter(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		ContactDetails contact = (ContactDetails) adapter.getItem(position);
		Intent intent = new Intent(this, EditContactName.class);
		// Only the name is passed, so contacts that share a name open the same settings.
		intent.putExtra("edit_name", contact.getContact_name());
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}

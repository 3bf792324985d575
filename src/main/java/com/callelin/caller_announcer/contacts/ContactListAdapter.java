/*
 * Fills a list view with contact rows that show a name and a number, and narrows those rows by a
 * name query. The constructor keeps the given list as the displayed list and copies its entries
 * into a second, full list. filter rebuilds the displayed list from that copy, then calls
 * notifyDataSetChanged so the list view redraws.
 */
package com.callelin.caller_announcer.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callelin.caller_announcer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
public class ContactListAdapter extends BaseAdapter {
	/**
	 * Holds the displayed rows. This is the caller's own list object, so filter clears and refills
	 * it in place.
	 */
	public List<ContactDetails> listofcontact;
	Context context;
	ViewHolder viewHolder;
	/**
	 * Snapshot of every contact, taken in the constructor; later changes to the caller's list do
	 * not reach it.
	 */
	private ArrayList<ContactDetails> contactArrayList;

	public ContactListAdapter(List<ContactDetails> listofcontact, Context context) {
		this.listofcontact = listofcontact;
		this.context = context;
		this.contactArrayList = new ArrayList<ContactDetails>();
		this.contactArrayList.addAll(listofcontact);
	}

	@Override
	public int getCount() {
		return listofcontact.size();
	}

	@Override
	public Object getItem(int position) {
		return listofcontact.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the filtered list, so the same contact gets a different id after a
		// filter.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.contact_listview_item, null);

		}
		viewHolder = new ViewHolder();
		viewHolder.contactnameTextView = (TextView) view
				.findViewById(R.id.contactname_listview);
		viewHolder.contactnumberTextView = (TextView) view
				.findViewById(R.id.contactnumber_listview);

		ContactDetails contactDetailsobj = listofcontact.get(position);
		viewHolder.contactnameTextView.setText(contactDetailsobj
				.getContact_name());
		viewHolder.contactnumberTextView.setText(contactDetailsobj
				.getContact_number());

		// The tag carries the row's ContactDetails for code that reads the clicked view.
		view.setTag(contactDetailsobj);
		return view;
	}

	static class ViewHolder {
		TextView contactnameTextView, contactnumberTextView;

	}
	public void filter(String charText) {
		// The query and each name are both lowercased, so matching ignores case: "an" matches
		// "Ann" and "Joanna". An empty query restores every contact.
		charText = charText.toLowerCase(Locale.getDefault());
		listofcontact.clear();
		if (charText.length() == 0) {
			listofcontact.addAll(contactArrayList);
		} else {
			for (ContactDetails contactDetails : contactArrayList) {
				
				if (contactDetails.getContact_name().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					listofcontact.add(contactDetails);
				}
				
			}
		}
		
		notifyDataSetChanged();
	}
	
}

/*
 * Shows the contacts stored through SqliteHelper and lets the user either tick several of them or
 * pick one, depending on the "type" intent extra. In mode 0 each row has a checkbox. Rows whose
 * IDCard matches an entry already in Static.ContactUsers start ticked and take over that entry's
 * IsHalf and IsChildren flags, and the confirm button writes the ticked contacts back to
 * Static.ContactUsers. In mode 1 the checkboxes and confirm button are hidden, and tapping a row
 * returns that contact's mobile and ID card as the "tel" and "id" extras. In both modes rows can
 * be deleted, and contacts added through AddContactUserActivity are appended on return.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.ContactUser;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.List;

public class ContactUserListActivity  extends BaseActivity {


	ListView listViewContact;
	class ContactAdapter extends BaseAdapter{
		public ContactUserListActivity userListActivity;
		public List<ContactUser> ContactUsers;

		public ContactAdapter(ContactUserListActivity mUserListActivity,
							  List<ContactUser> mContactUsers) {
			userListActivity = mUserListActivity;
			ContactUsers = mContactUsers;
		}

		@Override
		public int getCount() {
			return ContactUsers.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		public ContactUser getItem(int position)
		{
			return ContactUsers.get(position);
		}
		public void InsertItem(ContactUser contactUser)
		{
			ContactUsers.add(contactUser);
		}

		/**
		 * Builds a new list of the contacts whose IsSelect is true, in list order; with none
		 * ticked it returns an empty list.
		 */
		public List<ContactUser> selectContactUsers()
		{
			List<ContactUser> selectUser=new ArrayList<ContactUser>();
			for(int i=0;i<ContactUsers.size();i++)
			{
				if(ContactUsers.get(i).IsSelect)
				{selectUser.add(ContactUsers.get(i));}
			}

			return selectUser;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ContactUser user=ContactUsers.get(position);
			if (convertView==null)  {
				LayoutInflater inflater = LayoutInflater.from(userListActivity);
				convertView = inflater.inflate(R.layout.contact_user_row,  null);
			}
			TextView textViewName=(TextView)convertView.findViewById(R.id.textViewName);
			TextView textViewIDCard=(TextView)convertView.findViewById(R.id.textViewIDCard);
			TextView textViewMobile=(TextView)convertView.findViewById(R.id.textViewMobile);
			CheckBox checkBoxUser=(CheckBox)convertView.findViewById(R.id.checkBoxUser);
			ImageButton imageButtonDel=(ImageButton)convertView.findViewById(R.id.imageButtonDel);
			// The row index goes in the tag and is read back at click time, because the same row
			// view is recycled for other positions.
			imageButtonDel.setTag(position);
			imageButtonDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int p=Integer.valueOf(v.getTag().toString());
					ContactUser contactUser=ContactUsers.get(p);
					// The contact is removed from the database by its Guid, then from the
					// in-memory list. The redraw that follows rebinds the remaining rows, so their
					// tags pick up the shifted positions.
					SqliteHelper.getSqliteaHelper().DelContactUser(ContactUserListActivity.this,contactUser.Guid);
					ContactUsers.remove(p);
					contactAdapter.notifyDataSetChanged();
				}
			});
			if(type==1){
				checkBoxUser.setVisibility(View.GONE);
			}else {
				// The tick is restored from the model on every bind, since a recycled row may
				// still show the previous contact's state.
				checkBoxUser.setChecked(user.IsSelect);
				checkBoxUser.setTag(position);
				checkBoxUser.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						final CheckBox checkBox = (CheckBox) v;
						int p = Integer.parseInt(checkBox.getTag().toString());
						// Storing the tick in IsSelect keeps it in the model, which is what
						// selectContactUsers reads on confirm.
						ContactUsers.get(p).IsSelect = checkBox.isChecked();
					}
				});
			}
			textViewName.setText(user.Name);
			textViewIDCard.setText(user.IDCard);
			textViewMobile.setText(user.Mobile);
			return convertView;
		}
	}


	ContactAdapter contactAdapter;
	/**
	 * Request code for the add-contact screen; onActivityResult acts only on results carrying it.
	 */
	int addUser=1;
	Button buttonAddContact;
	Button buttonConfire;
	int type=0;//0=选择联系人,1=选择取票人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The mode must be known before the adapter is built, because getView checks type for
		// every row.
		type=getIntent().getIntExtra("type",0);
		if(type==0){
			setCustomTitleContentView(R.layout.contact_user_activity, "请选择联系人");
		}else{
			setCustomTitleContentView(R.layout.contact_user_activity, "请选择取票人");
		}
		listViewContact = (ListView) findViewById(R.id.listViewContact);
		try {
			List<ContactUser> contactUsers = SqliteHelper.getSqliteaHelper().GetContactUsers(ContactUserListActivity.this);
			if(type==0) {
				// Each stored contact is compared with every previously chosen one by IDCard. For
				// example, a stored contact matching a chosen entry that has IsHalf set starts
				// ticked and marked half.
				for (int i = 0; i < contactUsers.size(); i++) {
					for (int j = 0; j < Static.ContactUsers.size(); j++) {
						if (Static.ContactUsers.get(j).IDCard.equals(contactUsers.get(i).IDCard)) {
							contactUsers.get(i).IsSelect = true;
							contactUsers.get(i).IsHalf = Static.ContactUsers.get(j).IsHalf;
							contactUsers.get(i).IsChildren = Static.ContactUsers.get(j).IsChildren;
						}
					}
				}
			}
			contactAdapter = new ContactAdapter(ContactUserListActivity.this, contactUsers);
			listViewContact.setAdapter(contactAdapter);
			buttonAddContact = (Button) findViewById(R.id.buttonAddContact);
			buttonAddContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(ContactUserListActivity.this, AddContactUserActivity.class);
					intent.putExtra("ifadd",true);
					startActivityForResult(intent, addUser);
				}
			});
			buttonConfire = (Button) findViewById(R.id.buttonConfie);
			buttonConfire.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This replaces the shared list rather than adding to it, so a contact
					// unticked here drops out of Static.ContactUsers.
					Static.ContactUsers = contactAdapter.selectContactUsers();
					setResult(RESULT_OK);
					finish();
				}
			});
			if (type == 1) {
				buttonConfire.setVisibility(View.GONE);
				listViewContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						ContactUser contactUser = contactAdapter.getItem(position);
						Intent result = new Intent();
						result.putExtra("tel", contactUser.Mobile);
						result.putExtra("id", contactUser.IDCard);
						setResult(RESULT_OK, result);
						ContactUserListActivity.this.finish();
					}
				});
			}

		}catch (Exception ex) {
			// An exception while loading or wiring the screen is only logged, and the activity
			// stays open with whatever was set up before it.
			Log.i("info", ex.getMessage());
			ex.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled add, or any other request code, leaves the list unchanged. On success the
		// returned contact is appended at the end and shown.
		if(requestCode==addUser &&resultCode==RESULT_OK){
			ContactUser contactUser=(ContactUser)data.getSerializableExtra("contactUser");
			contactAdapter.InsertItem(contactUser);
			contactAdapter.notifyDataSetChanged();
		}
	}
}

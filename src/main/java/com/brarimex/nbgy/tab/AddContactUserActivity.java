/*
 * Edits one contact's name, ID card number and mobile number, either creating a new record or
 * updating one passed in by the caller. The boolean extra "ifadd" picks the mode and defaults to
 * adding; in edit mode the serialized "contactUser" extra fills the fields. Saving checks the
 * mobile number and then the ID number, writes through the shared SqliteHelper, and hands the
 * saved contact back to the caller as RESULT_OK data before closing.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.ContactUser;
import com.brarimex.nbgy.models.IdcardValidator;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

public class AddContactUserActivity extends BaseActivity {
EditText textViewName;
EditText textViewIDCard;
EditText textViewMobile;
boolean ifAdd=true;
Button buttonSave;
 /**
  * Stays null in add mode until a valid save, so on save its nullness chooses between an insert
  * and an update.
  */
 ContactUser contactUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.add_contact_user_activity,"编辑联系人");
		

		
		try {
			this.textViewName=(EditText) findViewById(R.id.editTextName);
			this.textViewIDCard=(EditText) findViewById(R.id.editTextIDCard);
			this.textViewMobile=(EditText) findViewById(R.id.editTextPhone);
			ifAdd=this.getIntent().getBooleanExtra("ifadd", true);
			buttonSave=(Button) findViewById(R.id.buttonSave);
			// Only edit mode reads the contact extra; when adding, the fields start empty.
			if (ifAdd==false)
			{
				contactUser=(ContactUser) this.getIntent().getSerializableExtra("contactUser");
				this.textViewName.setText(contactUser.Name);
				this.textViewIDCard.setText(contactUser.IDCard);
				this.textViewMobile.setText(contactUser.Mobile);
			
			}
			buttonSave.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
				String name=textViewName.getText().toString();
				String idcard=textViewIDCard.getText().toString();
				String mobile=textViewMobile.getText().toString();
				// Checks run in order, and the first failure shows a toast and leaves the screen
				// open for correction.
				if (Static.isTelphone(mobile)==false)
				{
					printToast("手机号码不正确");
				}
				else
				{
					IdcardValidator idcardvalidator = new IdcardValidator();
					//15位验证
					if(idcard.length()==15){
						boolean ifresult = idcardvalidator.isValidate15Idcard(idcard);
						if (ifresult==false)
						{
							printToast("身份证号码不正确");
							return;
						}
					}
					// An empty ID number is refused with the same toast as an invalid one.
					if (idcard!=null&&!idcard.equals(""))
					{
					boolean ifsucess =  idcardvalidator.isValidate18Idcard(idcard);
					
					if (ifsucess==false)
					{
						printToast("身份证号码不正确");
					}
					else
					{
					if (contactUser==null)
					{ 
						contactUser=new ContactUser();
						contactUser.Name=name;
						contactUser.IDCard=idcard;
						contactUser.Mobile=mobile;
						SqliteHelper dbhelper=SqliteHelper.getSqliteaHelper();
						dbhelper.AddContactUser(AddContactUserActivity.this, contactUser);
					}
					else
					{
						contactUser.Name=textViewName.getText().toString();
						contactUser.IDCard=textViewIDCard.getText().toString();
						contactUser.Mobile=textViewMobile.getText().toString();
						SqliteHelper dbhelper=SqliteHelper.getSqliteaHelper();
						dbhelper.UpdateContactUser(AddContactUserActivity.this, contactUser);
					}	
					// The contact goes back to the caller under the same "contactUser" key that
					// edit mode reads on input.
					printToast("保存成功");
					Intent intent=new Intent();
					intent.putExtra("contactUser", contactUser);
					setResult(RESULT_OK,intent);
					finish();
					
					
					}
					}
					else
					{
						printToast("身份证号码不正确");
					}
				
				}
					
				}
			});
			
			
		} catch (Exception ex) {
			// Exceptions raised during setup, such as while reading the extras, are logged here
			// and the activity stays open.
			Log.i("info", ex.getMessage());
			ex.printStackTrace();

		}
		
	}

}

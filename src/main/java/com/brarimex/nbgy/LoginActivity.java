/*
 * Login screen whose OK button restarts support loader 0, so each press replaces any earlier load
 * with that id. onLoadFinished then sorts the result three ways. Null is treated as a network
 * failure and shown in a dialog. A Member with a non-empty Error shows that error as a toast. Any
 * other Member is stored in Static.Member.
 */
package com.brarimex.nbgy;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brarimex.nbgy.models.Member;
import com.brarimex.nbgy.utils.Static;

@Deprecated
public class LoginActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object>{
    private Button buttonInput;
    private EditText phonetext;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleContentView(R.layout.act_login);
        buttonInput =(Button)findViewById(R.id.bottonOK);
        phonetext = (EditText)findViewById(R.id.phone);
        password = (EditText)findViewById(R.id.password);
        buttonInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportLoaderManager().restartLoader(0, null, LoginActivity.this);
            }
        });
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if(data==null)
            printDialog("网络故障",this);
        else
        {
            Member member = (Member) data;
            // Only an Error exactly equal to "" counts as success; a null Error also takes the
            // toast path.
            if(!"".equals(member.Error))
            {
                printToast(member.Error);
            }
            else
            {
                Static.Member =member;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }
}

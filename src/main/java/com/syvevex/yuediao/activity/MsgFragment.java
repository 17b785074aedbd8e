/*
 * Hosts the chat tab: with a logged-in user it places a conversation list in the show_msg
 * container and lets two header labels swap that container between the conversation list and the
 * contacts list; otherwise it shows a toast and opens the login screen. Both child fragments are
 * created once in onActivityCreated and reused on every switch, and TableMenu must run after they
 * exist because its listeners replace the container with those fields.
 */
package com.syvevex.yuediao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.DemoHelper;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.ui.AddContactActivity;
import com.syvevex.yuediao.ui.ContactsListFragment;
import com.syvevex.yuediao.ui.ConversationListFragment;
import com.syvevex.yuediao.ui.LoginActivity;

public class MsgFragment extends Fragment {
	private TextView zuijin, tongxunlu;
	TextView tongxunluxian, liantianxian;
	 
	ConversationListFragment   conversationListFragment;
	ContactsListFragment contactsListFragment ;
	private Button adduser;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yuediao_msg, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         
		 //判断是否登录
		 if(DemoHelper.getInstance().isLoggedIn()){
			 //初始化会话和联系人列表fragment
			 conversationListFragment  = new ConversationListFragment();
			 contactsListFragment = new ContactsListFragment();
	    	 // The child fragment manager nests the list inside this fragment, so it follows this
	    	 // fragment's lifecycle.
	    	 getChildFragmentManager().beginTransaction().replace(R.id.show_msg, conversationListFragment).commit();
		 	  adduser = (Button) getView().findViewById(R.id.adduser);
		 	  adduser.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					startActivity(new Intent(getActivity(),AddContactActivity.class));
				}
			});
		 	  TableMenu();
		}else{
					// On this path no child fragment is placed and TableMenu is not called, so the
					// tab labels get no listeners.
					Toast.makeText(getActivity(), "请登录再试!", Toast.LENGTH_LONG).show();
				startActivity(new Intent(getActivity(), LoginActivity.class));
		    }           	 
    }
    
    /**
     * Each label's listener shows its own underline and hides the other with INVISIBLE, which
     * keeps the underline's space so the row does not shift, colours the chosen label green and
     * the other grey, and replaces the container with the matching list.
     */
    public void TableMenu() {
		liantianxian = (TextView) getView().findViewById(R.id.liaotianxian);
		tongxunluxian = (TextView) getView().findViewById(R.id.tongxunluxian);

		zuijin = (TextView) getView().findViewById(R.id.zuijin);
		zuijin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				liantianxian.clearAnimation();
				tongxunluxian.clearAnimation();
				liantianxian.setVisibility(View.VISIBLE);
				tongxunluxian.setVisibility(View.INVISIBLE);
				// tongxunlu is assigned further down in this method; that works because the
				// listener only runs on a click, after TableMenu has returned.
				tongxunlu.setTextColor(Color.rgb(153, 153, 153));
				zuijin.setTextColor(Color.rgb(42, 167, 56));
				getChildFragmentManager().beginTransaction().replace(R.id.show_msg, conversationListFragment).commit();
			}
		});
		tongxunlu = (TextView) getView().findViewById(R.id.tongxunlu);
		tongxunlu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				liantianxian.clearAnimation();
				tongxunluxian.clearAnimation();
				tongxunluxian.setVisibility(View.VISIBLE);
				liantianxian.setVisibility(View.INVISIBLE);
				zuijin.setTextColor(Color.rgb(153, 153, 153));
				tongxunlu.setTextColor(Color.rgb(42, 167, 56));
				getChildFragmentManager().beginTransaction().replace(R.id.show_msg, contactsListFragment).commit();
			}
		});
	}  	   
}

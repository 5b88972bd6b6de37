/*
 * Shows a searchable, letter-indexed list of countries with dialing codes and returns the chosen
 * code to the caller. A background thread reads rows through NationCodeManager, adds China with
 * code 86, and posts the list to a main-thread Handler. The handler copies the rows into
 * mAllNationList, sorts them by English name, copies them into the displayed mNationList, and
 * registers each first letter with the side bar. Typing filters mAllNationList into mNationList.
 * Tapping a row sets RESULT_OK with a "nationCode" extra and finishes.
 */
package com.zalmeren.fClass.ui.account;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.NationCodeAdapter;
import com.zalmeren.fClass.bean.NationCode;
import com.zalmeren.fClass.db.NationCodeManager;
import com.zalmeren.fClass.sortlist.LetterSideBar;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.DisplayUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NationCodeActivity extends BaseActivity
{		
	private EditText mKeyEt;
	
	private TextView mCancelTv;

	private ListView mNationsLv;
	
	private LetterSideBar mSideBar;
	
    private TextView mTextDialog;
	
	private NationCodeAdapter<NationCode> mAdapter;
	
	/**
	 * Rows currently displayed; the adapter holds this same list object, so it is always refilled
	 * in place and followed by notifyDataSetChanged.
	 */
	private List<NationCode> mNationList = new ArrayList<NationCode>();
	
	/**
	 * Full sorted set from the loader, which each search filters from.
	 */
	private List<NationCode> mAllNationList = new ArrayList<NationCode>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nation_code);
		// initView must run first because setListener attaches to the views it finds and the
		// loader's handler notifies the adapter it creates.
		initView();
		setListener();
		initData();
	}
	
	private void initView()
	{
		mKeyEt = findViewById(R.id.et_search_key);
		mKeyEt.setGravity(Gravity.CENTER);
		mCancelTv = findViewById(R.id.tv_cancel_search);
		mNationsLv = findViewById(R.id.xlv_nation_code);
		mAdapter = new NationCodeAdapter<NationCode>(this, mNationList);
		mNationsLv.setAdapter(mAdapter);
		mSideBar = findViewById(R.id.letter_sidebar);
		mTextDialog = findViewById(R.id.text_dialog);
		mSideBar.setTextView(mTextDialog);
		mSideBar.setDefaultColor(getResources().getString(R.string.sideBar_color));
		mSideBar.setTextSize(DisplayUtil.dip2px(mContext, 9));
		
	}
	
	private void setListener()
	{
		mKeyEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				if (TextUtils.isEmpty(mKeyEt.getText().toString().trim()))
				{
					mKeyEt.setGravity(Gravity.CENTER);
				}
				else
				{
					mKeyEt.setGravity(Gravity.CENTER_VERTICAL);
				}
				
				// Until loading finishes the full list is empty, so typing leaves the display
				// unchanged.
				if (mAllNationList != null && mAllNationList.size() != 0)
				{
					mNationList.clear();
					for (int i = 0; i < mAllNationList.size(); i++)
					{
						// Substring test of the untrimmed key against either name, case-sensitive
						// through String.contains: "Chi" keeps China but "chi" does not, and an
						// empty key keeps every row.
						if (mAllNationList.get(i).getEnglishCountryName()
								.contains(mKeyEt.getText().toString()) || mAllNationList.get(i).getChineseCountryName().contains(mKeyEt.getText().toString()))
						{
							mNationList.add(mAllNationList.get(i));
						}
					}
					mAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
		mCancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view)
			{
				// With an empty key, cancel closes the screen; otherwise it clears the key and
				// restores the full list.
				if (TextUtils.isEmpty(mKeyEt.getText().toString().trim()))
				{
					finish();
				}
				else
				{
					mKeyEt.setText("");
					mNationList.clear();
					mNationList.addAll(mAllNationList);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
		mSideBar.setOnTouchingLetterChangedListener(new LetterSideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // Scrolls only when the returned position falls within the displayed rows, so a
                // negative result does nothing.
                if(position>=0&&position<mNationList.size()){
                	mNationsLv.setSelection(position);
                }
               
            }
        });
		
		mNationsLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The position indexes mNationList, the filtered list now on screen.
				goBack(position);
			}
		});

	}
	
	private static final int MSG_GET_NATION_CODE = 1;
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MSG_GET_NATION_CODE:
				mAllNationList.clear();
				mAllNationList.addAll((List<NationCode>) msg.obj);
				// Sorting happens before the copy so the displayed rows and the registered letters
				// both follow alphabetical order.
				sort();
				mNationList.clear();
				mNationList.addAll(mAllNationList);
				mAdapter.notifyDataSetChanged();
				
				for (int i = 0; i < mNationList.size(); i++)
				{
					setSortCondition(mNationList.get(i));
				}
				
				break;
			}
		}
	};
	
	private void initData()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run()
			{
				NationCodeManager dbManager = new NationCodeManager(NationCodeActivity.this);
				SQLiteDatabase db = dbManager.openDatabase(mContext);
				// Column names passed to the query for each row.
				String[] fields = new String[] { "ChineseCountryName", "EnglishCountryName", "NationCode" };
				// The rows go to a list of their own; mAllNationList, which the search reads, is
				// filled from it on the main thread.
				List<NationCode> nations = new ArrayList<NationCode>();
				NationCode nation = new NationCode();
				nation.setChineseCountryName("中国");
				nation.setEnglishCountryName("China");
				nation.setNationCode("86");
				nations.add(nation);
				// The China entry goes in ahead of the database rows, but the later sort places it
				// under "C".
				nations.addAll(dbManager.query(db, fields, null, null));
				
				Message msg = new Message();
				msg.what = MSG_GET_NATION_CODE;
				msg.obj = nations;
				// The list goes to the main thread, which changes the shared lists; the database
				// is closed after the query has returned.
				mHandler.sendMessage(msg);
				db.close();
			}
		}).start();
	}
	
	public void sort()
	{
		Comparator<NationCode> comparator = new Comparator<NationCode>() {
			@Override
			public int compare(NationCode o1, NationCode o2)
			{
				// The default-locale Collator orders names by collation keys rather than by raw
				// character codes.
				Collator collator = Collator.getInstance();
				return collator.getCollationKey(o1.getEnglishCountryName()).compareTo(collator.getCollationKey(o2.getEnglishCountryName()));
			}
		};
		
		Collections.sort(mAllNationList, comparator);
	}
	
	private final void setSortCondition(NationCode nation)
	{
		// Takes the first character of the English name, e.g. "China" gives "C".
		String firstSpell= nation.getEnglishCountryName().substring(0, 1);
        if (!TextUtils.isEmpty(firstSpell))
        {
        	String firstLetter = Character.toString(firstSpell.charAt(0));
        	mSideBar.addExist(firstLetter);
        }
	}
	
	private void goBack(int position)
	{
		Intent intent = new Intent();
		// Puts the selected row's code string under "nationCode", e.g. "86" for China.
		intent.putExtra("nationCode", mNationList.get(position).getNationCode());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops any pending load message so it is not applied after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
}
